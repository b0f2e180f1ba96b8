/*
 * Sorts a fetched list together with its id list and marks entries whose time has passed. Any type
 * other than "calls" is handed to callRequestsFunctions, and its results are taken over. For
 * calls, each entry's time is read through Loading.formatCallItemDate as a yyyyMMddHHmm number
 * with a 0-based month. Entries are ordered by that time, and by numeric id when times are equal.
 * get_Calls and get_id return null until organize has run.
 */
package knight.got5;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts a fetched list and marks its past entries " (expired)": call requests and sent requests
 * through callRequestsFunctions, calls ("First Last call at h:mm AM MON-D-YYYY") here.
 */
public class mainMenuFunctions {

    Context ctx;
    Context appCtx;
    /**
     * calls and ids are parallel lists: the same index refers to the same entry in both.
     */
    ArrayList<String> calls;
    ArrayList<String> ids;

    mainMenuFunctions(Context ctx, Context appCtx) {
        this.ctx = ctx;
        this.appCtx = appCtx;
    }

    public ArrayList<String> get_Calls() {
        return calls;
    }

    public ArrayList<String> get_id() {
        return ids;
    }

    public void organize(ArrayList<String> info, ArrayList<String> id, String type) {
        if (!type.equals("calls")) {
            callRequestsFunctions requests = new callRequestsFunctions(ctx);
            requests.organize(info, id);
            calls = requests.getCall_requests();
            ids = requests.getRequest_id();
            return;
        }
        // each call's time as yyyyMMddHHmm with a 0-based month, the form Loading compares with now
        final Loading loading = new Loading();
        final ArrayList<Long> when = new ArrayList<>();
        // Indices are sorted rather than the entries themselves, so each text stays paired with
        // its id.
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) {
            when.add(Long.parseLong(loading.formatCallItemDate(info.get(i))));
            order.add(i);
        }
        final ArrayList<String> givenIds = id;
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int byTime = when.get(a).compareTo(when.get(b));
                // Ids are compared as integers, so "9" sorts before "10". Every id must parse as
                // an int.
                return byTime != 0 ? byTime : Integer.compare(Integer.parseInt(givenIds.get(a)), Integer.parseInt(givenIds.get(b)));
            }
        });
        Calendar c = Calendar.getInstance();
        // The current time is built in the same form, with Calendar.MONTH 0-based, so the two
        // numbers compare correctly: 15:07 ends in "1507".
        long now = Long.parseLong(String.format("%d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        calls = new ArrayList<>();
        ids = new ArrayList<>();
        for (int i : order) {
            // The comparison is strict, so a call set for the current minute is not yet marked
            // expired.
            calls.add(when.get(i) < now ? info.get(i) + " (expired)" : info.get(i));
            ids.add(id.get(i));
        }
    }
}
