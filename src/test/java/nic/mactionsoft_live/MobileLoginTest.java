/*
 * Covers the login of a device the stub does not know. The stub answers that the device is
 * unregistered, the app opens the mobile screen carrying the typed credentials, and the user asks
 * for a one-time password and logs in with it. The password is read from the file that the stub
 * writes before it answers the request.
 */
package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import nic.mactionsoft_live.activities.HomePageActivity;
import nic.mactionsoft_live.activities.mobileLoginActivity;
import stub.WebServiceStub;

public class MobileLoginTest extends AppTest {

    /** An unregistered device's login opens the mobile screen with the user name and password typed. */
    private mobileLoginActivity openMobileLogin() {
        // This id is not in the stub's device set, so its token call answers status 05.
        setDevice("device-unknown");
        submitLogin(openLogin(), USER, PASSWORD);
        Intent intent = started(mobileLoginActivity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(USER, intent.getStringExtra("user_name"));
        assertEquals(PASSWORD, intent.getStringExtra("pass_word"));
        return Robolectric.buildActivity(mobileLoginActivity.class, intent).setup().get();
    }

    @Test
    public void unregisteredDeviceLogsInWithTheOneTimePassword() throws Exception {
        // Deleting the old file means the read below can only find this run's password. That file
        // is written before the stub answers, and so before the login button appears.
        Files.deleteIfExists(Paths.get(WebServiceStub.SMS_FILE));
        mobileLoginActivity mobile = openMobileLogin();
        type(mobile, R.id.mobileNumId, "9876543210");
        mobile.findViewById(R.id.mobOtpId).performClick();
        View loginButton = mobile.findViewById(R.id.mobLoginId);
        waitFor(() -> loginButton.getVisibility() == View.VISIBLE);
        String otp = new String(Files.readAllBytes(Paths.get(WebServiceStub.SMS_FILE)));

        // Picks a six-digit code that is sure to differ from the one sent.
        type(mobile, R.id.otpTextId, otp.equals("000000") ? "111111" : "000000");
        loginButton.performClick();
        waitForToast("Otp is wrong! Please try again.");
        type(mobile, R.id.otpTextId, otp);
        loginButton.performClick();
        started(HomePageActivity.class);
    }

    @Test
    public void shortUnknownOrUnsentMobileNumberIsRefused() {
        mobileLoginActivity mobile = openMobileLogin();
        // A five-digit number is refused before any request, while a ten-digit number that is not
        // this user's is refused by the stub.
        type(mobile, R.id.mobileNumId, "98765");
        mobile.findViewById(R.id.mobOtpId).performClick();
        waitForToast("please Enter mobile number");
        type(mobile, R.id.mobileNumId, "9000000000");
        mobile.findViewById(R.id.mobOtpId).performClick();
        waitForToast("Mobile number is not registered for this user");

        WebServiceStub.stop();
        type(mobile, R.id.mobileNumId, "9876543210");
        mobile.findViewById(R.id.mobOtpId).performClick();
        waitForToast(app.getString(R.string.some_error_occured_msg));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
