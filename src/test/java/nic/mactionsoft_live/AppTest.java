package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import nic.mactionsoft_live.activities.HomePageActivity;
import nic.mactionsoft_live.activities.LoginActivity;
import nic.mactionsoft_live.activities.PreLoginActivity;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import stub.WebServiceStub;

/** What the job tests share: the web-service stand-in, the launcher, a login, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE = "device-0001";
    static final String USER = "gpuser";
    static final String PASSWORD = "Pass@123";

    Application app;

    @Before
    public void startStub() throws Exception {
        WebServiceStub.start();
        app = RuntimeEnvironment.getApplication();
    }

    void setDevice(String deviceId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
    }

    /** Starts the launcher and opens the login screen that it starts. */
    LoginActivity openLogin() {
        Robolectric.setupActivity(PreLoginActivity.class);
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    void submitLogin(LoginActivity login, String user, String password) {
        type(login, R.id.regName, user);
        type(login, R.id.regPass, password);
        login.findViewById(R.id.regButton).performClick();
    }

    /** An online login of the registered device, up to the home page. */
    Intent login() {
        setDevice(DEVICE);
        submitLogin(openLogin(), USER, PASSWORD);
        return started(HomePageActivity.class);
    }

    /** Logs in and opens a screen through the home page's drawer. */
    Intent openFromDrawer(int item, Class<? extends Activity> screen) {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, login()).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return started(screen);
    }

    long rows(String table) {
        return DatabaseUtils.queryNumEntries(new DataBaseHandler(app).getReadableDb(), table);
    }

    /** Lets the main looper, its clock and the background tasks run until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of that class, passing over others. */
    Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
