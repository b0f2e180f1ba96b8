/*
 * Registration step for the e-mail address, stored as user_name. The trimmed field is saved on
 * every pause and on back, not only on continue, so text typed so far is kept when the user
 * leaves. Each resume fills the field from there. Continue rejects a semicolon first, then any
 * text that Patterns.EMAIL_ADDRESS does not match, and otherwise opens registerPassword.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Registration step for the e-mail address, which the app uses as user_name.
 */
public class register_email extends AppCompatActivity
{
    /**
     * This must match the file name the other screens read user_name from.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    EditText ET_email;
    TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        Toolbar toolbar = findViewById(R.id.tool_bar8);
        setSupportActionBar(toolbar);

        hint = findViewById(R.id.emailHint);
        ET_email = findViewById(R.id.registerEmail);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // "none" means nothing has been stored, so the field is left empty.
        String email = mSettings.getString("user_name", "none");
        if( !email.equals("none") )
        {
            ET_email.setText(email);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on every pause keeps even text that has not passed validation, so a resume can
        // show it again.
        storeEmail();
    }

    public void storeEmail()
    {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The stored value is trimmed, the same as the value emailContinue checks.
        editor.putString("user_name", ET_email.getText().toString().trim());
        editor.commit();
    }

    public void emailContinue(View view)
    {
        String email = ET_email.getText().toString().trim();
        // Checked before the pattern, so text with a semicolon gets its own message, whether or
        // not it otherwise looks like an address.
        if( email.contains(";") )
        {
            hint.setText(getResources().getString(R.string.emailCantHaveSemi));
        }
        else if( !Patterns.EMAIL_ADDRESS.matcher(email).matches() )
        {
            hint.setText(getResources().getString(R.string.notAnEmail));
        }
        else
        {
            // Saved here before registerPassword starts. onPause will save the same value again.
            storeEmail();
            // Clears an earlier error so it does not still show when the user comes back.
            hint.setText("");
            Intent toPassword = new Intent(this, registerPassword.class);
            startActivity(toPassword);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
        // Saving on back as well keeps the typed text if the user returns to this step.
        storeEmail();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_actions_basic, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow leads to the same save and close as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
