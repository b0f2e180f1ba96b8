package knight.got5;

/**
 * The milestone goals (five rising goals each, one star per goal reached) and the user's counts,
 * which updateMilestones fetches.
 */
public class milestoneVariables {

    public static int[] callRequestStars = {1, 5, 10, 25, 50};
    public static int[] phoneCallStars = {1, 5, 10, 25, 50};
    public static int[] peopleCalledStars = {1, 2, 3, 4, 6};
    public static int[] callStreakStars = {1, 3, 5, 7, 14};

    public static int callRequestsM = 0;
    public static int phoneCallsM = 0;
    public static int peopleCalledM = 0;
    public static int callStreakM = 0;
    public static int recordStreakM = 0;

    // How many goals the count has reached
    public static int determineStars(int[] goals, int count) {
        int stars = 0;
        while (stars < goals.length && count >= goals[stars]) {
            stars++;
        }
        return stars;
    }

    // Percent of the way to the next goal, 100 once every goal is reached
    public static int getNextStarDistance(int stars, int count, int[] goals) {
        if (stars >= goals.length) {
            return 100;
        }
        return (int) ((double) count / goals[stars] * 100);
    }

    // The count with thousands separated, as the screen shows it
    public static String fixNum(int n) {
        return String.format("%,d", n);
    }
}
