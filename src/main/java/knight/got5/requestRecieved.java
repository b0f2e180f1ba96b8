/*
 * Opens the received-requests screen, saves "flipFlop" as true with a synchronous commit, and then
 * starts BackgroundCallRequestData with type "requests" and the stored user name and password.
 */
package knight.got5;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class requestRecieved extends AppCompatActivity {
    public static final String PREFS_NAME="MyPrefsFile";
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_recieved);





        //set flipFlop
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("flipFlop",true);
        editor.commit();





        SharedPreferences mSettings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default is "A" here, unlike "none" for the password.
        String user_name = mSettings.getString("user_name", "A");
        String  password=mSettings.getString("password", "none");


        String type = "requests";
        BackgroundCallRequestData backgroundTask = new BackgroundCallRequestData(this);
        backgroundTask.execute(type, user_name, password);

    }
}
