/*
 * Signs a user in through Firebase Authentication, using the address typed as the e-mail and the
 * password as typed. logIn is the button handler, and the result arrives later in a completion
 * listener. A failure shows the exception's message in hint. A success stores both values in the
 * shared preferences file, sets variables.verifiedLogin and opens Loading. Back and the toolbar's
 * up arrow both close the screen with a downward animation.
 */
package knight.got5;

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

/**
 * Signs in an existing user and hands on to Loading.
 */
public class LogIN extends AppCompatActivity {

    /**
     * Other screens, such as mainMenu, read user_name and password from a file of this same name,
     * so this name must match theirs.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    EditText ET_user_name;
    EditText ET_password;
    TextView hint;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        Toolbar toolbar = findViewById(R.id.tool_bar5);
        setSupportActionBar(toolbar);

        hint = findViewById(R.id.logInHint);
        ET_user_name = findViewById(R.id.logInEmail);
        ET_password = findViewById(R.id.logInPassword);
        mAuth = FirebaseAuth.getInstance();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    public void logIn(View view) {
        // Only the address is trimmed. Spaces in the password are kept, so the password must match
        // exactly.
        final String user_name = ET_user_name.getText().toString().trim();
        final String password = ET_password.getText().toString();
        // The hint shows progress until the listener replaces it, with the error message on
        // failure or an empty text on success.
        hint.setText(getResources().getString(R.string.signingIn));

        mAuth.signInWithEmailAndPassword(user_name, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            hint.setText(task.getException().getMessage());
                        } else {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("user_name", user_name);
                            editor.putString("password", password);
                            // commit writes synchronously, so the stored user name and password
                            // are in place before Loading starts and reads them.
                            editor.commit();
                            // The flag is set only on this success path, never on a failed
                            // attempt.
                            variables.verifiedLogin = true;
                            hint.setText("");
                            startActivity(new Intent(LogIN.this, Loading.class));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition override must follow finish so that the downward animation is used for
        // closing.
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_actions_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leads to the same close and animation as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
