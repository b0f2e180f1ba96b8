/*
 * Lets the user choose between two background colours, stores the choice under "colorTheme" in the
 * shared preferences file, and applies it at once. setColor is static, so other screens, such as
 * sentRequests in onResume, paint their root view from the same stored value. The remaining
 * buttons close the screen or open the tutorial.
 */
package knight.got5;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;

public class settings extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Set by the two click handlers but never written to preferences; only the colour string
     * survives a restart.
     */
    public static String THEME = "classic";
    RadioButton plain, classic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        plain = findViewById(R.id.plainBack);
        classic = findViewById(R.id.classicBack);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE); //Grabs stored settings
        // A missing value counts as the classic colour, matching the default in setColor.
        if (mSettings.getString("colorTheme", "#FFFF7300").equals("#FFFF7300")) //checks the stored color theme
            classic.setChecked(true);
        else
            plain.setChecked(true);
        setColor(getWindow().getDecorView(),mSettings);
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the stored string is not a valid colour.
     */
    public static void setColor(View someView, SharedPreferences mSettings){
        String theme = mSettings.getString("colorTheme", "#FFFF7300");
        someView.setBackgroundColor(Color.parseColor(theme));
    }
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }
    public void plainClick(View view){
        THEME = "plain";

        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The new colour is committed before setColor reads it back, so the screen changes at
        // once.
        SharedPreferences.Editor editor = settings1.edit();
        editor.putString("colorTheme", "#fffaf6");

        // Commit the edits!
        editor.commit();
        setColor(getWindow().getDecorView(),settings1);

    }

    public void classicClick(View view){
        THEME = "classic";
        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Committed before setColor reads it back, just as in plainClick.
        SharedPreferences.Editor editor = settings1.edit();
        editor.putString("colorTheme", "#FFFF7300");

        // Commit the edits!
        editor.commit();
        setColor(getWindow().getDecorView(),settings1);
    }

    public void backClick(View view){
        finish();
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    /**
     * Sets the shared intent flag, which onResume in sentRequests reads to skip its server
     * refresh.
     */
    public void playTutorial(View view){
        ((variables) settings.this.getApplication()).setIntentHappened(true);
        Intent sent = new Intent(this, tutorial.class);
        mainMenu.startedTutorialFromIcon = true;  //Marks that the tutorial was started from the settings screen
        startActivity(sent);
    }
}
