/*
 * Reads every saved record from workdetailssavetable once, in id order, and shows the list through
 * a recordsAdapter in a vertical RecyclerView.
 */
package nic.mactionsoft_live.activities;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;

/** Lists the work-progress records saved on the device. */
public class ViewRecords extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_records);
        DataBaseHandler db = new DataBaseHandler(getApplicationContext());
        SQLiteDatabase sqLiteDatabase = db.getReadableDb();
        recordsAdapter adapter = new recordsAdapter(db.getSavedWorkList(sqLiteDatabase), getApplicationContext());
        // The whole list, image bytes included, is read into memory before the database is closed,
        // so the adapter needs no open connection. The list is not read again after onCreate.
        db.closeDb(sqLiteDatabase);
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
