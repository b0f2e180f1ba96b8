/*
 * First registration step: collects a first and last name. Raw field text is saved to shared
 * preferences on pause and on back, and restored on resume, so typing survives leaving the screen.
 * Continue cleans and validates the names, stores them and opens register_email.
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

public class registerNames extends AppCompatActivity
{
    /**
     * Same file milestones reads its time string from, so first_name and last_name sit beside
     * other screens' keys.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    EditText ET_first_name;
    EditText ET_last_name;
    TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_names);
        Toolbar toolbar = findViewById(R.id.tool_bar6);
        setSupportActionBar(toolbar);

        hint = findViewById(R.id.namesHint);
        ET_first_name = findViewById(R.id.first_name);
        ET_last_name = findViewById(R.id.last_name);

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

        // "none" marks a missing key, so a stored name that is literally "none" is not restored.
        String f_name = mSettings.getString("first_name","none");
        String l_name = mSettings.getString("last_name","none");

        if( !f_name.equals("none") )
        {
            ET_first_name.setText(f_name);
        }

        if( !l_name.equals("none") )
        {
            ET_last_name.setText(l_name);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saves whatever is typed, unvalidated, so half-entered names reappear in onResume.
        editor.putString("first_name",ET_first_name.getText().toString());
        editor.putString("last_name",ET_last_name.getText().toString());
        editor.commit();

    }

    public void namesContinue(View view)
    {
        String first_name = ET_first_name.getText().toString();
        String last_name = ET_last_name.getText().toString();
        // Semicolons are removed before trimming, so " Ann; " becomes "Ann".
        first_name = first_name.replace(";","" );
        last_name = last_name.replace(";","" );
        first_name = first_name.trim();
        last_name = last_name.trim();
        // After trimming, any inner space yields more than one piece: "Mary Ann" splits into 2 and
        // shows the no-spaces hint. An empty field splits into one empty string, so it reaches the
        // emptiness check instead.
        String[] first = first_name.split(" ");
        String[] last = last_name.split(" ");
        System.out.println(first.length);
        if( last.length >1 || first.length >1 )
        {
            hint.setText(getResources().getString(R.string.namesCantHaveSpaces));
        }
        else if(first_name.length() > 0 && last_name.length() >0)
        {
            // store in memory needed
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("first_name",first_name);
            editor.putString("last_name",last_name);
            // commit writes synchronously, so the values are stored before the next screen starts.
            editor.commit();
            // the fields show what was stored, so that onPause stores the same
            ET_first_name.setText(first_name);
            ET_last_name.setText(last_name);
            hint.setText("");
            Intent toEmail = new Intent(this,register_email.class);
            startActivity(toEmail);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
        else
        {
            hint.setText(getResources().getString(R.string.youNeedToEnterNames));
        }
    }

    /**
     * Saves the raw field text like onPause before closing, then plays the backward slide.
     */
    public void onBackPressed() {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("first_name",ET_first_name.getText().toString());
        editor.putString("last_name",ET_last_name.getText().toString());
        editor.commit();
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
            // The toolbar up arrow goes through onBackPressed, so it saves and animates the same
            // way.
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
