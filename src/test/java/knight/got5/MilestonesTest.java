/*
 * Checks the milestones screen and the static helpers behind it. The screen test sends five
 * requests and one analytics post, reinstalls and signs in again. It then reads the star images,
 * count and goal texts and two progress bars. The second test calls determineStars,
 * getNextStarDistance and fixNum directly.
 */
package knight.got5;

import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MilestonesTest extends AppTest {

    /**
     * Returns the drawable resource id that the ImageView's background was created from, so it can
     * be compared with R.drawable.starsN.
     */
    int stars(int id) {
        return shadowOf(((ImageView) top().findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theScreenShowsTheCountsStarsGoalsAndBars() {
        String[] ann = friend("Ann");
        String[] bob = friend("Bob");
        signIn(ann);
        tap("Milestones");
        assertEquals(R.drawable.stars0, stars(R.id.requestStars));
        assertTrue(phone.texts().contains("Send 1 call request"));
        for (int i = 0; i < 5; i++) {
            request(ann, bob, inDays(1, 12, 0));
        }
        // One analytics post with both flags set gives one call, one person and a one-day streak.
        variables.post("call_milestones_analytics.php", "user_name", ann[0], "addToPeople", "true", "addToStreak", "true");
        // Reinstalling forces a fresh load from the server, so the counts shown reflect the posts
        // above.
        phone.reinstall();
        signIn(ann);
        tap("Milestones");
        assertEquals(R.drawable.stars2, stars(R.id.requestStars));
        assertEquals(R.drawable.stars1, stars(R.id.callStars));
        assertTrue(phone.texts().containsAll(java.util.Arrays.asList("5 sent", "Send 10 call requests", "1 call",
                "Make 5 phone calls", " 1 person", "Make calls with 2 people", "1 day", "Have a call streak of 3 days")));
        // Five of the ten requests needed for the next goal shows as 50 on the bar.
        assertEquals(50, ((ProgressBar) top().findViewById(R.id.progressBar2)).getProgress());
        assertEquals(16, ((ProgressBar) top().findViewById(R.id.progressBar5)).getProgress());
    }

    @Test
    public void starsCountTheGoalsReachedAndBarsTheWayToTheNext() {
        int[] goals = milestoneVariables.callRequestStars;
        // determineStars counts the goals reached: 0 gives none, exactly the first goal gives one,
        // one below the fifth goal gives four, and anything past it gives five.
        assertEquals(0, milestoneVariables.determineStars(goals, 0));
        assertEquals(1, milestoneVariables.determineStars(goals, goals[0]));
        assertEquals(4, milestoneVariables.determineStars(goals, goals[4] - 1));
        assertEquals(5, milestoneVariables.determineStars(goals, goals[4] + 100));
        assertEquals(6, milestoneVariables.peopleCalledStars[4]);
        // With all five stars earned, the distance reported is 100, a full bar.
        assertEquals(100, milestoneVariables.getNextStarDistance(5, 80, goals));
        assertEquals(80, milestoneVariables.getNextStarDistance(2, 8, goals));
        // fixNum inserts thousands separators.
        assertEquals("1,234", milestoneVariables.fixNum(1234));
    }
}
