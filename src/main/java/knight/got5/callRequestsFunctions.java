/*
 * Sorts and labels call requests that arrive as two aligned lists: display strings carrying a date
 * and time, and numeric ids. It also fetches data from a server by HTTP POST. Each date string is
 * split on single spaces: token 8 holds "h:mm", token 9 holds "AM" or "PM" and token 11 holds
 * "MON-d-yyyy". organize parses every entry, sorts the pairs by date, time and then id, passes the
 * sorted strings to expired to tag past ones, and stores both lists in call_requests and
 * request_id. The getters read those fields after organize has run.
 */
package knight.got5;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class callRequestsFunctions {

    ArrayList<String> call_requests;
    ArrayList<String> request_id;
    Context ctx;

    public ArrayList<String> getRequest_id(){return request_id;}

    public ArrayList<String> getCall_requests(){return call_requests;}

    callRequestsFunctions(Context context){
        this.ctx = context;

    }

    /**
     * Appends " (expired)" to each entry whose time is at or before the current minute. It scans
     * from the start and stops at the first entry still in the future. The early stop depends on
     * the list being sorted ascending, as organize supplies it. The list is changed in place and
     * returned. Months from getMonth are 0-based, matching Calendar.MONTH.
     */
    public ArrayList<String> expired (ArrayList<String> dates, ArrayList<String> ids){

        Calendar c = Calendar.getInstance();
        int currentMinute = c.get(Calendar.MINUTE);
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentDay = c.get(Calendar.DATE);
        int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);
        System.out.println(currentHour+"     Current hour");
        for (int i = 0; i < dates.size(); i++){
            String s = dates.get(i);
            String[] temp = s.split(" ");
            String[] time = temp[8].split(":");
            String[] date = temp[11].split("-");
            int year = Integer.parseInt(date[2]);
            int month = getMonth(date[0]);
            int day = Integer.parseInt(date[1]);
            int hour = Integer.parseInt(time[0]);
            System.out.println(hour+"    pre fix hour");
            // Converts the 12-hour clock hour to 0–23 so that it compares with HOUR_OF_DAY.
            hour = fixHour(dates,ids,hour,i);
            System.out.println(hour+"     hour");

            int minute = Integer.parseInt(time[1]);

            if (year > currentYear){
                break;
            }else if (year == currentYear){
                if (month > currentMonth){
                    break;
                } else if (month == currentMonth){
                    if (day > currentDay){
                        break;
                    } else if (day == currentDay){
                        if (hour > currentHour){
                            break;
                        } else if (hour == currentHour){
                            // An entry in the current minute counts as expired. At 14:05, "2:05
                            // PM" gives hour 14 and minute 5, which is not later, so it is tagged.
                            if (minute > currentMinute) {
                                break;
                            } else {
                                s = dates.get(i) + " (expired)";
                                dates.set(i,s);
                            }
                        } else {
                            s = dates.get(i) + " (expired)";
                            dates.set(i,s);
                        }
                    } else {
                        s = dates.get(i) + " (expired)";
                        dates.set(i,s);
                    }
                } else {
                    s = dates.get(i) + " (expired)";
                    dates.set(i,s);
                }
            }else {
                s = dates.get(i) + " (expired)";
                dates.set(i,s);
            }

        }
        return dates;

    }

    /**
     * Posts the form fields user_name and password, URL-encoded as UTF-8, to the given URL. It
     * returns the response body read as ISO-8859-1, with lines joined without separators. It
     * returns null when the URL is malformed or any I/O step throws, including HttpURLConnection's
     * IOException for an error status. As blocking network I/O it must run off Android's main
     * thread.
     */
    public String sentReceived(String url12, String user_name, String password){


        try{

            URL url = new URL(url12);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            OutputStream OS = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(OS, "UTF-8"));
            String data = URLEncoder.encode("user_name", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" + URLEncoder.encode("password","UTF-8") + "=" + URLEncoder.encode(password,"UTF-8");
            bufferedWriter.write(data);
            // The body must be flushed and the stream closed before getInputStream, which
            // completes the request and waits for the response.
            bufferedWriter.flush();
            bufferedWriter.close();
            OS.close();
            InputStream IS = httpURLConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(IS, "iso-8859-1"));
            String s = "";
            ArrayList<String> list = new ArrayList<String>();
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                System.out.println(line);
                s += line;
            }

            bufferedReader.close();
            IS.close();
            httpURLConnection.disconnect();
            return s;

        }catch (MalformedURLException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Sorts the aligned lists by year, month, day, 24-hour hour and minute, then by numeric id,
     * and stores the results. New lists are built, so the caller's lists stay unchanged. An empty
     * input yields two empty lists. Every id must parse as an int, and both lists must have the
     * same length.
     */
    public void organize(ArrayList<String> dates, ArrayList<String> ids){

        int place = 0;
        int size = dates.size();
        // One row per entry: {original index, id, year, month, day, hour, minute}. A -1 in slot 0
        // marks a row not yet filled.
        long[][] newOrder = new long[size][];

        for (int i = 0; i < newOrder.length; i++){
            long[] j = {-1,0,0,0,0,0,0};
            newOrder[i] = j;
        }


        while (place != dates.size()){

            String s = dates.get(place);
            String[] temp = s.split(" ");
            String[] time = temp[8].split(":");
            String[] date = temp[11].split("-");


            int year = Integer.parseInt(date[2]);
            int month = getMonth(date[0]);
            int day = Integer.parseInt(date[1]);
            int hour = Integer.parseInt(time[0]);

            hour = fixHour(dates,ids,hour,place);

            int minute = Integer.parseInt(time[1]);



            long[] list = {(long)place,Integer.parseInt(ids.get(place)),year,month,day,hour,minute};
            // The first entry fills row 0 directly.
            if (place == 0){
                newOrder[0] = list;
                place ++;
            }else {
                // Insertion by carrying: walk the filled rows, and wherever the carried row sorts
                // before the row at x, swap them and carry the displaced row on. The carried row
                // lands in the first empty row. With March 1 in row 0, inserting January 5 swaps
                // at x = 0 and then places March 1 in row 1.
                int x = 0;
                while (newOrder[x][0] != -1){
                    if (list[2] < newOrder[x][2]){
                        long[] temp1 = newOrder[x];
                        newOrder[x] = list;
                        list = temp1;
                    } else if (list[2] == newOrder[x][2]){
                        if (list[3] < newOrder[x][3]){
                            long[] temp1 = newOrder[x];
                            newOrder[x] = list;
                            list = temp1;
                        } else if (list[3] == newOrder[x][3]){
                            if (list[4] < newOrder[x][4]){
                                long[] temp1 = newOrder[x];
                                newOrder[x] = list;
                                list = temp1;
                            } else if (list[4] == newOrder[x][4]){

                                if (list[5] < newOrder[x][5]){
                                    long[] temp1 = newOrder[x];
                                    newOrder[x] = list;
                                    list = temp1;
                                } else if (list[5] == newOrder[x][5]){

                                    if (list[6] < newOrder[x][6]){
                                        long[] temp1 = newOrder[x];
                                        newOrder[x] = list;
                                        list = temp1;
                                    }  else if (list[6] == newOrder[x][6]) {

                                        // Same minute: the smaller id goes first, and equal ids
                                        // keep the earlier row ahead.
                                        if (list[1] < newOrder[x][1]) {
                                            long[] temp1 = newOrder[x];
                                            newOrder[x] = list;
                                            list = temp1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    x++;
                }
                newOrder[x] = list;
                place++;
            }
        }

        ArrayList<String> info = new ArrayList<String>();
        ArrayList<String> id = new ArrayList<String>();
        // Column 0 maps each sorted row back to its original position, so ids and strings are
        // copied in sorted order.
        for (int i = 0; i < newOrder.length;i++){
            String longToString = String.valueOf(newOrder[i][0]);
            int stringToInt = Integer.parseInt(longToString);
            id.add(ids.get(stringToInt));
            info.add(dates.get(stringToInt));

        }

        info = expired(info,id);

        call_requests = info;
        request_id = id;

    }

    /**
     * Maps an uppercase three-letter month abbreviation to 0 for JAN through 11 for DEC, the same
     * numbering as Calendar.MONTH. Any other text, including lowercase, gives -1.
     */
    public int getMonth(String s){
        int month = -1;
        switch (s){
            case "JAN":
                month = 0;
                break;
            case "FEB":
                month = 1;
                break;
            case "MAR":
                month = 2;
                break;
            case "APR":
                month = 3;
                break;
            case "MAY":
                month = 4;
                break;
            case "JUN":
                month = 5;
                break;
            case "JUL":
                month = 6;
                break;
            case "AUG":
                month = 7;
                break;
            case "SEP":
                month = 8;
                break;
            case "OCT":
                month = 9;
                break;
            case "NOV":
                month = 10;
                break;
            case "DEC":
                month = 11;
                break;
        }
        return month;
    }

    /**
     * Reads the AM/PM marker at token 9 of the entry at place and converts the hour to 24-hour
     * form: 12 AM becomes 0, 3 PM becomes 15 and 12 PM stays 12. With any other marker the hour is
     * returned unchanged.
     */
    public int fixHour(ArrayList<String> dates, ArrayList<String> ids, int hour, int place){

        String s = dates.get(place);
        String[] temp = s.split(" ");
        String AmOrPm = temp[9];

        if (AmOrPm.equals("PM")){
            if (hour != 12){
                hour = hour + 12;

            }
        } else if (AmOrPm.equals("AM")){
            if (hour == 12){
                hour = 0;
            }
        }

        return hour;
    }


}
