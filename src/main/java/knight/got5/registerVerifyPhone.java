/*
 * Checks a phone number by making a random five-digit code on the device, posting it with the
 * stored number to the server's verifyPhoneNumber.php, and comparing what the user types against
 * it. On start it either sends a first code or, if a lock flag is saved in shared preferences,
 * raises the failure count above the limit so every later check fails. finishRegistration counts
 * wrong entries. Four wrong entries since the last code allow a new one, and 50 writes the lock. A
 * correct entry marks the number verified and starts registration in the background. sendCode's
 * result decides whether a resend is allowed at once or only after a 12-second wait.
 */
package knight.got5;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

public class registerVerifyPhone extends AppCompatActivity {
    EditText verificationCode;
    TextView hint;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Last generated code; it is null until createAndSendCode runs, and equals(null) is false, so
     * a locked screen never matches.
     */
    String globalCode;
    /**
     * Total wrong entries; 50 or more blocks checking, resending and leaving by back.
     */
    int incorrectCount=0;
    /**
     * Wrong entries since the last new code; 4 unlocks newCode.
     */
    int fiveCount=0;
    /**
     * Set true when the resend wait ends or a send fails, letting newCode send without four wrong
     * tries.
     */
    boolean allowed= false;



    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verify_phone);


        //define back bar


        Toolbar myChildToolbar = findViewById(R.id.tool_bar9);
        setSupportActionBar(myChildToolbar);



        verificationCode= findViewById(R.id.verifyNumber);
        hint=findViewById(R.id.verificationHint);




        mAuth = FirebaseAuth.getInstance();

        // The listener's body is empty, so adding it in onStart and removing it in onStop has no
        // visible effect.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            }
        };








        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //check if locked;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default "none" means that with no saved flag the screen starts unlocked and sends a
        // code.
        String locked = settings.getString("registration_Locked", "none");

        if (locked.equals("true")){
            // 60 stays above the 50 limit, so finishRegistration, newCode and onBackPressed all
            // refuse, and no code is sent.
            incorrectCount=60;
        }else{
            createAndSendCode();
        }




    }



    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        mAuth.removeAuthStateListener(mAuthListener);
    }









    public void finishRegistration(View view){


        String inputCode = verificationCode.getText().toString();

// The count is checked first, so at 50 even a matching code goes to the else branch: the count
// becomes 51 and the hint shows registration disabled.
if (incorrectCount<50 && inputCode.equals(globalCode)){
    //correct num


    //add to shared preferences
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString("phone_number_verified", "true");
    // Apply the edits!
    editor.apply();


    hint.setText(getResources().getString(R.string.registering));
    // Registration starts only after the verified flag is queued for saving.
    startBackground();



}else{


    //incorrect


    hint.setText(getResources().getString(R.string.incorrectCode));
    // Both counters rise together; only fiveCount is reset by a new code.
    fiveCount+=1;
    incorrectCount+=1;

    // For example, the 50th wrong entry saves the lock, so the next onCreate sets the count to 60.
    if (incorrectCount>=50){
        // Resetting to zero makes the check below fail, so the disabled hint is not replaced by
        // the new-code hint.
        fiveCount=0;
        //lock system
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("registration_Locked", "true");
        editor.commit();



        hint.setText(getResources().getString(R.string.registrationDisabled));
    }

    // The same four-try rule lets newCode send, so the hint tells the user to ask for a new code.
    if (fiveCount>=4){
        hint.setText(getResources().getString(R.string.clickForNewCode));

    }






}





    }




    public void startBackground() {



        background2();





    }


    public void background2(){


        //... registers user
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Missing values are sent as the literal default "none".
        String user_name = mSettings.getString("user_name", "none");
        String password = mSettings.getString("password", "none");
        String first_name = mSettings.getString("first_name", "none");
        String last_name = mSettings.getString("last_name", "none");
        String phone_number = mSettings.getString("phone_number", "none");



        update_joined up = new update_joined();
        // update_joined and BackgroundRegister run as separate tasks, with no order between them
        // in this code.
        up.execute(phone_number);

String type="register";
        FirebaseMessaging.getInstance().subscribeToTopic("default");
        String myToken = FirebaseInstanceId.getInstance().getToken();
     BackgroundRegister backgroundTask = new BackgroundRegister(registerVerifyPhone.this);
        // The arguments are positional: type, first name, last name, user name, password, phone
        // number, token.
        backgroundTask.execute(type, first_name, last_name, user_name, password, phone_number,myToken);



    }




    public void newCode(View view){
        //only after four wrong tries or once the resend delay has passed, and while not locked

        if ((fiveCount>=4)||(allowed) ){

            // Even when allowed, a locked screen gets no new code.
            if (incorrectCount<50){
                // Four more wrong entries are needed before the next forced resend.
                fiveCount=0;
                createAndSendCode();

            }
            }

    }



    public void waitBeforeResend(){

        // The Handler is made on the main thread here, because onPostExecute calls this method, so
        // the runnable may touch hint.
        Handler handler = new Handler();
        // Runs after 12000 ms, which is 12 seconds.
        handler.postDelayed(new Runnable() {
            public void run() {

                hint.setText(getResources().getString(R.string.resendCode));
                allowed=true;

            }
        }, 12000);

    }


    public void createAndSendCode(){

        hint.setText(getResources().getString(R.string.sendingCode));



        String  val = "";
        SecureRandom rand = new SecureRandom();
        // Five digits from 0 to 9 each give a fixed five-character code with leading zeros kept,
        // such as "04719", one of 100000.
        for( int i=0; i<5; i++ ){
            int randomNum = rand.nextInt(10);
            val += Integer.toString(randomNum);
        }

    // Replacing the stored code means earlier codes no longer match.
    globalCode=val;


        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String phone_number = mSettings.getString("phone_number", "none");


       sendCode send = new sendCode(this);
        // The order phone then code matches params[0] and params[1] in doInBackground.
        send.execute( phone_number, val);


    }

    public class sendCode extends AsyncTask<String,Void,String> {

        Context ctx;
        sendCode( Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String phone_number = params[0];
            String code = params[1];


            String connUrl = variables.server + "verifyPhoneNumber.php";
            try {
                URL url = new URL(connUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                OutputStream OS = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
                // The body is form-encoded as number=...&code=....
                String data = URLEncoder.encode("number", "UTF-8") + "=" + URLEncoder.encode(phone_number, "UTF-8");
                data += "&" + URLEncoder.encode("code", "UTF-8") + "=" + URLEncoder.encode(code, "UTF-8");

                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                OS.close();
                InputStream IS = httpURLConnection.getInputStream();
                // Lines are read as ISO-8859-1 and joined with no separators.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
                String line = "";
                String result = "";



                while ((line = bufferedReader.readLine()) != null) {

                    System.out.println(line );

                    result+= line;
                }




                bufferedReader.close();
                IS.close();
                httpURLConnection.disconnect();



                return result;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // null is returned on any caught exception, and onPostExecute treats it as a failed
            // send.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) { //the code could not be sent: a new one may be asked for at once
                hint.setText(getResources().getString(R.string.clickForNewCode));
                allowed = true;
                return;
            }
            // Any non-null result, even an empty one, counts as sent and starts the resend wait.
            hint.setText(getResources().getString(R.string.codeSent));
            waitBeforeResend();
        }
    }




    @Override
    public void onBackPressed() {
// When locked, back does nothing, so the user cannot leave this way.
if (incorrectCount<50){
    finish();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
}
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_actions_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        switch(item.getItemId()) {
            case android.R.id.home:
                // Home goes through onBackPressed, so the same lock rule applies.
                onBackPressed();
                response=true;
                break;

            default:
                response=super.onOptionsItemSelected(item);
        }

        return response;

    }

}
