/*
 * Shows how many records were uploaded during this screen's life and how many still wait in
 * workdetailssavetable. The button sends each waiting record in its own AsyncTask through
 * LoginActivity.PostData. When an answer parses with the message "Success" in any letter case,
 * that record's row is deleted and the synced count grows. Every answer, accepted or not,
 * refreshes both counts.
 */
package nic.mactionsoft_live.activities;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.List;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.MassetCustomEntity;
import nic.mactionsoft_live.entities.SaveWorkDetailsEntity;

/** Uploads the saved work-progress records and removes each one that the web service accepts. */
public class SyncDataActivity extends AppCompatActivity {
    private DataBaseHandler db;
    private TextView syncCount;
    /**
     * Counts the records accepted since this screen was created; it starts at zero and is not
     * stored anywhere.
     */
    private int synced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_data);
        db = new DataBaseHandler(getApplicationContext());
        syncCount = findViewById(R.id.syncCount);
        showCount();
        findViewById(R.id.syncButton).setOnClickListener(view -> {
            // The list is read again on each tap, so a second tap before the answers arrive sends
            // the same records again.
            for (SaveWorkDetailsEntity record : savedRecords()) {
                // execute runs these tasks one after another on AsyncTask's serial executor, so
                // the records go out in the id order the query returned.
                new SyncTask().execute(record);
            }
        });
    }

    private List<SaveWorkDetailsEntity> savedRecords() {
        SQLiteDatabase sqLiteDatabase = db.getReadableDb();
        List<SaveWorkDetailsEntity> records = db.getAllWorkDataToUpload(sqLiteDatabase);
        db.closeDb(sqLiteDatabase);
        return records;
    }

    private void showCount() {
        SQLiteDatabase sqLiteDatabase = db.getReadableDb();
        long waiting = DatabaseUtils.queryNumEntries(sqLiteDatabase, "workdetailssavetable");
        db.closeDb(sqLiteDatabase);
        syncCount.setText(getString(R.string.totl_rcrd_sync_msg) + synced + "\n"
                + getString(R.string.totl_rcrd_avlb_msg) + waiting);
    }

    class SyncTask extends AsyncTask<SaveWorkDetailsEntity, Void, String> {
        /**
         * The row id is kept here because onPostExecute receives only the answer string, not the
         * record.
         */
        private int rowId;

        @Override
        protected String doInBackground(SaveWorkDetailsEntity... records) {
            rowId = records[0].getTableID();
            return LoginActivity.PostData(getApplicationContext(), records[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty result makes Gson return null, which the check below treats as a
            // failure.
            MassetCustomEntity answer = new Gson().fromJson(result, MassetCustomEntity.class);
            if (answer != null && "Success".equalsIgnoreCase(answer.getMessage())) {
                SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                db.deleteRow(rowId, "workdetailssavetable", sqLiteDatabase);
                db.closeDb(sqLiteDatabase);
                synced++;
            }
            showCount();
        }
    }
}
