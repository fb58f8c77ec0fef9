/*
 * Static helpers that the app's screens call to wire up the navigation drawer, route drawer item
 * choices and check for a connection. Each helper expects the activity's layout to contain
 * drawer_layout, toolbar and nav_view. A screen calls drawDrawer and navigationView in onCreate,
 * then hands each chosen item to displaySelectedScreen.
 */
package nic.mactionsoft_live.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.activities.DownLoadData;
import nic.mactionsoft_live.activities.HomePageActivity;
import nic.mactionsoft_live.activities.SyncDataActivity;
import nic.mactionsoft_live.activities.ViewRecords;

/** The navigation drawer of the app's screens (drawer_layout, toolbar, nav_view), and the network state. */
public class Drawer {

    public static void drawDrawer(AppCompatActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState draws the toggle's icon for the drawer's current open or closed state.
        toggle.syncState();
    }

    public static void navigationView(Activity activity, NavigationView.OnNavigationItemSelectedListener listener) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(listener);
    }

    public static boolean isInternetOn(Context context, Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // This is true only when an active network exists and reports itself connected; no active
        // network gives false.
        return network != null && network.isConnected();
    }

    /** Opens the screen of the drawer item and closes the drawer. */
    public static void displaySelectedScreen(int itemId, Activity activity) {
        // An id with no match leaves screen null: nothing is started, but the drawer still closes.
        Class<? extends Activity> screen = null;
        if (itemId == R.id.nav_home) {
            screen = HomePageActivity.class;
        } else if (itemId == R.id.nav_download) {
            screen = DownLoadData.class;
        } else if (itemId == R.id.nav_view_records) {
            screen = ViewRecords.class;
        } else if (itemId == R.id.nav_sync) {
            screen = SyncDataActivity.class;
        }
        if (screen != null) {
            // The new screen starts on top without this one finishing, so choosing Home from the
            // home page stacks a second home page.
            activity.startActivity(new Intent(activity, screen));
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
}
