/*
 * Checks the main menu: it shows "No Calls" with nothing scheduled, then lists a new call after
 * the entry screen reloads. Each of the three buttons opens its screen, and Back returns to the
 * menu.
 */
package knight.got5;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainMenuTest extends AppTest {

    @Test
    public void itListsTheCallsAndOpensEachScreen() {
        String[] ann = signedIn("Ann");
        assertTrue(phone.texts().contains("No Calls"));
        String[] bob = friend("Bob");
        Calendar time = inDays(2, 15, 5);
        call(bob, ann, time);
        // Relaunching the entry screen reloads the lists, so the call added after sign-in appears.
        phone.launch(version_activity.class);
        assertEquals(mainMenu.class, top().getClass());
        assertTrue(phone.texts().contains("Bob Tester call at 3:05 PM " + date(time)));
        for (Class<?> screen : Arrays.asList(callRequests.class, milestones.class, settings.class)) {
            // Chooses the button label string that matches the screen under test.
            tap(top().getString(screen == callRequests.class ? R.string.callRequests : screen == milestones.class ? R.string.milestones : R.string.settings));
            assertEquals(screen, top().getClass());
            back();
            assertEquals(mainMenu.class, top().getClass());
        }
    }
}
