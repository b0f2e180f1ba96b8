/*
 * Runs the sign-up screen. The button handler reads seven fields, normalizes both phone entries
 * and runs five checks, showing a toast for each failure. When every check passes, it saves the
 * name and password fields to shared preferences and creates a Firebase account with the user name
 * as the email. Both the account-creation callback and an auth-state listener, which is attached
 * only between onStart and onStop, lead to startBackground. That method's guard lets the server
 * registration run once, and only after a sign-up from this screen. Registration subscribes to the
 * "default" topic, fetches the instance token and hands all values to BackgroundRegister.
 */
package knight.got5;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

public class Register extends AppCompatActivity {


    EditText ET_first_name, ET_last_name, ET_user_name, ET_password, ET_phone_number, ET_confirm_password, ET_confirm_phone_number;
    String first_name, last_name, user_name, password, confirm_password, number, confirm_number;
    /**
     * One flag per check; all five are assigned on every submission before the combined test reads
     * them, so none is unboxed while null.
     */
    Boolean register , register1 , register2, register3, register4;
    /**
     * Set once startBackground proceeds and never reset, so a second trigger on the same activity
     * instance does nothing.
     */
    boolean registering = false;

    public static final String PREFS_NAME = "MyPrefsFile";

    private FirebaseAuth mAuth;

    private FirebaseAuth.AuthStateListener mAuthListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mAuth = FirebaseAuth.getInstance();

        ET_first_name = findViewById(R.id.first_name);
        ET_last_name = findViewById(R.id.last_name);
        ET_user_name = findViewById(R.id.user_name);
        ET_confirm_password = findViewById(R.id.confirm_password);
        ET_password = findViewById(R.id.password);
        ET_phone_number = findViewById(R.id.phone_number);
        ET_confirm_phone_number = findViewById(R.id.confirm_phone_number);

        // Fires whenever a user is signed in, including on attach if a session already exists;
        // startBackground's guard keeps this from registering unless the form was submitted here.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();

                if (user != null) {
                    startBackground();
                }


            }
        };

    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so the listener is only active while the screen is
        // visible.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    protected void onResume() {super.onResume();}

    @Override
    protected void onPause() {super.onPause();}

    @Override
    public void onStop() {
        super.onStop();

        // Remove Listener
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }

    public void user_Register (View view){

        first_name = ET_first_name.getText().toString();
        last_name = ET_last_name.getText().toString();
        user_name = ET_user_name.getText().toString();
        confirm_password = ET_confirm_password.getText().toString();
        password = ET_password.getText().toString();
        number = ET_phone_number.getText().toString();
        confirm_number = ET_confirm_phone_number.getText().toString();

        // Both entries are normalized the same way before the length and match checks, so "(234)
        // 567-8901" and "234.567.8901" compare equal.
        number = modifyNumber(number);
        confirm_number = modifyNumber(confirm_number);

        // check if every field has some data in it
        if (first_name.length()> 0 && last_name.length()>0 && user_name.length()>0  && confirm_password.length()>0 && password.length()>0 &&
                number.length()>0 && confirm_number.length()>0){
            register2=true;

        } else {
            Toast.makeText(Register.this, "Missing Information", Toast.LENGTH_LONG).show();
            register2=false;
        }

        // check if the phone number is in the correct formatt
        if (10<=number.length() && number.length()<=12){
            register3=true;
        }else {
            register3=false;
            Toast.makeText(Register.this, "Make sure the phone number is correct", Toast.LENGTH_LONG).show();
        }

        // check if the phone numbers match
        if (confirm_number.equals(number)) {
            register1 = true;
        }else{
            Toast.makeText(Register.this, "The phone numbers don't line up", Toast.LENGTH_LONG).show();
            register1 = false;
        }

        // check if the passwords match
        if (confirm_password.equals(password)){
            register= true;
        }   else {
            register = false;
            Toast.makeText(Register.this, "The passwords don't line up", Toast.LENGTH_LONG).show();
        }

        // check password length
        if (password.length()<=5){
            register4 = false;
            Toast.makeText(Register.this, "The password needs to be at least 6 characters", Toast.LENGTH_LONG).show();
        }   else {
            register4=true;
        }


        // every field is valid
        if(register && register1 && register2 && register3 && register4){


            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("first_name", first_name);
            editor.putString("last_name", last_name);
            editor.putString("user_name", user_name);
            editor.putString("password", password);
            // commit() writes synchronously, so the values are stored before account creation
            // starts.
            editor.commit();

            // user_name is sent as the account email; whether it has email form is left to
            // Firebase, which reports a failure through the callback below.
            mAuth.createUserWithEmailAndPassword(user_name, password)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (!task.isSuccessful()) {
                                Toast.makeText(Register.this,
                                        "Authentication failed." + task.getException(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // On success, both this call and the auth listener can reach
                                // startBackground; the registering flag lets only the first one
                                // through.
                                startBackground();
                            }
                        }
                    });

        }

    }

    public void startBackground() {
        // once, after this screen's sign-up: its completion and the sign-in listener both call this
        if (registering || first_name == null) {
            return;
        }
        registering = true;

        String method = "register";

        // Subscribes the device to the "default" topic so that topic messages reach
        // MyFirebaseMessagingService.
        FirebaseMessaging.getInstance().subscribeToTopic("default");

        String myToken = FirebaseInstanceId.getInstance().getToken();
        System.out.println(myToken);
        BackgroundRegister backgroundTask = new BackgroundRegister(this);
        // Passes seven values in a fixed order (action name, first name, last name, user name,
        // password, number, token); BackgroundRegister's parameter order must match it.
        backgroundTask.execute(method, first_name, last_name,user_name, password, number, myToken);
    }

    /**
     * Removes the separators - space ( ) . / , ; + # * and the letter N by splitting on each one
     * and joining the pieces, then keeps only the last ten characters. For example, "+1 (234)
     * 567-8901" becomes "12345678901", so minus = 1 and "2345678901" is returned. Other letters
     * and characters are left in place.
     */
    public String modifyNumber (String number){

        System.out.println(number);

        String [] check1 = number.split("-"); String check_number1 = ""; for (int i = 0; check1.length>i; i++){check_number1 += check1[i];}
        String [] check2 = (check_number1).split(" "); String check_number2 = ""; for (int i = 0; check2.length>i; i++){check_number2 += check2[i];}
        String [] check3 = (check_number2).split("\\("); String check_number3 = ""; for (int i = 0; check3.length>i; i++){check_number3 += check3[i];}
        String [] check4 = (check_number3).split("\\)"); String check_number4 = ""; for (int i = 0; check4.length>i; i++){check_number4 += check4[i];}
        String [] check5 = (check_number4).split("\\."); String check_number5 = ""; for (int i = 0; check5.length>i; i++){check_number5 += check5[i];}
        String [] check6 = (check_number5).split("/"); String check_number6 = ""; for (int i = 0; check6.length>i; i++){check_number6 += check6[i];}
        String [] check7 = (check_number6).split(","); String check_number7 = ""; for (int i = 0; check7.length>i; i++){check_number7 += check7[i];}
        String [] check8 = (check_number7).split(";"); String check_number8 = ""; for (int i = 0; check8.length>i; i++){check_number8 += check8[i];}
        String [] check9 = (check_number8).split("\\+"); String check_number9 = ""; for (int i = 0; check9.length>i; i++){check_number9 += check9[i];}
        String [] check10 = (check_number9).split("#"); String check_number10 = ""; for (int i = 0; check10.length>i; i++){check_number10 += check10[i];}
        String [] check11 = (check_number10).split("\\*"); String check_number11 = ""; for (int i = 0; check11.length>i; i++){check_number11 += check11[i];}
        String [] check12 = (check_number11).split("N"); String check_number12 = ""; for (int i = 0; check12.length>i; i++){check_number12 += check12[i];}
        // Trimming from the left drops a leading country code and keeps the ten-digit local part.
        if (check_number12.length()>10){
            int minus = (check_number12.length()-10);
            String final_number = "";
            for (int i = 0; 10>i; i ++){
                final_number += Character.toString(check_number12.charAt(minus+i));
            }
            check_number12 = final_number;
        }
        return check_number12;
    }
    /**
     * Runs the same separator removal as modifyNumber but without the ten-character trim, so the
     * result can be any length.
     */
    public String modifyCode (String number){

        System.out.println(number);

        String [] check1 = number.split("-"); String check_number1 = ""; for (int i = 0; check1.length>i; i++){check_number1 += check1[i];}
        String [] check2 = (check_number1).split(" "); String check_number2 = ""; for (int i = 0; check2.length>i; i++){check_number2 += check2[i];}
        String [] check3 = (check_number2).split("\\("); String check_number3 = ""; for (int i = 0; check3.length>i; i++){check_number3 += check3[i];}
        String [] check4 = (check_number3).split("\\)"); String check_number4 = ""; for (int i = 0; check4.length>i; i++){check_number4 += check4[i];}
        String [] check5 = (check_number4).split("\\."); String check_number5 = ""; for (int i = 0; check5.length>i; i++){check_number5 += check5[i];}
        String [] check6 = (check_number5).split("/"); String check_number6 = ""; for (int i = 0; check6.length>i; i++){check_number6 += check6[i];}
        String [] check7 = (check_number6).split(","); String check_number7 = ""; for (int i = 0; check7.length>i; i++){check_number7 += check7[i];}
        String [] check8 = (check_number7).split(";"); String check_number8 = ""; for (int i = 0; check8.length>i; i++){check_number8 += check8[i];}
        String [] check9 = (check_number8).split("\\+"); String check_number9 = ""; for (int i = 0; check9.length>i; i++){check_number9 += check9[i];}
        String [] check10 = (check_number9).split("#"); String check_number10 = ""; for (int i = 0; check10.length>i; i++){check_number10 += check10[i];}
        String [] check11 = (check_number10).split("\\*"); String check_number11 = ""; for (int i = 0; check11.length>i; i++){check_number11 += check11[i];}
        String [] check12 = (check_number11).split("N"); String check_number12 = ""; for (int i = 0; check12.length>i; i++){check_number12 += check12[i];}
        return check_number12;
    }
}
