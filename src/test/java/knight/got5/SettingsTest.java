/*
 * Drives the settings screen. The chosen theme sets the window background, and it stays after
 * going back. The tutorial hides its start button once started. It returns to settings when opened
 * from there and goes on to the sign-up screen otherwise.
 */
package knight.got5;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

    int background() {
        return ((ColorDrawable) top().getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void theThemeIsChosenAndTheTutorialPlays() {
        signedIn("Ann");
        tap("Settings");
        tap("Plain");
        assertEquals(0xFFFFFAF6, background());
        back();
        assertEquals(0xFFFFFAF6, background());
        tap("Settings");
        tap("Classic");
        assertEquals(0xFFFF7300, background());
        tap("Play tutorial");
        assertEquals(tutorial.class, top().getClass());
        tap("Start");
        assertEquals(View.GONE, top().findViewById(R.id.startTutorial).getVisibility());
        phone.run(5500);
        tap("Skip");
        assertEquals(settings.class, top().getClass());
    }

    @Test
    public void aTutorialNotStartedFromSettingsGoesOnToLoading() {
        phone.launch(tutorial.class);
        // Back does not close a tutorial launched on its own.
        back();
        assertEquals(tutorial.class, top().getClass());
        tap("Start");
        phone.run(5500);
        tap("Skip");
        assertTrue(top() instanceof createUserScreen);
    }
}
