/*
 * Lets the user pick a plan unit, a plan year and a set of activities, then downloads work, asset
 * and stage details for them from a web service into the local database in one transaction.
 * Choosing a year fetches the activity list through Retrofit into workPojoList, and the picker
 * dialog turns the ticked entries into the comma-separated worklist string that every later
 * request sends. The download button runs three AsyncTasks in a chain: work, then asset, then
 * stage. Each step is started from the previous one's onPostExecute after a two-second delay, and
 * each is handed the same open database. Only the stage step marks the transaction successful, so
 * the downloaded rows commit only after all three steps have added theirs. A five-minute timer
 * started in onPause sends the user to the pre-login screen unless the activity was left through
 * back or the drawer.
 */
package nic.mactionsoft_live.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.MassetCustomEntity;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.entities.city.WorkPojo;
import nic.mactionsoft_live.utility.CustomSpinnerAdapter;
import nic.mactionsoft_live.utility.Drawer;
import nic.mactionsoft_live.utility.Encrypt;
import nic.mactionsoft_live.utility.NetUtil;
import nic.mactionsoft_live.utility.RSAGenerator;
import nic.mactionsoft_live.utility.Utility;
import nic.mactionsoft_live.utility.retrofit.RetrofitClient;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownLoadData extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DataBaseHandler db;
    Button download;
    String planYr;
    /**
     * Last parsed server response. Each of the three download steps overwrites it, and the work
     * step's error handler reads its failure text.
     */
    private MassetCustomEntity massetCustomEntity;
    /**
     * Activity list for the current plan unit and year. Only a successful Retrofit response in
     * services assigns it; the download button and showDialog read it.
     */
    private List<WorkPojo> workPojoList;
    Spinner sp1, sp2;
    List<String> workdata = new ArrayList<>();
    String plnunitcd, userid, useridEncrypt;
    /**
     * Comma-separated codes of the activities ticked in the dialog, sent as workList by every
     * PostData request. Picking a new year or pressing the dialog's show button resets it to null.
     */
    String worklist = null;
    /**
     * Set when leaving through back or the drawer, so onPause skips the logout timer. onStart and
     * onResume clear it.
     */
    private boolean flag;
    private RecyclerView.Adapter mAdapter;
    public static Dialog dialog;
    /**
     * Progress dialog of whichever download step is running. Each step's onPreExecute replaces it,
     * and the previous one is dismissed just before the next step starts.
     */
    private ProgressDialog progress;
    /**
     * Used first for reading plan units in onCreate. Later it holds the writable database whose
     * transaction spans all three download steps.
     */
    SQLiteDatabase sqLiteDatabase;
    Button bOpenAlertDialog;
    KProgressHUD kProgressHUD;
    TextView tv_no_Activity, tv_Activity;
    RelativeLayout rlacticity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting content view to the down load data view
        setContentView(R.layout.activity_down_load_data);
        //for setting toolbar at top
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //members of setting up drawer
        Drawer.drawDrawer(this);

        Drawer.navigationView(this, this);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //creating objects of required classes
        sp1 = findViewById(R.id.plnunitspn);
        sp2 = findViewById(R.id.yearspn);
        tv_no_Activity = findViewById(R.id.tv_no_Activity);
        download = findViewById(R.id.downloaddata);
        List<String> yearlist = Utility.yearListForSpinner();
        rlacticity = findViewById(R.id.rlacticity);

        tv_Activity = findViewById(R.id.tv_Activity);
        db = new DataBaseHandler(getApplicationContext());

        // The stored user id is encrypted. The encrypted value keys the local plan unit lookup
        // below, while the decrypted value is what the download tasks send to the server.
        SharedPreferences userdetails = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
        useridEncrypt = userdetails.getString("userId", "");
        userid = Encrypt.decrypt(getResources().getString(R.string.encryptKey), useridEncrypt);

        PlanunitEntity entity2 = new PlanunitEntity();
        entity2.setPlanUnitName(getResources().getString(R.string.pln_yr_lbl));
        entity2.setRetVal(1);

        CustomSpinnerAdapter yearAdapter = new CustomSpinnerAdapter(getApplicationContext(), android.R.layout.select_dialog_singlechoice, yearlist, entity2);
        sqLiteDatabase = db.getReadableDb();
        List<PlanunitEntity> planunitList = db.getplanUnitList(useridEncrypt, sqLiteDatabase);
        // after retrieving all planunit ut close the database
        db.closeDb(sqLiteDatabase);

        PlanunitEntity entity1 = new PlanunitEntity();
        entity1.setPlanUnitName(getResources().getString(R.string.pln_unt_lbl));
        entity1.setRetVal(1);
        CustomSpinnerAdapter planUnitAdapter = new CustomSpinnerAdapter(getApplicationContext(), android.R.layout.select_dialog_singlechoice, planunitList, entity1);
        sp1.setAdapter(planUnitAdapter);
        sp2.setAdapter(yearAdapter);
        // The year spinner starts disabled. sp1's listener enables it once a plan unit is chosen,
        // and nothing here disables it again.
        sp2.setEnabled(false);
        bOpenAlertDialog = findViewById(R.id.openAlertDialogButton);
        bOpenAlertDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DownLoadData.this);
            }
        });


        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {
                    String strtxt = sp1.getSelectedItem().toString().trim();
                    // If the selected item's text equals the plan unit label, no real plan unit
                    // has been chosen yet, so the year spinner stays disabled.
                    if (strtxt.equals(getResources().getString(R.string.pln_unt_lbl))) {
                        //do nothing
                    } else {
                        sp2.setEnabled(true);
                    }
                } catch (Exception ex) {
                    //do nothing
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {
                    PlanunitEntity pEntity = (PlanunitEntity) sp1.getSelectedItem();
                    // Picking a year reloads the work list for the chosen plan unit and year. It
                    // also clears the previous activity selection.
                    plnunitcd = pEntity.getPlanUnitCode().toString();
                    worklist = null;
                    tv_Activity.setText("");
                    rlacticity.setVisibility(View.GONE);

                    // The spinner position is one ahead of the list index: position 3 reads
                    // yearlist.get(2). Position 0 gives index -1, so get throws and the catch
                    // ignores the selection.
                    services(plnunitcd, yearlist.get(position - 1));

                } catch (Exception ex) {
                    //do nothing
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and each failure returns after a toast: plan unit, year, a
                // non-empty activity list, then at least one ticked activity.
                String strplnunit = sp1.getSelectedItem().toString().trim();
                if (strplnunit.equals(getResources().getString(R.string.pln_unt_lbl))) {
                    Toast.makeText(DownLoadData.this, getResources().getString(R.string.slct_plnunit_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                String strpyear = sp2.getSelectedItem().toString().trim();
                if (strpyear.equals(getResources().getString(R.string.pln_yr_lbl))) {
                    Toast.makeText(DownLoadData.this, getResources().getString(R.string.slct_plnyear_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                //for checking whether any work is found for this planunit
                if (workPojoList == null || workPojoList.toString().equals("[null]")) {
                    Toast.makeText(DownLoadData.this, getResources().getString(R.string.physical_progress), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (worklist == null || worklist.length() == 0) {
                    Toast.makeText(DownLoadData.this, getResources().getString(R.string.select_activities), Toast.LENGTH_SHORT).show();
                    return;
                }
                PlanunitEntity pEntity = (PlanunitEntity) sp1.getSelectedItem();
                // Read again into the fields because the tasks' onPostExecute and the delayed
                // runnables use plnunitcd and planYr, not their varargs, when clearing records and
                // starting the next step.
                plnunitcd = pEntity.getPlanUnitCode().toString();
                planYr = (String) sp2.getSelectedItem();
                //if unsynced data already exists, ask the user to sync it first
                SQLiteDatabase sqd = db.getReadableDatabase();
                // This local flag is separate from the logout flag field. It is true when the
                // database still holds work that has not been synced.
                boolean flag = db.checkWorkExistForSync(sqd);
                sqd.close();
                if (flag) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadData.this);
                    builder.setTitle(getResources().getString(R.string.data_exist_msg));
                    builder.setMessage(getResources().getString(R.string.sync_your_old_data_msg)).setCancelable(false)
                            .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    //on click of yes it goes to sync screen
                                    Intent syncActivity = new Intent(getApplicationContext(), SyncDataActivity.class);
                                    startActivity(syncActivity);
                                }
                            });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No closes the prompt and starts the work download with the selection
                            // read above.
                            dialog.cancel();
                            //on click of no it will execute new work task
                            new ExecuteWorkTask().execute("work", userid, plnunitcd, planYr);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Without a connection the download is not started and the user is asked to
                    // turn on mobile data.
                    if (!Drawer.isInternetOn(getApplicationContext(), DownLoadData.this)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobile_data_on_msg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    //else download the data
                    new ExecuteWorkTask().execute("work", userid, plnunitcd, planYr);
                }
            }
        });
    }

    /**
     * Runs on the AsyncTask background thread. It returns the response body, or "" when building
     * or sending the request throws, and readResponse also returns "" on a read error. urls holds
     * the mode, the decrypted user id, the plan unit code and the year. The last three are
     * encrypted with RSAGenerator, the device id from preferences is sent as stored, and worklist
     * goes as the comma-separated codes. Errors are reported with a toast posted to the UI thread,
     * because this method cannot touch views itself.
     */
    public String PostData(String[] urls) {

        String result = "";

        try {
            HttpClient client = NetUtil.getClient();
            SharedPreferences userdetails = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
            String imeiNo = userdetails.getString("ImeiNo", "");
            HttpPost post;
            // The mode is compared by reference with the same literals that the tasks in this
            // class pass. "work" and "asset" pick their endpoints, and any other value, such as
            // "stage", falls to the stage endpoint.
            if (urls[0] == "work") {
                Log.d("dddddd", "msg" + workdata);
                post = new HttpPost("https://api.example/webservice/workdetailofflineWithWorks");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userId", RSAGenerator.encrypt(urls[1].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planunitcode", RSAGenerator.encrypt(urls[2].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planyear", RSAGenerator.encrypt(urls[3].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("imeino", imeiNo.toString()));
                nameValuePairs.add(new BasicNameValuePair("workList", worklist));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } else if (urls[0] == "asset") {
                post = new HttpPost("https://api.example/webservice/assetdetailofflineWithWorks");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userId", RSAGenerator.encrypt(urls[1].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planunitcode", RSAGenerator.encrypt(urls[2].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planyear", RSAGenerator.encrypt(urls[3].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("imeino", imeiNo.toString()));
                nameValuePairs.add(new BasicNameValuePair("workList", worklist));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } else {
                post = new HttpPost("https://api.example/webservice/stagedetailofflineWithWorks");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("userId", RSAGenerator.encrypt(urls[1].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planunitcode", RSAGenerator.encrypt(urls[2].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("planyear", RSAGenerator.encrypt(urls[3].trim()).toString()));
                nameValuePairs.add(new BasicNameValuePair("imeino", imeiNo.toString()));
                nameValuePairs.add(new BasicNameValuePair("workList", worklist));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }

            // Sends a single form POST. The body read below is what the calling task's
            // onPostExecute parses as a MassetCustomEntity.
            HttpResponse response = client.execute(post);
            response.getEntity();
            result = readResponse(response);

        } catch (final Exception e) {
            // called from a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return result;
    }

    /**
     * Concatenates the body's lines with no separator, so a two-line body "{"a":" then "1}"
     * becomes "{"a":1}". On a read error it posts a toast and returns "".
     */
    public String readResponse(HttpResponse response) {
        String result = "";
        try {
            InputStream in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);

            }
            return sb.toString();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return result;
    }

    /**
     * First step of the download chain. A good answer clears and rewrites the work records inside
     * a new transaction, then hands that open transaction to the asset step.
     */
    class ExecuteWorkTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... urls) {
            return PostData(urls);
        }

        @Override
        protected void onPreExecute() {
            try {
                progress = new ProgressDialog(DownLoadData.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.downloading_wrk_dtls_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Gson gson = new Gson();
                Log.d("gson1", "msg" + gson);
                // A failed request comes back from PostData as the "" literal. That routes to the
                // not-responding message in the last else branch.
                if (result != "" && result != null) {
                    massetCustomEntity = gson.fromJson(result, MassetCustomEntity.class);
                    // Only status "01" with a non-null, non-empty list continues the chain. With
                    // status "00" the user is told the activity was not created, with any other
                    // answer that an error occurred.
                    if (massetCustomEntity != null && massetCustomEntity.getCustomeResponseTage() != null && massetCustomEntity.getCustomeResponseTage().size() > 0 && massetCustomEntity.getStatus().equals("01")) {
                        // The writable handle goes into the field so the delayed runnable can pass
                        // it, with its open transaction, to the asset task.
                        sqLiteDatabase = db.getWritableDatabase();
                        //clear the existing records for this plan unit and year, then add the new ones
                        sqLiteDatabase.beginTransaction();
                        db.clearExistRecord(plnunitcd, planYr, sqLiteDatabase);
                        db.addWorkDtl(massetCustomEntity.getCustomeResponseTage(), sqLiteDatabase);
                        // start action of calling asset just execute the service
                        (new Handler()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Handler was created in onPostExecute, so this runs on the
                                // main thread after 2000 ms. Every transaction call in the chain
                                // stays on that one thread, which SQLiteDatabase ties a
                                // transaction to. The dialog is dismissed first because the next
                                // task's onPreExecute replaces the progress field.
                                progress.dismiss();
                                new ExecuteAsstDtlTask(sqLiteDatabase).execute("asset", userid, plnunitcd, planYr);
                            }
                        }, 2000);
                    } else if (massetCustomEntity.getStatus().equals("00")) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_not_created_msg), Toast.LENGTH_LONG).show();
                    } else {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.aplc_not_respond_contact_admin_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progress.dismiss();
                // Shows the failure text from the last parsed response. If parsing itself failed,
                // this uses the entity from the previous request; without one or its failure text,
                // the general error message.
                Toast.makeText(getApplicationContext(), massetCustomEntity != null && massetCustomEntity.getFailure() != null ? massetCustomEntity.getFailure() : getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Second step. It receives the database handle with the transaction already open and adds
     * asset rows into it. It never commits the transaction; when the asset step fails, it ends
     * it, rolling everything back, and closes the handle.
     */
    class ExecuteAsstDtlTask extends AsyncTask<String, Integer, String> {

        /**
         * Database from the work step. Its transaction is still open when this task's
         * onPostExecute runs.
         */
        private SQLiteDatabase sqLiteDatabase;

        public ExecuteAsstDtlTask(SQLiteDatabase sqLiteDatabase) {
            this.sqLiteDatabase = sqLiteDatabase;
        }

        @Override
        protected String doInBackground(String... urls) {
            return PostData(urls);
        }

        @Override
        protected void onPreExecute() {
            try {
                progress = new ProgressDialog(DownLoadData.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.downloading_ast_dtls_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Gson gson = new Gson();
                Log.d("gson", "msg" + gson);
                // Gson yields null for an empty result, so a failed request fails the check below
                // and rolls the transaction back.
                massetCustomEntity = gson.fromJson(result, MassetCustomEntity.class);
                if (massetCustomEntity != null && massetCustomEntity.getCustomeResponseTage() != null && massetCustomEntity.getCustomeResponseTage().size() > 0 && massetCustomEntity.getStatus().equals("01")) {
                    // Asset rows join the work rows in the same open transaction.
                    db.addAssetDtl(massetCustomEntity.getCustomeResponseTage(), sqLiteDatabase);
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            //New task for stage details
                            new ExecuteStageDtlTask(sqLiteDatabase).execute("stage", userid, plnunitcd, planYr);
                        }
                    }, 2000);
                } else {
                    progress.dismiss();
                    // Ending without setTransactionSuccessful also discards the cleared and added
                    // work rows, so the earlier records for this plan unit and year remain.
                    sqLiteDatabase.endTransaction();
                    sqLiteDatabase.close();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progress.dismiss();
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_lgd_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Last step: it adds stage rows, marks the transaction successful and opens the home page. Its
     * finally block ends and closes the transaction on every path, and that commits only if
     * setTransactionSuccessful ran.
     */
    class ExecuteStageDtlTask extends AsyncTask<String, Integer, String> {
        private SQLiteDatabase sqLiteDatabase;

        public ExecuteStageDtlTask(SQLiteDatabase sqLiteDatabase) {
            this.sqLiteDatabase = sqLiteDatabase;
        }

        @Override
        protected String doInBackground(String... urls) {
            return PostData(urls);
        }

        @Override
        protected void onPreExecute() {
            try {
                progress = new ProgressDialog(DownLoadData.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.downloading_stg_dtls_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Gson gson = new Gson();
                massetCustomEntity = gson.fromJson(result, MassetCustomEntity.class);
                Log.d("datata", "msg" + massetCustomEntity);
                if (massetCustomEntity != null && massetCustomEntity.getCustomeResponseTage() != null && massetCustomEntity.getCustomeResponseTage().size() > 0 && massetCustomEntity.getStatus().equals("01")) {
                    db.addWorkStage(massetCustomEntity.getCustomeResponseTage(), sqLiteDatabase);
                    // Marked only after work, asset and stage rows are all in, so the finally
                    // block below commits them together.
                    sqLiteDatabase.setTransactionSuccessful();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.data_down_save_msg), Toast.LENGTH_SHORT).show();
                    //Call Next activity after delaying it for 2 sec
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // By the time this runs, the finally block has already ended the
                            // transaction and closed the database. The runnable only dismisses the
                            // dialog and opens the home page.
                            progress.dismiss();
                            Intent activity = new Intent(DownLoadData.this, HomePageActivity.class);
                            startActivity(activity);
                        }
                    }, 2000);
                } else {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            } finally {
                // Runs before the delayed navigation, on success and failure alike. On failure,
                // ending rolls the database back to its state before the work step cleared
                // anything.
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it sets flag so the coming onPause schedules no
     * logout, then returns to the home page, clearing the activities above it.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            flag = true;

            Intent intent = new Intent(DownLoadData.this, HomePageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Leaving through the drawer also suppresses the logout timer in onPause.
        flag = true;
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Drawer.displaySelectedScreen(id, this);
        return true;
    }

    private PlanunitEntity addAssetDetailEntity(int planunitcode, String planunitname) {
        PlanunitEntity planunitEntity = new PlanunitEntity();
        planunitEntity.setPlanUnitCode(planunitcode);
        planunitEntity.setPlanUnitName(planunitname);
        return planunitEntity;
    }

    /**
     * Schedules LogOutTimerTask 300000 ms (five minutes) after the activity leaves the foreground,
     * unless back or drawer navigation set flag. onStart and onResume cancel the timer when the
     * user returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A new Timer replaces the field on every pause, and it is created even when flag skips
        // scheduling.
        timer = new Timer();
        Log.i("Main", "Invoking logout timer");
        LogOutTimerTask logoutTimeTask = new LogOutTimerTask();
        if (!flag) {
            timer.schedule(logoutTimeTask, 300000);
        }
    }

    /**
     * Pending logout timer. It is null once onStart or onResume has cancelled it.
     */
    private Timer timer;

    @Override
    protected void onResume() {
        flag = false;
        super.onResume();
        // Returning before the five minutes run out cancels the pending logout.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        flag = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Runs on the Timer's own thread. It starts the pre-login screen with CLEAR_TOP and finishes
     * this activity.
     */
    private class LogOutTimerTask extends TimerTask {

        @Override
        public void run() {
            Intent preLogin = new Intent(DownLoadData.this, PreLoginActivity.class);
            preLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(preLogin);
            finish();
        }
    }

    /**
     * Fetches the activity list for a plan unit and year through Retrofit and decides whether the
     * activity picker button is shown. The name-value list only carries three values in order:
     * encrypted plan unit, encrypted year and the stored device id. Only their values are read,
     * and they are passed to getWorkList by position.
     */
    private void services(final String planUnit, String planyear) {
        try {
            SharedPreferences userdetails = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
            String imeiNo = userdetails.getString("ImeiNo", "");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("", RSAGenerator.encrypt(planUnit.trim()).toString()));
            nameValuePairs.add(new BasicNameValuePair("", RSAGenerator.encrypt(planyear.trim()).toString()));
            nameValuePairs.add(new BasicNameValuePair("", imeiNo.toString()));

            kProgressHUD = KProgressHUD.create(DownLoadData.this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDetailsLabel(getString(R.string.loading_data))
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .show();
            // The HUD stays up until a response arrives. It is dismissed in onFailure and on any
            // response.
            Call<List<WorkPojo>> call = RetrofitClient.getApiService().getWorkList(nameValuePairs.get(0).getValue(), nameValuePairs.get(1).getValue(), nameValuePairs.get(2).getValue());
            call.enqueue(new Callback<List<WorkPojo>>() {
                @Override
                public void onResponse(Call<List<WorkPojo>> call, Response<List<WorkPojo>> response) {
                    try {
                        kProgressHUD.dismiss();
                        // On an unsuccessful response, the previous workPojoList is kept and the
                        // button and text visibility are left unchanged.
                        if (response.isSuccessful()) {
                            String jsonResponse = new Gson().toJson(response.body());
                            Log.d("res24324", "msg" + jsonResponse);
                            // If the body is null, toString below throws and the catch ignores it.
                            // workPojoList is then null, so the download button reports that there
                            // are no activities.
                            workPojoList = response.body();
                            // "[null]" means the service sent a list holding only null. That
                            // counts as no activities, so the picker button is hidden and the
                            // no-activity text is shown.
                            if (workPojoList.toString().equals("[null]")) {
                                Toast.makeText(DownLoadData.this, getResources().getString(R.string.physical_progress), Toast.LENGTH_SHORT).show();
                                bOpenAlertDialog.setVisibility(View.GONE);
                                tv_no_Activity.setVisibility(View.VISIBLE);
                            } else {
                                bOpenAlertDialog.setVisibility(View.VISIBLE);
                                tv_no_Activity.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                }

                @Override
                public void onFailure(Call<List<WorkPojo>> call, Throwable t) {
                    kProgressHUD.dismiss();
                    Log.d("gsrseterth", "gh" + call + "hhhh" + t);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * Shows a non-cancelable dialog listing workPojoList's activities; each WorkPojo in the
     * adapter holds its own selected state. Opening it hides the previous selection text, but
     * worklist keeps its old value until the show button is pressed. The clear icon only closes
     * the dialog.
     */
    public void showDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_recycler);
        Button btnShow = dialog.findViewById(R.id.btnShow);
        ImageView imageclear = dialog.findViewById(R.id.imageclear);
        tv_Activity.setText("");
        rlacticity.setVisibility(View.GONE);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is rebuilt from scratch on each press. Ticked codes are joined in
                // list order with ", ", so codes A1 and B2 give "A1, B2". With none ticked,
                // worklist stays null and the selection line stays hidden, so the download button
                // asks the user to select activities.
                worklist = null;
                String s = "";
                List<WorkPojo> works = ((CardViewDataAdapter) mAdapter).getWorkList();
                for (int i = 0; i < works.size(); i++) {
                    WorkPojo work = works.get(i);
                    if (work.isSelected() == true) {
                        s = s + "\n" + work.getWorkCode().toString();
                        Log.d("testst", "msg" + s);
                        if (s.length() > 0) {
                            if (worklist == null) {
                                worklist = work.getWorkCode();
                            } else {
                                worklist = worklist + ", " + work.getWorkCode();
                            }
                            rlacticity.setVisibility(View.VISIBLE);
                            tv_Activity.setText(worklist);
                        } else {
                            tv_Activity.setText("");
                            rlacticity.setVisibility(View.GONE);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        imageclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RecyclerView rv = dialog.findViewById(R.id.my_recycler_view);
        // A new adapter is built over the current workPojoList each time the dialog opens. It
        // lists the activities from the last successful fetch, and the show button reads the ticks
        // back from it.
        mAdapter = new CardViewDataAdapter(workPojoList);

        rv.setAdapter(mAdapter);
        //    creating a vertical linear layout manager

        rv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.show();
    }
}
