/*
 * Drives the login screen: it validates the device with a web service, then logs the user in, and
 * it stores user details and plan units in a local SQLite database. When no network is available,
 * it checks the credentials against that stored copy instead. Online login chains two background
 * tasks: ValidatAppTask posts the device identifier, and on status "01" it derives decryptKey and
 * starts ExecuteTask, which posts the RSA-encrypted credentials, decrypts the reply and saves the
 * user. On creation it also reads a version string from the store listing page. If that version is
 * newer, it offers to upload pending work rows one by one through ExecuteSyncTask before opening
 * the listing.
 */
package nic.mactionsoft_live.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.MassetCustomEntity;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.entities.SaveWorkDetailsEntity;
import nic.mactionsoft_live.entities.UserEntity;
import nic.mactionsoft_live.utility.Drawer;
import nic.mactionsoft_live.utility.EncodeDecodeImage;
import nic.mactionsoft_live.utility.Encrypt;
import nic.mactionsoft_live.utility.Key;
import nic.mactionsoft_live.utility.NetUtil;
import nic.mactionsoft_live.utility.RSAGenerator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LoginActivity extends AppCompatActivity {
    /**
     * Input fields and the login button; onClick copies their text into user_name and pass_word,
     * which the tasks read later.
     */
    EditText password,userName;
    String user_name, pass_word;
    Button login;

    /**
     * Set by getDeviceImei and reused only inside it.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * Request code that ties the READ_PHONE_STATE request in onCreate to the check in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    DataBaseHandler db;
    /**
     * Set to true when the pending-work sync finishes or there is nothing to sync, and set to
     * false when a sync step fails.
     */
    Boolean dbFlag = false;

    /**
     * Shared handle that each database step opens, uses and closes again before the next step
     * reassigns it.
     */
    SQLiteDatabase sqLiteDatabase;
    // imei number
    private String imei;
    /**
     * Identifier read in onCreate and passed as the second argument to ValidatAppTask; PostData
     * does not use it and reads the identifier again into imei.
     */
    private String IMEI;
    // decryption key derived from the server's validation response
    private String decryptKey;
    /**
     * Spinner shown by ValidatAppTask and, on the "01" path, left open until ExecuteTask dismisses
     * it.
     */
    private ProgressDialog progress;
    String user_id;
    Button close;
    /**
     * Static so that the static PostData(Context, ...) can send it; both static strings are only
     * set in onCreate.
     */
    private static String deviceName;
    public static String ipAddres;
    Dialog updateDialog;

    /**
     * oldVersion is written once the version check has found a newer version.
     */
    public static String oldVersion, newVersion;

    /**
     * Wires the screen, then reads the device identifier, which needs READ_PHONE_STATE from API
     * 23. After that it sets the login and close handlers and starts the store version check. The
     * login handler picks online validation or an offline check of the local database based on the
     * connectivity test.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.mactionlogo,null)).getBitmap();
        // Scales the logo to a 115 by 115 bitmap so that it fits as the action bar's home
        // indicator, which opens imageShowDialog.
        BitmapDrawable background = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, 115, 115, true));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(background);
        password = findViewById(R.id.regPass);
        userName = findViewById(R.id.regName);
        login = findViewById(R.id.regButton);
        close=findViewById(R.id.Cancelbtn);
        // Filled once here and read later by PostData and by the sync upload as a fallback
        // address.
        ipAddres = Encrypt.getIpAddress(LoginActivity.this);
        // Builds a string from manufacturer, model and release, then appends the name of the
        // VERSION_CODES field found at index SDK_INT in the reflected field array.
        deviceName = Build.MANUFACTURER
                + " " + Build.MODEL + " " + Build.VERSION.RELEASE
                + " "
                + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName();
        // From API 23 the permission must be granted at runtime. If it is missing, a request is
        // made and IMEI stays null for this creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                this.requestPermissions(permissions, PERMISSIONS_REQUEST_READ_PHONE_STATE);
            } else {
                try {
                    // From API 30 the code uses the secure ANDROID_ID setting instead of the
                    // telephony identifier.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    {
                        IMEI = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID);
                    }
                    else
                    {
                    //    Below Android 11 (API 30)
                        IMEI=getDeviceImei();
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            // Before API 23 the permission is granted at install time, so the device id is read
            // directly.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            IMEI = tm.getDeviceId();
        }
        Log.d("mobile", "onCreate: "+ipAddres);
        Log.d("mobile1", "onCreate: "+deviceName);
        Log.d("mobile2", "onCreate: "+IMEI);
        db = new DataBaseHandler(getApplicationContext());
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user_name = userName.getText().toString();
                pass_word = password.getText().toString();
                // Connectivity decides the path: online goes through the server, offline goes
                // through the locally stored user table.
                Boolean internetFlag=Drawer.isInternetOn(getApplicationContext(),LoginActivity.this);
                // Empty fields stop the attempt, and the error is shown both as a toast and on the
                // field.
                if (user_name.length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_not_blank_msg), Toast.LENGTH_LONG).show();
                    userName.setError(getResources().getString(R.string.username_not_blank_msg));
                } else if (pass_word.length() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pswd_not_blank_msg), Toast.LENGTH_LONG).show();
                    password.setError(getResources().getString(R.string.pswd_not_blank_msg));

                } else if(internetFlag) {
                    try {
                        // Starts the online chain; the "validate" tag sends PostData to the token
                        // endpoint, not the login endpoint.
                        new ValidatAppTask().execute("validate",IMEI);
                    } catch (Exception e) {

                    }
                }
                else
                {
                    // Offline check: the password is hashed with MD5, the same way ExecuteTask
                    // stores it in addUserDetails, so only users who once logged in online on this
                    // device can pass.
                    sqLiteDatabase=db.getReadableDb();
                    String enCryptUserid=db.checkuserExist(user_name,Encrypt.convert_Md5(pass_word),sqLiteDatabase);
                    db.closeDb(sqLiteDatabase);
                    if(enCryptUserid!=null && enCryptUserid!="") {
                        // Stores the encrypted user id under "userId", the same key the online
                        // path writes, so the home screen reads one value whichever path was used.
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("userId", enCryptUserid);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ofline_check_user_pswd_msg), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation; "yes" calls finishAffinity, which finishes this activity
                // and those below it in the task.
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle(getResources().getString(R.string.close_app_msg));
            builder.setMessage(getResources().getString(R.string.yes_to_exit_msg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishAffinity();
                }
            }).setNegativeButton(getResources().getString(R.string.no_msg), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
           AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Runs on every creation, including the restart done by setLocale.
        new FetchAppVersionFromGooglePlayStore().execute();
    }

    /**
     * After READ_PHONE_STATE is granted, calls getDeviceImei. The value it returns is not assigned
     * to IMEI; PostData reads the identifier itself when it runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    getDeviceImei();
                } catch (Exception e) {
                }
            }
        }
    }
        /**
         * Returns a device identifier from the telephony service. With permission granted, a
         * non-empty device id is replaced by getImei from API 26. A null or empty device id falls
         * back to Build.SERIAL.
         */
        private String getDeviceImei() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ) {
            return mTelephonyManager.getDeviceId();
        }
        String deviceUniqueIdentifier = mTelephonyManager.getDeviceId();
        if (deviceUniqueIdentifier != null && !deviceUniqueIdentifier.isEmpty()) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceUniqueIdentifier = mTelephonyManager.getImei();
                }
        }
        else
        {
            deviceUniqueIdentifier = Build.SERIAL;
        }
        Log.d("msg", "DeviceImei " + deviceUniqueIdentifier);
        return deviceUniqueIdentifier;
    }

    /**
     * First step of online login: posts the stored device identifier and branches on the plain
     * status code in the JSON reply.
     */
    class ValidatAppTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // values[0] is "validate", so PostData sends only the "imeino" field to the token
            // endpoint.
            return PostData(strings);
        }

        /**
         * Shows a non-cancelable spinner before the request, skipping show() if the activity is
         * finishing.
         */
        @Override
        protected void onPreExecute() {
            try {
                progress = new ProgressDialog(LoginActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.login_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                if (!isFinishing()) {
                    progress.show();
                }
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Parses the reply as PlanunitEntity. "01" continues to ExecuteTask with the spinner still
         * open. "00" dismisses the spinner and shows the server's message. "05" opens
         * mobileLoginActivity with the typed credentials. Any other status, an empty reply or a
         * parse failure shows a generic error.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                PlanunitEntity planunitEntity;
                Gson gson = new Gson();
                if (s != "" && s != null) {
                    planunitEntity = gson.fromJson(s, PlanunitEntity.class);
                    if(planunitEntity.getStatus()!=null && planunitEntity.getStatus().equals("01"))
                    {
                        // enKey is expected as "modulus-exponent" in decimal. A missing part
                        // throws and ends in the catch block below.
                        String[] modulusAndExponent = planunitEntity.getEnKey().split("-");
                        BigInteger modulus = new BigInteger(modulusAndExponent[0]);
                        BigInteger exponent = new BigInteger(modulusAndExponent[1]);
                        // Builds a Key from the received modulus and exponent before ExecuteTask
                        // runs RSAGenerator.encrypt on the credentials.
                        new Key(modulus, exponent);
                        // The decryption key is the first ten digits of the modulus. For example,
                        // modulus 98765432101234567 gives "9876543210". A modulus with fewer than
                        // ten digits makes substring throw, which leads to the catch block.
                        decryptKey = String.valueOf(modulus).substring(0,10);
                        ExecuteTask executeTask = new ExecuteTask();
                        // Arguments are positional: PostData reads username, password, IP address
                        // and device description from indexes 1 to 4.
                        executeTask.execute("login",user_name,pass_word,ipAddres,deviceName);
                    }
                    else if(planunitEntity.getStatus()!=null && planunitEntity.getStatus().equals("00"))
                    {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), planunitEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    else if(planunitEntity.getStatus()!=null && planunitEntity.getStatus().equals("05"))
                    {
                        progress.dismiss();
                        // Passes the typed credentials on to mobileLoginActivity.
                        Intent intent = new Intent(getApplicationContext(), mobileLoginActivity.class);
                        intent.putExtra("user_name",user_name);
                        intent.putExtra("pass_word",pass_word);
                        startActivity(intent);
                    }
                    else
                    {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Json parsing error: " + getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on a background thread for both tasks. It refreshes the stored device identifier,
     * builds a form POST for the login or token endpoint, and returns the raw response text. On
     * any exception it returns "", which both onPostExecute methods treat as an error.
     */
    public String PostData(String values[]) {
        String line = "";
        try {
            HttpClient httpClient= NetUtil.getClient();
            HttpPost httpPost=null;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The identifier source matches onCreate: ANDROID_ID from API 30,
                    // getDeviceImei below it. A failure leaves imei unchanged.
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }else
                {
                    imei=getDeviceImei();
                }
            }
                catch (Exception ex)
                {

                }

            SharedPreferences imeiSharedPref=getApplicationContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor imeiEditor = imeiSharedPref.edit();
            // A usable value overwrites the encrypted "ImeiNo". An empty, null or "unknown" value
            // is written only when nothing is stored yet, so an earlier good value is never
            // replaced by a bad one.
            if(imei!=null && !imei.isEmpty() && !imei.equals("unknown"))
            {
                imeiEditor.putString("ImeiNo", Encrypt.encrypt(getResources().getString(R.string.encryptKey), imei));
                imeiEditor.commit();
            }else{
                if(imeiSharedPref.getString("ImeiNo","").equals("")) {
                    imeiEditor.putString("ImeiNo", Encrypt.encrypt(getResources().getString(R.string.encryptKey), imei));
                    imeiEditor.commit();
                }
            }
            // Reads the value back from preferences, so the request sends the encrypted stored
            // identifier, not the raw one read above.
            String getIMEI=imeiSharedPref.getString("ImeiNo","");
            // The login branch is chosen when values[0] is the "login" literal that ExecuteTask
            // passes. Any other tag, such as "validate", goes to the token endpoint.
            if (values[0] == "login") {
                httpPost = new HttpPost("https://egramswaraj.gov.in/webservice/getmobileaseuser");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Each credential is trimmed and RSA-encrypted; the identifier is already
                // encrypted with the app key and is sent as it is.
                nameValuePairs.add(new BasicNameValuePair("username", RSAGenerator.encrypt((values[1].trim())).toString()));
                nameValuePairs.add(new BasicNameValuePair("password", RSAGenerator.encrypt((values[2].trim())).toString()));
                nameValuePairs.add(new BasicNameValuePair("imeino", getIMEI));
                nameValuePairs.add(new BasicNameValuePair("ipaddress", RSAGenerator.encrypt((values[3].trim())).toString()));
                nameValuePairs.add(new BasicNameValuePair("devicedesc", RSAGenerator.encrypt((values[4].trim())).toString()));
                Log.d("loh", "msg" + nameValuePairs);
                 httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } else {
                httpPost = new HttpPost("https://egramswaraj.gov.in/webservice/getToken");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("imeino", getIMEI));
               httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            }
            HttpResponse response = httpClient.execute(httpPost);
            response.getEntity();
            line=readResponse(getApplicationContext(), response);

            Log.d("test12312312", "msg" + line);
        } catch (Exception e) {
            // Toasts need the main thread, so the error message is posted there from this
            // background method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return line;
    }

    /**
     * Joins the pairs into a URL-encoded query string. For example, ("a","x y") and ("b","1") give
     * "a=x+y&b=1". An empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }


    /**
     * Second step of online login. It posts the encrypted credentials and decrypts the status and
     * message with decryptKey. On success it saves the user, their plan units and the keys, then
     * opens the home screen.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            String Data = null;
            try {
                Data=PostData(strings);
                // Waits five seconds after the POST before returning, so the result reaches
                // onPostExecute at least that long after the request.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
            return Data;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                PlanunitEntity planunitEntity;
                String status;
                String message;
                Gson gson = new Gson();
                Log.d("json", "msh" + gson);
                // Any non-empty reply closes the spinner that ValidatAppTask opened.
                if (s != "" && s != null) {
                    progress.dismiss();
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                    SharedPreferences decryptKeySharePref = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
                    String keyPref= decryptKeySharePref.getString("decryptKey", "");
                    planunitEntity = gson.fromJson(s, PlanunitEntity.class);
                    // Saves decryptKey under "decryptKey" in the "key" preferences when it differs
                    // from the saved one. This happens before decryption, so the new key is kept
                    // even if the reply then fails.
                    if(decryptKey !=null && !decryptKey.equals(keyPref))
                    {
                        SharedPreferences.Editor editor = decryptKeySharePref.edit();
                        editor.putString("decryptKey", decryptKey);
                        editor.commit();
                    }

                    // Status and message arrive encrypted, unlike the plain status handled in
                    // ValidatAppTask.
                    status =Encrypt.decrypt(decryptKey,planunitEntity.getStatus());
                    message = Encrypt.decrypt(decryptKey,planunitEntity.getMsg());
                    // Success needs both the decrypted status "01" and the message "Success"; the
                    // plan unit list is read here too, so a missing list throws into the catch
                    // block.
                    if (planunitEntity.getStatus() != null && status.equals("01") && message.equals("Success") && planunitEntity.getmPlanUnits().size() >= 0) {
                        sqLiteDatabase=db.getReadableDb();
                        String userId=Encrypt.decrypt(decryptKey,planunitEntity.getUserId().toString());
                        // The user id is stored encrypted with the app key. An existing entry for
                        // it is deleted before the fresh details and plan units are added below.
                        Boolean userIdFlag=db.checkuserIdExist(Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId),sqLiteDatabase);
                        if(userIdFlag)
                        {
                            db.deleteUserTable(Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId), sqLiteDatabase);
                        }
                        db.closeDb(sqLiteDatabase);
                        // Adding rows needs the writable database, so the read handle is closed
                        // first.
                        sqLiteDatabase=db.getWritableDatabase();
                        // Saves the MD5 of the password, which the offline branch in onCreate
                        // compares against.
                        db.addUserDetails(new UserEntity(user_name, Encrypt.convert_Md5(pass_word), Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId)),sqLiteDatabase);
                        db.addPlanunit(planunitEntity.getmPlanUnits(), Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId),sqLiteDatabase);
                        db.closeDb(sqLiteDatabase);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("userId", Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId));
                        editor.commit();
                        SharedPreferences.Editor keyEditor = decryptKeySharePref.edit();
                        keyEditor.putString("decryptKey", decryptKey);
                        keyEditor.commit();
                        Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
                        startActivity(intent);
                        // Clears the key after use; the next login attempt derives it again in
                        // ValidatAppTask.
                        decryptKey=null;
                    } else if(status.equals("00")) {

                        // A decrypted status of "00" shows the incorrect-credentials message. Any
                        // other status leaves the screen without a message.
                        decryptKey=null;
                        Log.d("status", "msg" + status);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_pswd_incorrect_msg), Toast.LENGTH_LONG).show();

                    }
                }
                else {
                   // An empty reply, which PostData returns on any network failure, ends here.
                   progress.dismiss();
                   decryptKey=null;
                   Toast.makeText(getApplicationContext(), "Device is not able to get ip address so please cancel and login again.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                decryptKey=null;
                progress.dismiss();

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the whole response body, joining lines with no separators between them. If reading
     * fails, it posts an error toast to the main looper and returns "", because the text is only
     * assigned after the loop finishes.
     */
    public static String readResponse(Context context, HttpResponse res) {
        InputStream is = null;
        String return_text = "";
        try {

            is = res.getEntity().getContent();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            StringBuffer sb = new StringBuffer();
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
            return_text = sb.toString();

        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return return_text;
    }
    /**
     * Shows a non-cancelable update prompt. Its button starts one ExecuteSyncTask per pending work
     * row, or opens the store listing directly when there are no pending rows.
     */
    public void showUpdateDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("A new update is available");
        alert.setMessage("Click the button below to sync any saved data and update your app.");
        alert.setCancelable(false);
        alert.setPositiveButton("Sync and Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Context applicationContext = getApplicationContext();
                DataBaseHandler db = new DataBaseHandler(applicationContext);
                sqLiteDatabase=db.getReadableDb();
                List<SaveWorkDetailsEntity> saveWorkDetailsEntityList = db.getAllWorkDataToUpload(sqLiteDatabase);
                db.closeDb(sqLiteDatabase);
                // size is the number of pending rows and counter the number of upload tasks
                // started; dialogSuccessBox shows both.
                size=saveWorkDetailsEntityList.size();
                if (saveWorkDetailsEntityList.size() > 0) {
                    counter=0;
                    for (SaveWorkDetailsEntity syncRow : saveWorkDetailsEntityList) {
                        // Connectivity is checked for each row. Rows skipped while offline show a
                        // toast and are not counted.
                        Boolean internetFlag = Drawer.isInternetOn(getApplicationContext(),LoginActivity.this);
                        if (internetFlag) {
                        Integer id = syncRow.getTableID();
                        new ExecuteSyncTask(id).execute(syncRow);//sync data on server
                        counter=counter+1;
                        } else {
                        Toast.makeText(getApplicationContext(), R.string.mobile_data_on_msg, Toast.LENGTH_SHORT).show();
                        }
                        }
                } else {
                    // With nothing to sync, the market listing opens at once.
                    dbFlag = true;
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=nic.mactionsoft_live")));
                    }
                dialog.dismiss();
            }
        });
        updateDialog = alert.show();
    }
    /**
     * Shared by showUpdateDialog and dialogSuccessBox; written on the main thread only.
     */
    private int size;
    private int counter;
    /**
     * Inflates the language menu used by onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu ; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_page, menu);
        return true;
    }

    /**
     * Language items switch the locale and restart the screen; the home item shows the logo
     * dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.english:
                // User chose the English
                setLocale("en");
                return true;
            case R.id.hindi:
                setLocale("hi");
                return true;
            case R.id.telugu:
                setLocale("te");
                return true;
            case R.id.marathi:
                setLocale("mr");
                return true;
            case android.R.id.home:
                imageShowDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the resources' locale and then restarts this activity, because strings already shown
     * are not reloaded by the configuration change alone.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);//resetting locale.
        Intent refresh = new Intent(this, LoginActivity.class);
        startActivity(refresh);
        finish();
    }

    /**
     * Last parsed sync reply, overwritten by each ExecuteSyncTask.
     */
    private MassetCustomEntity massetCustomEntity;

    /**
     * Downloads the store page with Jsoup and takes the version text next to "Current Version". A
     * newer version than 1.14 opens showUpdateDialog.
     */
    class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {
        String url = "https://play.google.com/store/apps/details?id=nic.mactionsoft_live&hl=en";
        String newVersion = "";
        @Override
        protected String doInBackground(String... strings) {
            try {
                Document doc = Jsoup
                        .connect(url)
                        .timeout(30000)
                        .userAgent(
                                "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get();
                if (doc != null) {
                    // For each element whose own text contains "Current Version", the loop keeps
                    // the text of its last sibling. The result is the last sibling of the last
                    // match, or "" if there is no match.
                    for (Element ele1 : doc.getElementsContainingOwnText("Current Version")) {
                        if(ele1.siblingElements()!=null) {
                            Iterator<Element> sub = ele1.siblingElements().iterator();
                            while (sub.hasNext()) {
                                newVersion = sub.next().text();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failed download returns "", which onPostExecute ignores.
                return "";
            }
            return newVersion;
        }


        @Override
        protected void onPostExecute(String onlineVersion) {
            newVersion = onlineVersion;
            if (newVersion != null && newVersion != "") {
                try {
                    // Compares the two values as floats: "1.2" becomes 1.2, which is greater than
                    // 1.14, so the dialog shows. A value such as "1.14.1" throws
                    // NumberFormatException and is ignored.
                    if (Float.parseFloat(newVersion) > Float.parseFloat("1.14")) {
                        newVersion = onlineVersion;
                        oldVersion = "1.14";
                        showUpdateDialog();
                    }
                } catch (NumberFormatException e) {
                }
                Log.d("new Version", newVersion);
                Log.d("old Version", "1.14");
            }
        }
    }

    /**
     * Reports how many upload tasks were started out of the pending total. On OK it runs the
     * database handler's onUpgrade from 3 to 4 and opens the store listing.
     */
    public void dialogSuccessBox() {
        AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.data_sync_success_msg));
        String msg=getResources().getString(R.string.totl_rcrd_sync_msg)+counter;
        String msgg=getResources().getString(R.string.totl_rcrd_avlb_msg)+size;
        alert.setMessage(msg+"\n"+msgg);
        alert.setPositiveButton(getResources().getString(R.string.ok_msg), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sqLiteDatabase=db.getWritableDatabase();
                db.onUpgrade(sqLiteDatabase, 3, 4);
                db.closeDb(sqLiteDatabase);
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=nic.mactionsoft_live")));
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Builds and sends one saved work row as a form POST, field by field. Most values are
     * RSA-encrypted; the geotag and times use the app key; the image is Base64. Returns the
     * response text, or "" on any exception.
     */
    public static String PostData(Context context, SaveWorkDetailsEntity logoutSendData)
    {
        String result = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
            // Sends the encrypted user id that the login paths saved under "userId".
            String decryptId=sharedPreferences.getString("userId","");
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost("https://egramswaraj.gov.in/webservice/saveworkprogress");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userId", RSAGenerator.encrypt((decryptId)).toString()));
            nameValuePairs.add(new BasicNameValuePair("wrkcode", RSAGenerator.encrypt(String.valueOf(logoutSendData.getWorkCode())).toString()));
            nameValuePairs.add(new BasicNameValuePair("physclprgrssastcd", RSAGenerator.encrypt(String.valueOf(logoutSendData.getLocationCode())).toString()));
            nameValuePairs.add(new BasicNameValuePair("stagecode", RSAGenerator.encrypt(String.valueOf(logoutSendData.getStageCode())).toString()));
            nameValuePairs.add(new BasicNameValuePair("image", EncodeDecodeImage.encodeToBase64(logoutSendData.getImage())));
            nameValuePairs.add(new BasicNameValuePair("mul_geotag",
                    Encrypt.encrypt(context.getResources().getString(R.string.encryptKey), logoutSendData.getMulGgeotag())));
            if(logoutSendData.getIpAddress().equals("0.0.0.0")){
                nameValuePairs.add(new BasicNameValuePair("ipaddress", RSAGenerator.encrypt(ipAddres).toString()));
            }else{
                nameValuePairs.add(new BasicNameValuePair("ipaddress", RSAGenerator.encrypt(logoutSendData.getIpAddress()).toString()));
            }
            nameValuePairs.add(new BasicNameValuePair("imeino", logoutSendData.getImeiNumber()));
            // A null or empty remark is sent as an encrypted single space, so the field is always
            // present.
            if(logoutSendData.getRemark()!=null && !logoutSendData.getRemark().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("remark", RSAGenerator.encrypt((logoutSendData.getRemark())).toString()));
            }else{
                nameValuePairs.add(new BasicNameValuePair("remark", RSAGenerator.encrypt(" ").toString()));
            }
            nameValuePairs.add(new BasicNameValuePair("photolongitude", RSAGenerator.encrypt(Double.toString(logoutSendData.getPhotoLongitude())).toString()));
            nameValuePairs.add(new BasicNameValuePair("photolatitude",  RSAGenerator.encrypt(Double.toString(logoutSendData.getPhotoLatitude())).toString()));
            nameValuePairs.add(new BasicNameValuePair("photoaccuracy",RSAGenerator.encrypt(Double.toString(logoutSendData.getPhotoAccuracy())).toString()));
            nameValuePairs.add(new BasicNameValuePair("capturetime", Encrypt.encrypt(context.getResources().getString(R.string.encryptKey), logoutSendData.getCaptureTime())));
            nameValuePairs.add(new BasicNameValuePair("uploadorsynctime", Encrypt.encrypt(context.getResources().getString(R.string.encryptKey), logoutSendData.getUploadOrSyncTime())));
            nameValuePairs.add(new BasicNameValuePair("devicedesc",RSAGenerator.encrypt(deviceName).toString()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // 3. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);
            httpResponse.getEntity();
            // 4. convert response to string
            result=readResponse(context, httpResponse);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Uploads one pending row. On a "Success" reply it deletes that row from
     * "workdetailssavetable". Once no rows remain to sync, it shows the success dialog.
     */
    class ExecuteSyncTask extends AsyncTask<SaveWorkDetailsEntity, Integer, String> {
        private Integer rowId;

        /**
         * rowId is the row's table id, used after a successful upload to delete that row.
         */
        public ExecuteSyncTask(Integer id) {
            rowId = id;
        }

        @Override
        protected String doInBackground(SaveWorkDetailsEntity... saveWorkDetailsEntities) {
            String Data = null;
            try {
                Data = PostData(getApplicationContext(), saveWorkDetailsEntities[0]);
                // Pauses two seconds after each upload before the result is handled.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                dbFlag = false;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
            return Data;
        }

        @Override
        protected void onPreExecute() {

            }

        @Override
        protected void onPostExecute(String s) {
            try {
                Gson gson = new Gson();
                // A null or unparsable reply leaves massetCustomEntity null, so nothing is
                // deleted. A parse exception shows the database error toast.
                massetCustomEntity = gson.fromJson(s, MassetCustomEntity.class);
                if (massetCustomEntity != null && massetCustomEntity.getMessage().equalsIgnoreCase("Success")) {
                    DataBaseHandler db = new DataBaseHandler(getApplicationContext());
                    sqLiteDatabase=db.getReadableDb();
                    // A row id of 0 is never deleted, so that row stays pending.
                    if (rowId != 0) {
                        db.deleteRow(rowId, "workdetailssavetable", sqLiteDatabase);
                    }
                    // Checked after the delete, so the task that removes the last pending row is
                    // the one that opens dialogSuccessBox.
                    if (!db.checkWorkExistForSync(sqLiteDatabase)) {
                        dbFlag = true;
                        dialogSuccessBox();
                    }
                    db.closeDb(sqLiteDatabase);
                }
            } catch (Exception e) {
                dbFlag = false;
                Toast.makeText(getApplicationContext(), "error: in saving data in database " + getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Shows the logo drawable in a title-less dialog with a transparent background, loaded through
     * an android.resource URI built from the package name.
     */
    public void imageShowDialog() {
        final Dialog dialog = new Dialog(LoginActivity.this);
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(d);
        Uri path = Uri.parse("android.resource://" + getPackageName() + "/drawable/mactionsoft_logo");
        ImageView img = new ImageView(LoginActivity.this);
        img.setImageURI(path);
        dialog.addContentView(img, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
