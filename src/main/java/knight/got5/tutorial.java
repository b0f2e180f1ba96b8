/*
 * Shows a fullscreen tutorial screen. A start button streams a video into a VideoView and reveals
 * a skip button five seconds later. The skip button's handler either just closes this screen or
 * opens the Loading screen first, depending on the shared mainMenu.startedTutorialFromIcon flag,
 * which the back key also checks.
 */
package knight.got5;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.VideoView;

public class tutorial extends AppCompatActivity {
    Button start, skip;
    VideoView videoView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);
        skip = findViewById(R.id.button6);
        start = findViewById(R.id.startTutorial);
        videoView = findViewById(R.id.videoView);
        // Skip stays hidden until startTutorial reveals it, so it can't be pressed before playback
        // begins.
        skip.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored unless the flag is set, so a user who arrived another way has to leave
        // through nextActivity.
        if(mainMenu.startedTutorialFromIcon){finish();}
    }

    public void startTutorial(View view)
    {
        start.setVisibility(View.GONE);
        Handler handler = new Handler();
        // The Handler is created on the UI thread, so the runnable runs there after 5000 ms and
        // may safely change the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skip.setVisibility(View.VISIBLE);
            }
        }, 5000);
        String videoToPlay = "http://media.example/uploads/slower_tutorial_221.mp4";
        Uri video = Uri.parse(videoToPlay);
        videoView.setVideoURI(video);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends only the button's label changes; its click behaviour stays
                // the same.
                skip.setText("Done");
            }
        });
    }

    public void nextActivity(View view)
    {
        if(mainMenu.startedTutorialFromIcon){
            finish();
        }
        else {
            // Otherwise the screen hands off to Loading and finishes itself, so back won't return
            // here.
            Intent vid = new Intent(this, Loading.class);
            startActivity(vid);

            finish();
        }
    }

}
