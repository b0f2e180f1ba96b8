package knight.got5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Screen for adding a friend, opened from the Friends menu.
 */
public class Add extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
    }
}
