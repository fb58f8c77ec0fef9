/*
 * Exercises the download screen against WebServiceStub. Each test logs in and reaches the screen
 * through the drawer, chooses a plan unit and a year with pick, ticks the offered works with
 * pickAllWorks, presses download, and checks the toast, the next screen or the local row counts.
 * The steps must come in that order: the year spinner is only enabled after a plan unit is chosen,
 * and the work picker only shows once a work list with works has come back. Tests share the stub's
 * static data, which AppTest's start reloads before each test, and the screen's static dialog,
 * which holds the work picker.
 */
package nic.mactionsoft_live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import nic.mactionsoft_live.activities.DownLoadData;
import nic.mactionsoft_live.activities.HomePageActivity;
import nic.mactionsoft_live.activities.PreLoginActivity;
import nic.mactionsoft_live.activities.SyncDataActivity;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import stub.WebServiceStub;

public class DownloadTest extends AppTest {

    /** Logs in and opens the download screen through the home page's drawer. */
    private ActivityController<DownLoadData> openDownload() {
        return Robolectric.buildActivity(DownLoadData.class, openFromDrawer(R.id.nav_download, DownLoadData.class)).setup();
    }

    /** Picks the plan unit at that position and that year; returns the year spinner. */
    private static Spinner pick(DownLoadData download, int planUnit, String year) {
        Spinner years = download.findViewById(R.id.yearspn);
        ((Spinner) download.findViewById(R.id.plnunitspn)).setSelection(planUnit);
        // The year spinner starts disabled, as the first test checks, so this waits until the
        // plan-unit choice enables it. If an earlier pick already enabled it, the wait returns at
        // once.
        waitFor(years::isEnabled);
        // Matches by the item's text and does not stop at the first hit, so with repeated labels
        // the last one is selected. A year that is not listed leaves the selection unchanged.
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).toString().equals(year)) {
                years.setSelection(i);
            }
        }
        return years;
    }

    /** Waits for the answer to the year's work-list request (the spinner may report a choice twice). */
    private static void waitForWorkList() {
        // The fixed half-second idle lets the selection handlers run and start the request. The
        // latest dialog taken next is then that request's progress dialog rather than an earlier
        // one, and the wait ends when it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Opens the activity picker, ticks every work and presses Show. */
    private static void pickAllWorks(DownLoadData download) {
        View picker = download.findViewById(R.id.openAlertDialogButton);
        // The picker button only becomes visible once a work list with works has arrived; with
        // none it stays gone, as the second test checks.
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        picker.performClick();
        RecyclerView works = DownLoadData.dialog.findViewById(R.id.my_recycler_view);
        // Rows exist only after the recycler has laid them out, and each laid-out row is clicked
        // once. With the stub's two works this gives the W101, W102 text checked in the first
        // test.
        waitFor(() -> works.getChildCount() > 0);
        for (int i = 0; i < works.getChildCount(); i++) {
            works.getChildAt(i).performClick();
        }
        DownLoadData.dialog.findViewById(R.id.btnShow).performClick();
    }

    /**
     * Adds a row for a work that the download must not keep. After a successful download the table
     * holds only the two fetched works, while a refused download leaves this row as the table's
     * only row.
     */
    private void addStaleWork() {
        new DataBaseHandler(app).getWritableDatabase()
                .execSQL("INSERT INTO workdetails VALUES ('OLD', 'Old work', 101, '2024-2025')");
    }

    @Test
    public void downloadsTheChosenWorksAndOpensTheHomePage() {
        DownLoadData download = openDownload().get();
        Spinner planUnits = download.findViewById(R.id.plnunitspn);
        // Position 0 holds an entry ahead of the two plan units stored at login, hence a count of
        // three.
        assertEquals("Gram Panchayat Alpha", planUnits.getItemAtPosition(1).toString());
        assertEquals(3, planUnits.getCount());
        assertFalse(download.findViewById(R.id.yearspn).isEnabled());
        addStaleWork();

        pick(download, 1, "2024-2025");
        pickAllWorks(download);
        assertEquals("W101, W102", ((TextView) download.findViewById(R.id.tv_Activity)).getText().toString());
        download.findViewById(R.id.downloaddata).performClick();
        started(HomePageActivity.class);
        // Two works, two assets and three stages are what the stub's data gives for the chosen
        // works. The stale row is gone, so the count is two rather than three.
        assertEquals(2, rows("workdetails"));
        assertEquals(2, rows("assetdetails"));
        assertEquals(3, rows("stagedetails"));
    }

    @Test
    public void downloadRefusesMissingChoicesAndYearsWithoutWorks() {
        DownLoadData download = openDownload().get();
        View downloadButton = download.findViewById(R.id.downloaddata);
        // With nothing chosen the press is refused at once. Each later press is refused for the
        // next missing choice in turn: plan unit, then year, then works.
        downloadButton.performClick();
        waitForToast(app.getString(R.string.slct_plnunit_msg));
        // Passing the year prompt's own label selects the prompt entry, so no real year is chosen.
        Spinner years = pick(download, 1, app.getString(R.string.pln_yr_lbl));
        downloadButton.performClick();
        waitForToast(app.getString(R.string.slct_plnyear_msg));

        pick(download, 1, "2023-2024");
        waitFor(() -> download.findViewById(R.id.tv_no_Activity).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, download.findViewById(R.id.openAlertDialogButton).getVisibility());

        pick(download, 1, "2024-2025");
        waitFor(() -> download.findViewById(R.id.openAlertDialogButton).getVisibility() == View.VISIBLE);
        downloadButton.performClick();
        waitForToast(app.getString(R.string.select_activities));
        assertTrue(years.isEnabled());

        pickAllWorks(download);
        // Clearing the toasts stops the earlier toast with the same text from satisfying the wait
        // below, so only a new refusal counts.
        ShadowToast.reset();
        // Switching plan unit after ticking works must drop the ticked works, since the download
        // is refused again.
        pick(download, 2, "2023-2024");
        downloadButton.performClick();
        waitForToast(app.getString(R.string.select_activities));
        // Waiting for the last work-list request to finish keeps it from running on after the test
        // ends.
        waitForWorkList();
    }

    @Test
    public void failedWorkListRequestBlocksTheDownload() {
        DownLoadData download = openDownload().get();
        // The server stops after the screen has opened with the plan units stored at login, so
        // only the work-list request fails. The test expects the download to be refused afterwards
        // with that toast.
        WebServiceStub.stop();
        pick(download, 1, "2024-2025");
        waitForWorkList();
        download.findViewById(R.id.downloaddata).performClick();
        waitForToast(app.getString(R.string.physical_progress));
    }

    @Test
    public void refusedDownloadLeavesTheTablesAsTheyWere() {
        DownLoadData download = openDownload().get();
        addStaleWork();
        pick(download, 1, "2024-2025");
        pickAllWorks(download);
        // With no works in the stub's data, the detail calls find no rows and answer status 00.
        // The download is refused and the stale row stays as the table's one row.
        WebServiceStub.data.works.clear();
        download.findViewById(R.id.downloaddata).performClick();
        waitForToast(app.getString(R.string.activity_not_created_msg));
        assertEquals(1, rows("workdetails"));
    }

    @Test
    public void downloadRefusedAtTheAssetStepIsUndoneAndLeavesTheDatabaseFree() {
        DownLoadData refused = openDownload().get();
        pick(refused, 2, "2025-2026");
        pickAllWorks(refused);
        refused.findViewById(R.id.downloaddata).performClick();
        waitForToast(app.getString(R.string.some_error_occured_msg));

        // A new screen, built without a fresh login, must still complete a normal download with
        // exactly two work rows. This shows the refused attempt left no rows behind and did not
        // keep the database from being written.
        DownLoadData download = Robolectric.buildActivity(DownLoadData.class).setup().get();
        pick(download, 1, "2024-2025");
        pickAllWorks(download);
        download.findViewById(R.id.downloaddata).performClick();
        started(HomePageActivity.class);
        assertEquals(2, rows("workdetails"));
    }

    @Test
    public void unsyncedRecordsOfferTheSyncScreen() {
        DownLoadData download = openDownload().get();
        // A record waiting in the save table makes the download ask first, and the positive button
        // must lead to the sync screen.
        new DataBaseHandler(app).getWritableDatabase().execSQL("INSERT INTO workdetailssavetable (workcode) VALUES ('W101')");
        pick(download, 1, "2024-2025");
        pickAllWorks(download);
        download.findViewById(R.id.downloaddata).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(SyncDataActivity.class);
    }

    @Test
    public void leavingTheScreenLogsOutAfterFiveMinutesUnlessByBack() throws Exception {
        ActivityController<DownLoadData> controller = openDownload();
        // Pausing schedules the logout on the screen's timer. The test runs that task directly
        // instead of waiting five minutes.
        controller.pause();
        TimerTask logout = scheduledTasks(controller.get()).get(0);
        logout.run();
        started(PreLoginActivity.class);

        ActivityController<DownLoadData> again = Robolectric.buildActivity(DownLoadData.class).setup();
        again.get().onBackPressed();
        again.pause();
        assertTrue(scheduledTasks(again.get()).isEmpty());
    }

    /** The tasks waiting on the screen's logout timer. */
    private static ArrayList<TimerTask> scheduledTasks(DownLoadData download) throws Exception {
        // Reads java.util.Timer's private task queue by reflection, because its size and get
        // methods are not public.
        Field timerField = DownLoadData.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(download);
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Method size = queue.getClass().getDeclaredMethod("size");
        Method get = queue.getClass().getDeclaredMethod("get", int.class);
        size.setAccessible(true);
        get.setAccessible(true);
        ArrayList<TimerTask> tasks = new ArrayList<>();
        // The queue is a heap that starts at index 1, so the loop runs from 1 to size inclusive
        // and never reads index 0.
        for (int i = 1; i <= (int) size.invoke(queue); i++) {
            tasks.add((TimerTask) get.invoke(queue, i));
        }
        // Cancelling stops the timer's thread, so the scheduled logout cannot also fire on its
        // own; the caller runs the task itself.
        timer.cancel();
        return tasks;
    }
}
