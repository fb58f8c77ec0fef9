/*
 * Shows nothing itself: on creation it starts LoginActivity and finishes, so Back from the login
 * screen does not return here.
 */
package nic.mactionsoft_live.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The launcher: it opens the login screen. */
public class PreLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
