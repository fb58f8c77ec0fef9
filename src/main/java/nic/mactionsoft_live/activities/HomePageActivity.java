/*
 * Sets up the home screen's toolbar and navigation drawer through Drawer. The activity acts as the
 * drawer's item listener, so each item choice is passed on to Drawer.displaySelectedScreen.
 */
package nic.mactionsoft_live.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.utility.Drawer;

/** The home page that a login opens; its drawer leads to the other screens. */
public class HomePageActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawer.drawDrawer(this);
        Drawer.navigationView(this, this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Drawer.displaySelectedScreen(item.getItemId(), this);
        // Returning true marks the item as handled, so the navigation view shows it as the
        // selected item.
        return true;
    }
}
