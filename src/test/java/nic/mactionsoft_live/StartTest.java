/*
 * Checks that the launcher starts the login screen and that this screen has its name, password,
 * login and close controls; the class does not extend AppTest, so no WebServiceStub runs.
 */
package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nic.mactionsoft_live.activities.LoginActivity;
import nic.mactionsoft_live.activities.PreLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        PreLoginActivity launcher = Robolectric.setupActivity(PreLoginActivity.class);
        // Reads the launcher's own started intents directly, so unlike AppTest.started there is no
        // waiting.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        for (int id : new int[]{R.id.regName, R.id.regPass, R.id.regButton, R.id.Cancelbtn}) {
            assertNotNull(login.findViewById(id));
        }
    }
}
