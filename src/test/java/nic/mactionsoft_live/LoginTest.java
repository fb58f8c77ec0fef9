/*
 * Checks the login screen against WebServiceStub. It covers what an online login stores locally,
 * the refusals for blank fields, a wrong password, a stopped service and a device without an id,
 * and the offline check against the last online login. It also covers the close, language and logo
 * actions. Tests reach the screen through the launcher with openLogin, and those that need an
 * accepted device set its id first, because the stub checks the device before any credentials.
 */
package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import nic.mactionsoft_live.activities.HomePageActivity;
import nic.mactionsoft_live.activities.LoginActivity;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.utility.Encrypt;
import stub.WebServiceStub;

public class LoginTest extends AppTest {

    @Test
    public void onlineLoginStoresTheUserAndOpensTheHomePage() {
        login();
        // The stored user id is the service's id encrypted with the app's key, so the test
        // encrypts the same id to compare. That value also keys the local plan units, and the
        // offline credential check returns it for the password's MD5.
        String userId = Encrypt.encrypt(app.getString(R.string.encryptKey), "10001");
        assertEquals(userId, app.getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("userId", ""));
        DataBaseHandler db = new DataBaseHandler(app);
        SQLiteDatabase sqLiteDatabase = db.getReadableDb();
        List<PlanunitEntity> planUnits = db.getplanUnitList(userId, sqLiteDatabase);
        // The two plan units the stub gives this user, compared through the list's text form.
        assertEquals("[Gram Panchayat Alpha, Gram Panchayat Beta]", planUnits.toString());
        assertEquals(userId, db.checkuserExist(USER, Encrypt.convert_Md5(PASSWORD), sqLiteDatabase));
    }

    @Test
    public void blankUserNameOrPasswordIsRefusedOnItsField() {
        LoginActivity login = openLogin();
        // Blank fields are refused with an error on the field itself, which the test reads
        // straight after the click without waiting.
        submitLogin(login, "", PASSWORD);
        assertEquals(app.getString(R.string.username_not_blank_msg), ((EditText) login.findViewById(R.id.regName)).getError().toString());
        submitLogin(login, USER, "");
        assertEquals(app.getString(R.string.pswd_not_blank_msg), ((EditText) login.findViewById(R.id.regPass)).getError().toString());
    }

    @Test
    public void wrongPasswordIsRefused() {
        setDevice(DEVICE);
        submitLogin(openLogin(), USER, "wrong");
        waitForToast(app.getString(R.string.username_pswd_incorrect_msg));
    }

    @Test
    public void unreachableServiceShowsTheErrorAndEndsTheProgress() {
        setDevice(DEVICE);
        LoginActivity login = openLogin();
        WebServiceStub.stop();
        submitLogin(login, USER, PASSWORD);
        waitForToast(app.getString(R.string.some_error_occured_msg));
        // The progress dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingDeviceIdShowsTheServiceMessage() {
        // Clearing the secure id means no device is sent, and the stub's message for that case
        // must reach the user word for word.
        setDevice(null);
        submitLogin(openLogin(), USER, PASSWORD);
        waitForToast("Device id not found, please allow the app to read the phone state");
    }

    @Test
    public void offlineLoginTakesTheLastOnlineLogin() {
        login();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The credentials saved by the online
        // login above then decide: the wrong password gets the offline message and the right one
        // reaches the home page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = openLogin();
        submitLogin(login, USER, "wrong");
        waitForToast(app.getString(R.string.ofline_check_user_pswd_msg));
        submitLogin(login, USER, PASSWORD);
        started(HomePageActivity.class);
    }

    @Test
    public void closeAsksAndYesClosesTheApp() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.Cancelbtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the looper so that the dismissal posted by the No button has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing() || ask.isShowing());
        login.findViewById(R.id.Cancelbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void languageMenuRestartsTheLoginScreenInThatLanguage() {
        int[] items = {R.id.hindi, R.id.telugu, R.id.marathi, R.id.english};
        // The close button's expected text after each language, in the same order as the menu
        // items.
        String[] closeTexts = {"बंद करें", "మూసివేయి", "बंद करा", "Close"};
        LoginActivity login = openLogin();
        for (int i = 0; i < items.length; i++) {
            login.onOptionsItemSelected(new RoboMenuItem(items[i]));
            assertTrue(login.isFinishing());
            // Each choice finishes the screen and starts a new one. The loop builds that one from
            // the started intent and uses it for the next language.
            login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
            assertEquals(closeTexts[i], ((Button) login.findViewById(R.id.Cancelbtn)).getText().toString());
        }
    }

    @Test
    public void actionBarLogoShowsTheLogoDialog() {
        LoginActivity login = openLogin();
        login.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo.isShowing());
        assertNotNull(findImage(logo.getWindow().getDecorView()).getDrawable());
    }

    /**
     * Depth-first search for the first ImageView under the view. A leaf that is not a group skips
     * the loop and gives null.
     */
    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = findImage(((ViewGroup) view).getChildAt(i));
            if (image != null) {
                return image;
            }
        }
        return null;
    }
}
