/*
 * Runs a three-step mobile-number login: a validate request trades the mobile number, user name
 * and password for a user id and an RSA key. A login request then sends RSA-encrypted credentials
 * and stores the returned user and plan units in SQLite. A getOtp request then fetches a code that
 * must be typed in before HomePageActivity opens. Each step is an AsyncTask whose onPostExecute
 * starts the next one only on a success status, so ValidatAppTask, ExecuteTask and sendOTP run in
 * that order. All three share PostData for the network call, the progress dialog field, and the
 * Imei, decryptKey and otp fields that one step fills for the next.
 */
package nic.mactionsoft_live.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import nic.mactionsoft_live.R;
import nic.mactionsoft_live.dbconnection.DataBaseHandler;
import nic.mactionsoft_live.entities.PlanunitEntity;
import nic.mactionsoft_live.entities.UserEntity;
import nic.mactionsoft_live.utility.Encrypt;
import nic.mactionsoft_live.utility.Key;
import nic.mactionsoft_live.utility.NetUtil;
import nic.mactionsoft_live.utility.RSAGenerator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class mobileLoginActivity extends AppCompatActivity {
    Button btnGenerateOtp,btnLogin;
    EditText otpEditText,mobileNumEditText;
    DataBaseHandler db;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Imei is filled from the user id of the validate response and is written to preferences by
     * every PostData call; decryptKey is the first ten digits of the key modulus, set by
     * ValidatAppTask and cleared by ExecuteTask once the login response is handled; otp holds the
     * code from sendOTP and stays null until that request succeeds.
     */
    private String Imei,deviceName,user_name,pass_word,otp,decryptKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        btnGenerateOtp=findViewById(R.id.mobOtpId);
        btnLogin=findViewById(R.id.mobLoginId);
        otpEditText=findViewById(R.id.otpTextId);
        mobileNumEditText=findViewById(R.id.mobileNumId);

        db= new DataBaseHandler(getApplicationContext());

        // Device description sent with the login request: manufacturer, model, release string and
        // the name of the VERSION_CODES field found at index SDK_INT of the reflected field array.
        deviceName=(Build.MANUFACTURER+ " "+ Build.MODEL+" "+Build.VERSION.RELEASE + " "
                + Build.VERSION_CODES.class.getFields()[android.os.Build.VERSION.SDK_INT].getName());
        // Credentials come from the starting intent and are forwarded to every request; a null
        // value makes the trim in PostData throw, which ends in the generic error toast.
        Intent i = getIntent();
        user_name=i.getStringExtra("user_name");
        pass_word=i.getStringExtra("pass_word");

        btnGenerateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts any text of ten or more characters, e.g. "9876543210" passes and "98765"
                // shows the toast; digits are not checked and there is no upper limit.
                if(!mobileNumEditText.getText().toString().isEmpty() && !(mobileNumEditText.getText().toString().length()<10))
                {
                    otpEditText.setVisibility(View.VISIBLE);
                    // Starts the chain with the validate action, which PostData sends to its
                    // fall-through branch; the later steps are started from each task's
                    // onPostExecute.
                    new ValidatAppTask().execute("validate", mobileNumEditText.getText().toString(),user_name,pass_word);
                }
                else{
                    Toast.makeText(getApplicationContext(), "please Enter mobile number", Toast.LENGTH_LONG).show();
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // otp is null until sendOTP succeeds, so before that the comparison fails and the
                // wrong-OTP toast shows.
                if(otpEditText.getText().toString().equals(otp))
                {
                    Intent i = new Intent(getApplicationContext(), HomePageActivity.class);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Otp is wrong! Please try again.", Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * First step: posts the mobile number and credentials and, on status "01", keeps the returned
     * user id and key and starts ExecuteTask while its progress dialog is still showing.
     */
    class ValidatAppTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            try {
                // The dialog goes into the shared progress field, which ExecuteTask later
                // dismisses because it creates no dialog of its own.
                progress = new ProgressDialog(mobileLoginActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.login_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), R.string.some_error_occured_msg, Toast.LENGTH_LONG).show();
            }
        }

        protected String doInBackground(String... params) {
            return PostData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Gson gson = new Gson();
                // The empty string PostData returns when the request throws goes to the generic
                // error toast in the else branch.
                if (result != "" && result != null) {
                    PlanunitEntity planunitEntity = gson.fromJson(result, PlanunitEntity.class);
                    if (planunitEntity.getStatus() != null && planunitEntity.getStatus().equals("01")) {
                        Imei = planunitEntity.getUserId();

                        // enKey holds the modulus and exponent as decimal text joined by a hyphen,
                        // e.g. "9876543210123-65537" gives modulus 9876543210123 and exponent
                        // 65537; a missing part or non-numeric text throws and ends in the catch
                        // below.
                        String[] modulusAndExponent = planunitEntity.getEnKey().split("-");
                        BigInteger modulus = new BigInteger(modulusAndExponent[0]);
                        BigInteger exponent = new BigInteger(modulusAndExponent[1]);
                        new Key(modulus, exponent);
                        // The session key for decrypting the login response is the first ten
                        // digits of the modulus, "9876543210" in the example above; a modulus
                        // shorter than ten digits makes substring throw.
                        decryptKey = String.valueOf(modulus).substring(0, 10);

                        // The address comes from LoginActivity.ipAddres; the dialog is left open
                        // here for ExecuteTask to dismiss.
                        new ExecuteTask().execute("login", user_name, pass_word, LoginActivity.ipAddres, deviceName);
                    } else if (planunitEntity.getStatus() != null && planunitEntity.getStatus().equals("00")) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), planunitEntity.getMsg(), Toast.LENGTH_LONG).show();

                    } else if (planunitEntity.getStatus() != null && planunitEntity.getStatus().equals("05")) {
                        progress.dismiss();
                        // Status "05" reopens this screen without the user_name and pass_word
                        // extras.
                        Intent i = new Intent(getApplicationContext(), mobileLoginActivity.class);
                        startActivity(i);
                    } else {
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
     * Last step: posts the mobile number to the getOtp branch and, on status "01", takes the code
     * from the response and swaps the generate button for the login button.
     */
    class sendOTP extends AsyncTask<String,Integer,String> {


        protected void onPreExecute() {
            try {
                progress = new ProgressDialog(mobileLoginActivity.this, R.style.MyAlertDialogStyle);
                progress.setMessage(getResources().getString(R.string.login_msg));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.show();
                progress.onStart();
            } catch (Exception e) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), R.string.some_error_occured_msg, Toast.LENGTH_LONG).show();
            }
        }

        protected String doInBackground(String... params) {
            return PostData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                Gson gson = new Gson();
                if(result!="" && result!=null )
                {
                    PlanunitEntity planunitEntity = gson.fromJson(result, PlanunitEntity.class);

                    if (planunitEntity.getStatus()!=null && planunitEntity.getStatus().equals("01"))
                    {
                        // The code arrives in the user id field of the response; the login button
                        // compares the typed text against it.
                        otp=planunitEntity.getUserId();
                        btnGenerateOtp.setVisibility(View.GONE);
                        btnLogin.setVisibility(View.VISIBLE);
                        progress.dismiss();
                    }
                    else if(planunitEntity.getStatus()!=null && planunitEntity.getStatus().equals("00") )
                    {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), planunitEntity.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.some_error_occured_msg) , Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                progress.dismiss();
                Toast.makeText(getApplicationContext(),"Json parsing error: "+getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();

            }
        }
    }
    /**
     * Middle step: sends the RSA-encrypted login, decrypts status and message with decryptKey,
     * replaces this user's local rows with the returned user and plan units, persists the
     * encrypted user id and decryptKey, then starts sendOTP.
     */
    class ExecuteTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String msg=null;
            try {
                msg=PostData(params);
                // Holds the background thread for five seconds after the response arrives, so the
                // dialog stays up that long before onPostExecute runs.
                Thread.sleep(5000);

            }
            catch (InterruptedException e)
            {

                Toast.makeText(getApplicationContext(),getResources().getString(R.string.some_error_occured_msg) , Toast.LENGTH_LONG).show();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String result)
        {

            try
            {
                Gson gson = new Gson();
                if (result != "" && result != null) {
                    // Dismisses the dialog left open by ValidatAppTask; sendOTP later opens its
                    // own.
                    progress.dismiss();
                    SharedPreferences settings = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
                    SharedPreferences sett = getApplicationContext().getSharedPreferences("key", MODE_PRIVATE);
                    String key = sett.getString("decryptKey", "");

                    PlanunitEntity planunitEntity = gson.fromJson(result, PlanunitEntity.class);
                    // Keeps the "key" preference in step with the current session key, writing
                    // only when it differs from the stored one.
                    if (decryptKey != null && !decryptKey.equals(key)) {
                        SharedPreferences.Editor editor = sett.edit();
                        editor.putString("decryptKey", decryptKey);
                        editor.commit();
                    }

                    // Status and message come back encrypted with the session key, so both are
                    // decrypted before the checks; the login counts as successful only when status
                    // is "01" and the message is exactly "Success".
                    String status = Encrypt.decrypt(decryptKey, planunitEntity.getStatus());
                    String msg = Encrypt.decrypt(decryptKey, planunitEntity.getMsg());
                    if (planunitEntity.getStatus() != null && status.equals("01") && msg.equals("Success"))

                    {

                        if (planunitEntity.getmPlanUnits().size() >= 0) {
                            sqLiteDatabase = db.getReadableDb();
                            // The user id is decrypted with the session key and then re-encrypted
                            // with the encryptKey resource, the form used for the database and
                            // preference entries below.
                            String userId = Encrypt.decrypt(decryptKey, planunitEntity.getUserId().toString()); //decrypt user id from response
                            Boolean userIdExist = db.checkuserIdExist(Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId), sqLiteDatabase);
                            if (userIdExist) //remove stored data of this user before saving the new data
                            {
                                db.deleteUserTable(Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId), sqLiteDatabase);
                            }
                            // The readable handle is closed before a writable one is opened for
                            // the inserts.
                            db.closeDb(sqLiteDatabase);

                            sqLiteDatabase = db.getWritableDatabase();

                            // The password is stored through Encrypt.convert_Md5 and the user id
                            // in its resource-key encrypted form.
                            db.addUserDetails(new UserEntity(user_name, Encrypt.convert_Md5(pass_word), Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId)), sqLiteDatabase);
                            db.addPlanunit(planunitEntity.getmPlanUnits(), Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId), sqLiteDatabase);
                            db.closeDb(sqLiteDatabase);

                            SharedPreferences.Editor editor1 = settings.edit();
                            editor1.putString("userId", Encrypt.encrypt(getResources().getString(R.string.encryptKey), userId));
                            editor1.commit();

                            SharedPreferences.Editor editor = sett.edit();
                            editor.putString("decryptKey", decryptKey);
                            editor.commit();

                           new sendOTP().execute("getOtp", mobileNumEditText.getText().toString(),user_name,pass_word);
                            // The next validate call sets the session key again; the copy saved in
                            // preferences stays.
                            decryptKey = null;

                        }
                    } else if (status.equals("00")) {
                        // Status "00" shows the incorrect credentials message; any other decrypted
                        // status falls through with no message.
                        decryptKey = null;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.username_pswd_incorrect_msg), Toast.LENGTH_LONG).show();

                    }

                }
                else
                {
                    progress.dismiss();
                    decryptKey=null;
                    Toast.makeText(getApplicationContext(), "Device is not able to get ip address so please cancel and login again.", Toast.LENGTH_LONG).show();
                }
            }
            catch(Exception e)
            {
                // Any decrypt, parse or database exception ends here, clearing the session key and
                // the dialog.
                decryptKey = null;
                progress.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Shared by all three tasks: ValidatAppTask and sendOTP create a new dialog into it,
     * ExecuteTask only dismisses the one already there.
     */
    private ProgressDialog progress;
    /**
     * Runs on each task's background thread: picks the endpoint from param[0] ("login", "getOtp",
     * or anything else for the token request), posts a URL-encoded form and returns the whole
     * response body, or an empty string if anything throws.
     */
    public String PostData(String[] param)
    {
        String msg="";
        try
        {
            HttpClient httpclient = NetUtil.getClient();

            SharedPreferences settings = getApplicationContext().getSharedPreferences("userdetails", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings.edit();
            // Encrypts Imei with the resource key and stores it on every call, then reads it back
            // for the login form; before the validate response arrives Imei is still null.
            editor1.putString("ImeiNo", Encrypt.encrypt(getResources().getString(R.string.encryptKey), Imei));
            editor1.commit();
            String encryptIMEI = settings.getString("ImeiNo", "");

            HttpPost httppost=null;
            if(param[0] == "login")
            {
                httppost = new HttpPost("https://egov-service.example/webservice/getmobileaseuser");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
                // Params are action, user name, password, IP address and device description; each
                // is RSA-encrypted through RSAGenerator, while the IMEI uses the resource-key form
                // from above.
                nameValuePair.add(new BasicNameValuePair("username", RSAGenerator.encrypt(param[1].trim()).toString()));
                nameValuePair.add(new BasicNameValuePair("password", RSAGenerator.encrypt(param[2].trim()).toString()));
                nameValuePair.add(new BasicNameValuePair("imeino", encryptIMEI));
                nameValuePair.add(new BasicNameValuePair("ipaddress", RSAGenerator.encrypt(param[3].trim()).toString()));
                nameValuePair.add(new BasicNameValuePair("devicedesc", RSAGenerator.encrypt(param[4].trim()).toString()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            }
            else if(param[0] == "getOtp")
            {
                httppost = new HttpPost("https://egov-service.example/webservice/getOtp");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
                // The OTP request sends the mobile number as plain form text.
                nameValuePair.add(new BasicNameValuePair("mobNumber",param[1].trim()));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            }
            else
            {
                httppost = new HttpPost("https://egov-service.example/webservice/getTokenUsingMobNum");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
                // Default branch, used by the validate action: mobile number, user name and
                // password, each encrypted with the encryptKey resource.
                nameValuePair.add(new BasicNameValuePair("mobnum", Encrypt.encrypt(getResources().getString(R.string.encryptKey),param[1].trim())));
                nameValuePair.add(new BasicNameValuePair("username", Encrypt.encrypt(getResources().getString(R.string.encryptKey),param[2].trim())));
                nameValuePair.add(new BasicNameValuePair("password", Encrypt.encrypt(getResources().getString(R.string.encryptKey),param[3].trim())));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            }

            HttpResponse response = httpclient.execute(httppost);
            response.getEntity();
            msg = readResponse(response);
        }
        catch (Exception e)
        {
            // The toast is posted to the main looper because this code runs on a background
            // thread; msg stays empty so callers take their failure branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return msg;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so "{\"a\":\n1}" becomes
     * "{\"a\":1}"; a read error gives an empty string, since return_text is set only after the
     * loop ends.
     */
    public String readResponse(HttpResponse res) {
        InputStream is = null;
        String return_text = "";
        try {
            is = res.getEntity().getContent();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
            return_text = sb.toString();
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_error_occured_msg), Toast.LENGTH_LONG).show();
                }
            });
        }
        return return_text;
    }
    @Override
    public void onBackPressed() {
        //go back to the login screen in a new task
        Intent myIntent = new Intent(getApplicationContext(), LoginActivity.class);
        // Does not call super, so this activity is not finished; the login screen is started in a
        // new task with the home category.
        myIntent.addCategory( Intent.CATEGORY_HOME );
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);

    }

}
