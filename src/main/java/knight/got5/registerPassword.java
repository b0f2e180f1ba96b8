/*
 * Registration step that takes a password twice and validates it. It then asks Firebase to create
 * an email/password account, using the user_name value from shared preferences as the email. Field
 * text is written to preferences on pause, on back and on success, and restored in onResume.
 * passwordContinue only starts the asynchronous account request. Its listener, tied to this
 * activity, either shows a failure hint or calls goToNextPage, which stores the fields and opens
 * registerPhoneNumber.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class registerPassword extends AppCompatActivity
{
    public static final String PREFS_NAME = "MyPrefsFile";
    EditText ET_password;
    EditText ET_confirm_password;
    TextView hint;

    String password;
    String confirm_password;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        Toolbar toolbar = findViewById(R.id.tool_bar7);
        setSupportActionBar(toolbar);


        hint = findViewById(R.id.passwordHint);
        ET_confirm_password = findViewById(R.id.registerConfirmPassword);
        ET_password = findViewById(R.id.registerPassword);

        // Default FirebaseAuth instance, needed before passwordContinue can create an account.
        mAuth = FirebaseAuth.getInstance();

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }
    @Override
    public void onStart() {
        super.onStart();


    }
    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // "none" marks a missing key; those fields are left as they are.
        String pass = mSettings.getString("password","none");
        String cPass = mSettings.getString("confirm_password","none");

        if( !pass.equals("none") )
        {
            ET_password.setText(pass);
        }

        if( !cPass.equals("none") )
        {
            ET_confirm_password.setText(cPass);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saves unvalidated text so it reappears after returning.
        editor.putString("password",ET_password.getText().toString());
        editor.putString("confirm_password", ET_confirm_password.getText().toString());
        editor.commit();

    }

    public void passwordContinue(View view)
    {
        password=ET_password.getText().toString();
        confirm_password = ET_confirm_password.getText().toString();
        // Limit -1 keeps trailing empty strings, so a semicolon anywhere, even last, gives more
        // than one piece: "abc;" splits into "abc" and "". Without it, "abc;" would split into 1
        // piece and pass.
        String[] search1 = password.split(";", -1);
        String[] search2 = confirm_password.split(";", -1);
        if( search1.length>1 || search2.length>1)
        {
            hint.setText(getResources().getString(R.string.cannotContainSemi));
        }
        else if(password.length() >= 6 && confirm_password.length() >= 6)
        {

            // Only reached with both fields at least six characters long.
            if( !password.equals( confirm_password ) )
            {
                hint.setText(getResources().getString(R.string.passwordMatch));
            }
            else
            {
                SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

                // If no email was stored, "none" is sent as the email and the request fails.
                String user_name = mSettings.getString("user_name","none");

                // Shown while the request is pending; the listener replaces it.
                hint.setText(getResources().getString(R.string.registeringFirebase));
                mAuth.createUserWithEmailAndPassword(user_name, password)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                // Any failure, whatever its cause, shows the emailTaken text.
                                if (!task.isSuccessful())
                                {
                                    hint.setText( getResources().getString(R.string.emailTaken));
                                }
                                else
                                {
                                    goToNextPage();
                                }
                            }
                        });
            }

        } else
        {
            hint.setText(getResources().getString(R.string.passwordLength));
        }

    }

    public void goToNextPage()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit stores both fields before the next screen starts.
        editor.putString("password",ET_password.getText().toString());
        editor.putString("confirm_password", ET_confirm_password.getText().toString());
        editor.commit();
        hint.setText("");
        Intent toPhone = new Intent(this,registerPhoneNumber.class);
        startActivity(toPhone);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("password",ET_password.getText().toString());
        editor.putString("confirm_password", ET_confirm_password.getText().toString());
        editor.commit();
        // Clears any error hint before closing, so it is not shown when the screen is opened
        // again.
        hint.setText("");
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_actions_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        // Handle item selection
        switch (item.getItemId())
        {
            // The toolbar up arrow reuses onBackPressed, so fields are saved the same way.
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }
}
