/*
 * Entry screen with two choices: login opens LogIN with a scroll-up transition, register2 opens
 * registerNames with a slide-left one, and the empty back handler keeps the user on this screen.
 */
package knight.got5;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class createUserScreen extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user_screen2);



    }

    @Override
    public void onBackPressed() {
        // Back button is disabled on this activity.
    }

    // Login Button
    public void login(View view) {

        Intent toLogin = new Intent(this, LogIN.class);

        // This screen is not finished, so Back from the login screen returns here.
        startActivity(toLogin);

        // Scroll-up transition
        overridePendingTransition(R.anim.up_in, R.anim.up_out);

    }


    // Register Button
    public void register2(View view) {

        Intent toNames = new Intent(this, registerNames.class);

        startActivity(toNames);

        // Slide-left transition
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
