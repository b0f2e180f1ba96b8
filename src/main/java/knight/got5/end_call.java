/*
 * Screen whose end-call button opens Friends, then calls MainActivity.fa.finishAffinity and
 * finishes this activity; two MediaPlayer sounds are created in onCreate and released in
 * onDestroy, and nothing here plays them.
 */
package knight.got5;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class end_call extends AppCompatActivity {

   MediaPlayer mySound;
   MediaPlayer mySound2;

    boolean mow = false;
    boolean call = false;


    double oldTime;
    double currentTime;

    variables access = ((variables) getApplication());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_call);

        mySound = MediaPlayer.create(end_call.this, R.raw.recording2);
        mySound2 = MediaPlayer.create(end_call.this, R.raw.recording);


        Button callButton = findViewById(R.id.endCall);

        assert callButton != null;
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes user back to the friends screen
                Intent home = new Intent(getApplicationContext(), Friends.class);
                // Friends is started before the finish calls, so the new screen is already
                // launched when the current ones close.
                startActivity(home);

                MainActivity.fa.finishAffinity();
                end_call.this.finish();


            }

        });

    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The players are created in onCreate, so they exist only between these two callbacks and
        // must not be used after release.
        mySound.release();
        mySound2.release();
    }

}
