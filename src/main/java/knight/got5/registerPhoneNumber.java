/*
 * Registration step that normalizes the typed phone number with Register.modifyNumber. It moves on
 * to registerVerifyPhone only when the result is exactly ten digits. An accepted number is stored
 * as phone_number in the shared preferences file. Each resume fills the field from there, so
 * returning to this screen shows the last accepted number. Back and the up arrow both close the
 * screen with a slide to the right.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Registration step for the phone number that the verification code is sent to.
 */
public class registerPhoneNumber extends AppCompatActivity
{
    /**
     * This must match the file name the other screens read phone_number from.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    EditText ET_phone_number;
    TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_phone_number);
        Toolbar toolbar = findViewById(R.id.tool_bar10);
        setSupportActionBar(toolbar);

        hint = findViewById(R.id.phoneHint);
        ET_phone_number = findViewById(R.id.registerPhone);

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
        // "none" means no number has been accepted yet, so the field is left as typed.
        String number = mSettings.getString("phone_number", "none");
        if( !number.equals("none") )
        {
            ET_phone_number.setText(number);
        }
    }

    public void phoneContinue(View view)
    {
        // Validation runs on the normalized result, not on the raw text, so any characters that
        // modifyNumber removes cannot cause a rejection.
        String number = new Register().modifyNumber(ET_phone_number.getText().toString());
        // matches needs the whole string to be digits and exactly ten of them: "555123456" has
        // nine and is rejected.
        if( !number.matches("[0-9]{10}") )
        {
            // A rejected number is not stored, and the screen stays open.
            hint.setText(getResources().getString(R.string.notTenDigits));
        }
        else
        {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("phone_number", number);
            // commit writes synchronously, so the number is stored before registerVerifyPhone
            // starts.
            editor.commit();
            // Clears an earlier error so it does not still show when the user comes back.
            hint.setText("");
            Intent toVerify = new Intent(this, registerVerifyPhone.class);
            startActivity(toVerify);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onBackPressed() {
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
        // The up arrow leads to the same finish and slide as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
