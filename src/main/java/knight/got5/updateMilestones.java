/*
 * Posts the user name and password to milestones.php. A reply of at least five characters is split
 * on "/" into integers for the five counts in milestoneVariables. A null or shorter reply leaves
 * all the counts unchanged.
 */
package knight.got5;

import android.os.AsyncTask;

/**
 * Fetches the user's milestone counts (params: user name, password) into milestoneVariables.
 */
public class updateMilestones extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return variables.post("milestones.php", "user_name", params[0], "password", params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Nothing is changed without a reply of usable length, so the screens keep the counts they
        // had.
        if (result == null || result.length() < 5) {
            return;
        }
        // callRequests/phoneCalls/peopleCalled/callStreak/recordStreak
        String[] counts = result.split("/");
        // A reply of "3/2/1/0/4" sets callRequestsM to 3, phoneCallsM to 2, peopleCalledM to 1,
        // callStreakM to 0 and recordStreakM to 4.
        milestoneVariables.callRequestsM = Integer.parseInt(counts[0]);
        milestoneVariables.phoneCallsM = Integer.parseInt(counts[1]);
        milestoneVariables.peopleCalledM = Integer.parseInt(counts[2]);
        milestoneVariables.callStreakM = Integer.parseInt(counts[3]);
        milestoneVariables.recordStreakM = Integer.parseInt(counts[4]);
    }
}
