/*
 * Keeps call statistics in the private SharedPreferences file MyPrefsFile. It stores a
 * slash-separated list of names already called under "peopleCalled" and the date of the last call
 * under "lastCallDate". Dates are written as "yyyy/mm/dd" strings built by
 * todaysDateInCallStreakForm, with the month 0-based and zero-padded, and are compared field by
 * field as strings. checkCallStreakAfterCall reports whether a call is the first of its day and
 * records today. checkCallStreakOnLoad reports whether the stored last call lies before yesterday.
 */
package knight.got5;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class call_milestone_analytics {


    public static final String PREFS_NAME = "MyPrefsFile";
    Context ctx;



    call_milestone_analytics(Context context){
        this.ctx = context;
    }



    /**
     * Returns false without writing when the name is already stored (exact, case-sensitive match).
     * Otherwise it puts the name at the front and returns true. With "Bob/Ann" stored, adding "Cy"
     * writes "Cy/Bob/Ann". A name containing '/' reads back as several names.
     */
    public boolean storePeopleCalled(String name){
        boolean change = true;
        String[] people_called = getPeopleCalled();
        // When nothing is stored yet, the list reads as the single entry "empty", so the first
        // name is written alone.
        if (!people_called[0].equals("empty")){
            for (int i = 0; i < people_called.length; i ++){
                if (people_called[i].equals(name)){
                    change = false;
                    return change;
                }
            }

            String people = name;
            for (int i = 0; i < people_called.length; i ++){
                people += "/" + people_called[i];
            }
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("peopleCalled", people);
            editor.apply();

        } else {
            SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("peopleCalled", name);
            editor.apply();
        }
        return change;
    }

    public String[] getPeopleCalled(){
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
        String voicePeople = "";
        voicePeople = settings.getString("peopleCalled", "empty");
        return voicePeople.split("/");
    }

    public void storeLastCallTime(){
        String[] temp = todaysDateInCallStreakForm();
        String tempFinalDate = temp[0] + "/"+ temp[1] + "/" + temp[2];
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastCallDate", tempFinalDate);
        editor.apply();

    }

    public String[] getLastCallTime(){
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, ctx.MODE_PRIVATE);
        String lastCallDate = "";
        lastCallDate = settings.getString("lastCallDate", "none");
        return lastCallDate.split("/");
    }

    /**
     * Pads a one-character string with a leading zero. "" becomes "0", and longer strings pass
     * unchanged.
     */
    public String add0 (String x){
        if (x.length () < 2){
            x = "0" + x;
        }
        return x;
    }

    /**
     * Calendar.MONTH is 0-based, so 5 March 2016 yields {"2016", "02", "05"}. add0 changes only
     * the month and day, since the year already has four digits.
     */
    public String[] todaysDateInCallStreakForm(){
        Calendar c = Calendar.getInstance();
        int currentDay = c.get(Calendar.DATE);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);
        String y = Integer.toString(currentYear);
        String m = Integer.toString(currentMonth);
        String d = Integer.toString(currentDay);
        return new String[] {add0 (y), add0 (m), add0 (d)};
    }

    /**
     * The previous date must be read before storeLastCallTime overwrites it. In the other order it
     * would always match today and the method would return false. Returns true for the first call
     * ever or the first call of a new day.
     */
    public boolean checkCallStreakAfterCall(){
        boolean add = false;
        String[] temp = getLastCallTime();
        storeLastCallTime();
        if (!temp[0].equals("none")){
            String[] temp2 = todaysDateInCallStreakForm();
            if (!(temp[0].equals(temp2[0]))||!(temp[1].equals(temp2[1]))||!(temp[2].equals(temp2[2]))){
                add = true;
            }
        } else {
            add = true;
        }
        return add;
    }

    /**
     * Returns true when a last call is stored and it is neither today nor yesterday. With no call
     * stored, or a call today or yesterday, it returns false.
     */
    public boolean checkCallStreakOnLoad(){
        boolean zero = false;
        String[] temp = getLastCallTime();
        if (!temp[0].equals("none")){
            String[] temp2 = todaysDateInCallStreakForm();
            if (!(temp[0].equals(temp2[0]))||!(temp[1].equals(temp2[1]))||!(temp[2].equals(temp2[2]))){
                // Not the 1st: yesterday is the same year and month with the day one less,
                // compared as numbers so that "05" follows "04".
                if (!(temp2[2].equals("01"))){
                    if (!((temp[0].equals(temp2[0]))&&(temp[1].equals(temp2[1]))&&((Integer.parseInt(temp2[2]))-1 == (Integer.parseInt(temp[2]))))){
                        zero = true;
                    }

                } else if (!(temp2[1].equals("00"))){
                    // 1st of a month after January: mon is the previous month in 0-based form, and
                    // mon + 1 is that same month in the 1-based form daysInMonth takes. On 1 March
                    // 2016 (stored as 2016/02/01), mon = 1, m = "02" and d = "29", so yesterday
                    // must be stored as 2016/01/29.
                    int mon = Integer.parseInt(temp2[1]) - 1;
                    String m = add0(Integer.toString(mon + 1));
                    String d = Integer.toString (daysInMonth(m, temp2[0]));
                    if (!((temp[0].equals(temp2[0]))&&(Integer.parseInt(temp[1]) == mon)&&(d.equals(temp[2])))){
                        zero = true;
                    }

                } else {
                    // 1 January: yesterday is 31 December of the previous year, stored with month
                    // "11".
                    int yr = Integer.parseInt(temp2[0]) - 1;
                    if (!(temp[0].equals(Integer.toString(yr))&&("11".equals(temp[1]))&&("31".equals(temp[2])))){
                        zero = true;
                    }
                }
            }
        }
        return zero;
    }

    /**
     * Takes a 1-based, two-digit month, "01" to "12", and returns its length. February has 29 days
     * in years divisible by 4, and any other month string gives 1.
     */
    public int daysInMonth (String month, String year){
        Integer YEAR = Integer.parseInt(year);
        int ret = 1;
        switch (month){
            case "01":
                ret = 31;
                break;
            case "02":
                ret = YEAR % 4 == 0 ? 29 : 28;
                break;
            case "03":
                ret = 31;
                break;
            case "04":
                ret = 30;
                break;
            case "05":
                ret = 31;
                break;
            case "06":
                ret = 30;
                break;
            case "07":
                ret = 31;
                break;
            case "08":
                ret = 31;
                break;
            case "09":
                ret = 30;
                break;
            case "10":
                ret = 31;
                break;
            case "11":
                ret = 30;
                break;
            case "12":
                ret = 31;
                break;
        }

        return ret;
    }

}
