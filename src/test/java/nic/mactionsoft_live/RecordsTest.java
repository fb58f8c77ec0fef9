/*
 * Checks saved work-progress records: listing, viewing and deleting them, uploading them from the
 * sync screen, and uploading them from the update prompt that a newer store version raises on the
 * login screen. saveRecord writes records straight into the save table after a login, so that the
 * device id stored at login goes with them. The stub accepts only records for works in its data
 * and keeps the accepted ones in savedRecords, which the tests read back.
 */
package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import nic.mactionsoft_live.activities.LoginActivity;
import nic.mactionsoft_live.activities.SyncDataActivity;
import nic.mactionsoft_live.activities.ViewRecords;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import stub.WebServiceStub;

public class RecordsTest extends AppTest {

    /** Saves a work-progress record as the capture screen would, for the device of the last login. */
    private void saveRecord(String workCode, String workName) {
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A tiny PNG is enough to give the record a photo that can be decoded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        String key = app.getString(R.string.encryptKey);
        ContentValues values = new ContentValues();
        values.put("workcode", workCode);
        values.put("workname", workName);
        values.put("planyear", "2024-2025");
        values.put("locationcode", "A1011");
        values.put("stagecode", "S2");
        values.put("image", picture.toByteArray());
        values.put("mulgeotag", "17.38,78.48");
        values.put("ipaddress", "0.0.0.0");
        // Uses the device id stored in the preferences at login, or an empty string when no login
        // ran first.
        values.put("imeino", app.getSharedPreferences("userdetails", Context.MODE_PRIVATE).getString("ImeiNo", ""));
        values.put("remark", "Work done");
        values.put("longitude", 78.48);
        values.put("latitude", 17.38);
        values.put("accuracy", 5.0);
        values.put("capturetime", "2025-01-10 10:00:00");
        values.put("uploadtime", "2025-01-10 10:05:00");
        new DataBaseHandler(app).getWritableDatabase().insert("workdetailssavetable", null, values);
    }

    @Test
    public void recordsAreListedViewedAndDeleted() {
        // The screen's intent is taken first and the records are inserted afterwards, so the
        // activity built from it finds both rows when it sets up.
        Intent screen = openFromDrawer(R.id.nav_view_records, ViewRecords.class);
        saveRecord("W101", "Village road");
        saveRecord("W102", "Drinking water well");
        ViewRecords records = Robolectric.buildActivity(ViewRecords.class, screen).setup().get();
        RecyclerView list = records.findViewById(R.id.my_recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // The second saved record is expected as the second row, so the list must keep the order
        // of insertion.
        View row = list.getChildAt(1);
        assertEquals("Drinking water well", ((TextView) row.findViewById(R.id.workName)).getText().toString());
        assertEquals("W102", ((TextView) row.findViewById(R.id.workCode)).getText().toString());
        assertEquals("2024-2025", ((TextView) row.findViewById(R.id.year)).getText().toString());

        row.findViewById(R.id.viewRecord).performClick();
        assertTrue(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable() instanceof BitmapDrawable);

        row.findViewById(R.id.delete).performClick();
        // Confirming the delete restarts the list screen and leaves one of the two rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(ViewRecords.class);
        assertEquals(1, rows("workdetailssavetable"));
    }

    @Test
    public void syncScreenUploadsTheRecordsTheServiceAccepts() {
        Intent screen = openFromDrawer(R.id.nav_sync, SyncDataActivity.class);
        saveRecord("W101", "Village road");
        saveRecord("W102", "Drinking water well");
        // W999 is not among the stub's works, so its upload answers Failure. Of three records two
        // are sent and one stays, which matches the counts waited for below.
        saveRecord("W999", "Unknown work");
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, screen).setup().get();
        TextView count = sync.findViewById(R.id.syncCount);
        assertTrue(count.getText().toString().endsWith(app.getString(R.string.totl_rcrd_avlb_msg) + 3));
        sync.findViewById(R.id.syncButton).performClick();
        waitFor(() -> count.getText().toString().startsWith(app.getString(R.string.totl_rcrd_sync_msg) + 2) && rows("workdetailssavetable") == 1);
        assertEquals(2, WebServiceStub.savedRecords.size());
        // The stub keeps fields in decrypted form, so the remark reads back as it was saved.
        assertEquals("Work done", WebServiceStub.savedRecords.get(0).get("remark"));
    }

    @Test
    public void newerStoreVersionSyncsTheRecordsBeforeTheUpdate() {
        login();
        saveRecord("W101", "Village road");
        // A store version newer than the app's makes the login screen offer an update. Its
        // positive button first uploads the waiting record, then shows a summary, then opens the
        // store page.
        WebServiceStub.data.storeVersion = "1.15";
        openLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows("workdetailssavetable") == 0);
        assertEquals("W101", WebServiceStub.savedRecords.get(0).get("wrkcode"));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        TextView done = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // With one record synced and one available, the message is the synced label, 1, a line
        // break, the available label and 1.
        assertEquals(app.getString(R.string.totl_rcrd_sync_msg) + 1 + "\n" + app.getString(R.string.totl_rcrd_avlb_msg) + 1, done.getText().toString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "market://details?id=nic.mactionsoft_live".equals(String.valueOf(next.getData()));
        });

        // With the save table now empty, the positive button goes straight to the store page.
        openLogin();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && "market://details?id=nic.mactionsoft_live".equals(String.valueOf(next.getData()));
        });
    }

    @Test
    public void sameOrUnreadableStoreVersionOpensNoUpdateDialog() {
        setDevice(DEVICE);
        // Neither a version equal to the app's nor one that is not a number may leave the update
        // prompt as the latest dialog.
        for (String version : new String[]{"1.14", "Varies with device"}) {
            WebServiceStub.data.storeVersion = version;
            // Clearing the toasts keeps the previous pass's identical toast from ending this
            // pass's wait.
            ShadowToast.reset();
            LoginActivity login = openLogin();
            submitLogin(login, USER, "wrong");
            // the login runs after the version check on the same serial executor
            waitForToast(app.getString(R.string.username_pswd_incorrect_msg));
            assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        }
    }
}
