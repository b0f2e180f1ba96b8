package knight.got5;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Plays a recording, dials a fixed number, and on return hands off to Loading.
 */
public class MainActivity extends AppCompatActivity {

    public static final String PREFS_NAME = "MyPrefsFile";
    String call_information;
    String call_id;
    public static MediaPlayer mediaPlayer;
    /**
     * Static reference to the last created instance, so it can be reached from outside this
     * activity.
     */
    public static Activity fa;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final variables application = (variables) getApplication();
        fa = this;

        Intent intent = getIntent();

        call_information = intent.getStringExtra("call_information");
        call_id = intent.getStringExtra("call_id");

        // Static player, replaced every time onCreate runs; the one it replaces is released.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(this, R.raw.recording3);

        Button call = findViewById(R.id.button);
        assert call != null;

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel: 1-555-555-0100"));
                // Playback starts even when no dialer handles the intent.
                MainActivity.mediaPlayer.start();
                // Dials only if an activity can handle ACTION_CALL.
                if(callIntent.resolveActivity(getPackageManager()) != null) {
                    getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean("call", true).commit();
                    startActivity(callIntent);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        boolean result=true;

        switch (id){

            case R.id.Friends:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                break;
            case R.id.call:
                Intent intent1 = new Intent(getApplicationContext(), contacts.class);
                startActivity(intent1);
                break;
            default:
                result= super.onOptionsItemSelected(item);


        }

        return result;
    }

    boolean call=false;
    boolean mow=false;

    private double x=1;
    float volume=0;
    private static final int PREFERENCE_MODE_PRIVATE = 0;
    private SharedPreferences preferenceSettings;
    private SharedPreferences.Editor preferenceEditor;
    private variables access = ((variables) MainActivity.this.getApplication());

    @Override
    protected void onResume() {
        super.onResume();

        // The "call" flag is stored when the call is placed. The first resume stores "new!". The
        // resume after returning from the call resets the flag, stops the player, and moves on to
        // Loading. The toast shows "default" first and "new!" after that.
        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        Boolean call_done = mSettings.getBoolean("call", false);
        String name1 = mSettings.getString("name1", "default");

        Toast.makeText(this, name1, Toast.LENGTH_LONG).show();

        if (call_done) {
            Intent Call = new Intent(getApplicationContext(), Loading.class);

            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("call", false);
            editor.putString("name1", "default");
            // commit writes synchronously, so the reset is stored before finish.
            editor.commit();
            mediaPlayer.pause();
            // After release the player cannot be restarted until onCreate creates a new one.
            mediaPlayer.release();
            startActivity(Call);
            finish();

        } else {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("name1", "new!");

            editor.commit();

        }


        //end checking
    }

    @Override
    protected void onPause() {
        super.onPause();


    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
