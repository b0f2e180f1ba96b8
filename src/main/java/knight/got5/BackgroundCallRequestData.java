/*
 * Fetches the user's call requests from the server off the main thread and turns the reply into
 * two parallel lists of ids and texts. It sorts both lists by the date and time inside each text,
 * tags past entries, and opens the callRequests screen with them. doInBackground picks the
 * endpoint and posts the credentials through sentReceived. onPostExecute splits the reply and
 * hands it to organize, which reads each timestamp with getMonth and fixHour and then calls
 * expired before starting the activity. The info and id lists must stay aligned by index
 * throughout, since the screen receives them as two separate extras.
 */
package knight.got5;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;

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

public class BackgroundCallRequestData extends AsyncTask<String,Void,String> {
    /**
     * Needed after the background work finishes, to build the Intent and start callRequests from
     * onPostExecute or organize.
     */
    Context ctx;

    BackgroundCallRequestData(Context ctx){
        this.ctx=ctx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least three values in this order: endpoint selector, user name,
        // password; fewer values throw ArrayIndexOutOfBoundsException.
        String method= params[0];
        String user_name=params[1];
        String password=params[2];
        // Stays empty when the selector matches none of the four cases, and onPostExecute then
        // treats it as no requests because its length is under five.
        String myResult="";


        if(method.equals("requests")){

            String url2=variables.server+"request_data.php";
            myResult= sentReceived( url2, user_name, password);

        }else if(method.equals("sent")){

            String url2=variables.server+"request_sent_data.php";
            myResult=sentReceived(url2, user_name, password);

        }else if(method.equals("sent2")){
            // The "2" variants wait one second on the worker thread, then make the same request as
            // their base case.
            SystemClock.sleep(1000);

            String url2=variables.server+"request_sent_data.php";
            myResult=sentReceived(url2, user_name, password);

        }else if(method.equals("requests2")){
            SystemClock.sleep(1000);

            String url2=variables.server+"request_data.php";
            myResult= sentReceived( url2, user_name, password);

        }

        return myResult;
    }

    @Override
    protected void onPostExecute(String result) {

        String[] parts;
        ArrayList<String> info = new ArrayList <>();
        ArrayList<String> id = new ArrayList <>();

        // A failed request, or any reply shorter than five characters, counts as empty. It gets a
        // single "No Requests" entry with id "0" so the list is never blank.
        if (result == null || result.length()<5){
            info.add("No Requests");
            id.add("0");
            Intent startMenu = new Intent(ctx, callRequests.class);
            startMenu.putStringArrayListExtra("call_requests", info);
            startMenu.putStringArrayListExtra("request_id", id);
            ctx.startActivity(startMenu);
        }
        else {
            // The reply alternates id and text separated by "/": "7/Call A/9/Call B" gives ids 7
            // and 9 from the even indices and the two texts from the odd ones, pairing them by
            // position.
            parts= result.split("/");
            for (int i=0; parts.length>i; i++) {
                if (i%2 !=0 && i !=0){
                    info.add(parts[i]);
                }else{
                    id.add(parts[i]);
                }
                System.out.println(parts[i]);
            }
            organize(info,id);
        }
    }


    /**
     * Appends " (expired)" to each entry whose timestamp is at or before the current minute,
     * comparing year, month, day, hour and minute in turn. getMonth uses the same zero-based month
     * numbering as Calendar.MONTH, so the two compare directly. An entry in the current minute
     * counts as expired. The list is changed in place and also returned.
     */
    public ArrayList<String> expired(ArrayList<String> dates, ArrayList<String> ids) {

        Calendar c = Calendar.getInstance();

        int currentMinute=c.get(c.MINUTE);
        int currentHour=c.get(c.HOUR_OF_DAY);
        int currentDay = c.get(c.DAY_OF_MONTH);
        int currentMonth = c.get(c.MONTH);
        int currentYear = c.get(c.YEAR);
        System.out.println(currentHour+"     Current hour");
        // dates are sorted, so the first entry still in the future ends the scan
        for (int i=0; i < dates.size(); i++){
            String line=dates.get(i);
            String[] lineParts= line.split(" ");
            // Texts are split on spaces: token 8 is the h:mm time, token 9 is AM or PM and token
            // 11 is MON-DD-YYYY. Texts with fewer tokens throw ArrayIndexOutOfBoundsException.
            String[] time =lineParts[8].split(":");
            String[] date =lineParts[11].split("-");
            int year=Integer.parseInt(date[2]);
            int month = getMonth(date[0]);
            int day = Integer.parseInt(date[1]);
            int hour = Integer.parseInt(time[0]);
            System.out.println(hour+"    pre fix hour");

            // Converts the 12-hour value to 0–23 so it compares with Calendar.HOUR_OF_DAY.
            hour=fixHour( dates,  ids,  hour, i);
            System.out.println(hour+"     hour");

            int minute = Integer.parseInt(time[1]);
            if (year > currentYear){
                break;
            }else{
                if (year==currentYear){

                    if (month >currentMonth){
                        break;
                    }else{
                        if (month == currentMonth){

                            if (day>currentDay)break;
                            else{
                                if (day == currentDay){

                                    if (hour>currentHour)break;
                                    else if (hour ==currentHour){

                                        if (minute>currentMinute){
                                            break;
                                        }else{
                                            line=dates.get(i)+" (expired)";
                                            dates.set(i,line);
                                        }
                                    } else {
                                        line=dates.get(i)+" (expired)";
                                        dates.set(i,line);
                                    }

                                } else{
                                    line=dates.get(i)+" (expired)";
                                    dates.set(i,line);
                                }
                            }

                        } else{
                            line=dates.get(i)+" (expired)";
                            dates.set(i,line);
                        }
                    }

                } else{
                    line=dates.get(i)+" (expired)";
                    dates.set(i,line);
                }
            }

        }
        return dates;
    }



    /**
     * Posts user_name and password as a URL-encoded form body and returns the whole reply joined
     * with no line breaks, since readLine strips them. Returns null if the URL is malformed or any
     * I/O step fails, which onPostExecute shows as no requests.
     */
    public String sentReceived(String address, String user_name, String password){
        try {
            URL url= new URL (address);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);

            OutputStream OS = httpURLConnection.getOutputStream();
            BufferedWriter bufferedWriter =new BufferedWriter(new OutputStreamWriter(OS,"UTF-8"));
            String data= URLEncoder.encode("user_name","UTF-8")+"="+ URLEncoder.encode(user_name,"UTF-8")+"&"+
                    URLEncoder.encode("password","UTF-8")+"="+ URLEncoder.encode(password,"UTF-8");


            // The body must be written and the stream closed before getInputStream, which sends
            // the request and waits for the response.
            bufferedWriter.write(data);
            bufferedWriter.flush();
            bufferedWriter.close();
            OS.close();



            InputStream IS=httpURLConnection.getInputStream();
            // The reply is decoded as ISO-8859-1, while the request body was encoded as UTF-8.
            BufferedReader bufferedReader=new BufferedReader( new InputStreamReader(IS,"iso-8859-1"));
            String line;
            String s="";
            ArrayList<String> info = new ArrayList <>();



            while((line=bufferedReader.readLine())!=null){

                System.out.println(line);
                s+=line;
            }
            bufferedReader.close();
            IS.close();
            httpURLConnection.disconnect();
            return s;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }



    /**
     * Sorts the entries oldest first by inserting each into a fixed array of rows, then rebuilds
     * both lists in that order, marks expired entries and starts callRequests. Each row holds the
     * original index, numeric id, year, month, day, 24-hour hour and minute. Every id must parse
     * as an integer.
     */
    public void organize(ArrayList<String> dates, ArrayList<String> ids){
        int place=0;
        int size=dates.size();
        long[][] newOrder = new long[size][];
        int i;

        for (i = 0; i < newOrder.length; i++) {
            long[] x =new long[7];
            // -1 in slot 0 marks a row not yet filled, and the insertion scan stops there.
            x[0]=-1;
            x[1]=0;
            x[2]=0;
            x[3]=0;
            x[4]=0;
            x[5]=0;
            x[6]=0;
            newOrder[i] = x;
        }

        while(place!=dates.size()){
            String line=dates.get(place);
            String[] lineParts= line.split(" ");
            // Uses the same token layout that expired reads.
            String[] time =lineParts[8].split(":");
            String[] date =lineParts[11].split("-");
            int year=Integer.parseInt(date[2]);
            int month = getMonth(date[0]);
            int day = Integer.parseInt(date[1]);
            int hour = Integer.parseInt(time[0]);

            hour=fixHour( dates,  ids,  hour,place);

            int minute = Integer.parseInt(time[1]);
            long[] places = new long [7];


            places[0]= place;
            places[1]=Integer.parseInt(ids.get(place));

            places[2]= year;
            places[3]=month;
            places[4]=day;
            places[5]=hour;
            places[6]=minute;


            // The first entry goes straight into slot 0, since there is nothing to compare it
            // with.
            if (place == 0){
                newOrder[0]=places;
            }

            else{
                int rank=0;
                // Scans the filled rows; whenever the carried row is earlier by year, then month,
                // day, hour, minute and finally id, it swaps in and the displaced row is carried
                // onward. For example, filled rows at hours 9 and 14 of one day and a new row at
                // 11: the new row passes 9, swaps with 14, and 14 lands in the first empty slot.
                while (newOrder[rank][0]!=-1){
                    if (places[2] < newOrder[rank][2]) {
                        long[] temp = newOrder[rank];
                        newOrder[rank] = places;
                        places=temp;

                    }
                    else if (places[2] == newOrder[rank][2]) {
                        if (places[3] < newOrder[rank][3]) {
                            long[] temp = newOrder[rank];
                            newOrder[rank] = places;
                            places=temp;

                        }

                        else if (places[3] == newOrder[rank][3]){
                            if (places[4] < newOrder[rank][4]){
                                long[] temp = newOrder[rank];
                                newOrder[rank] = places;
                                places=temp;

                            }
                            else if (places[4] == newOrder[rank][4]){
                                if (places[5] < newOrder[rank][5]){
                                    long[] temp = newOrder[rank];
                                    newOrder[rank] = places;
                                    places=temp;

                                }

                                else if (places[5] == newOrder[rank][5]){
                                    if (places[6] < newOrder[rank][6]){
                                        long[] temp = newOrder[rank];
                                        newOrder[rank] = places;
                                        places=temp;

                                    }

                                    else if (places[6] == newOrder[rank][6]){
                                        if (places[1] < newOrder[rank][1]){
                                            long[] temp = newOrder[rank];
                                            newOrder[rank] = places;
                                            places=temp;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    rank++;
                }
                // rank is now the first empty slot; only place rows are filled and there is one
                // slot per entry, so it stays in bounds.
                newOrder[rank]=places;
            }
            place++;
        }

        ArrayList<String> info = new ArrayList <>();
        ArrayList<String> id = new ArrayList <>();
        for (i=0; i < newOrder.length; i++) {
            // Slot 0 holds the original index, which pulls the matching id and text so each pair
            // stays together.
            String longToString = String.valueOf(newOrder[i][0]);
            int stringToInt = Integer.parseInt(longToString);
            id.add(ids.get(stringToInt));
            info.add(dates.get(stringToInt));

        }
        // Runs after sorting because expired stops at the first entry still in the future.
        info=expired(info,id);

        Intent startMenu = new Intent(ctx, callRequests.class);
        startMenu.putStringArrayListExtra("call_requests", info);
        startMenu.putStringArrayListExtra("request_id", id);
        ctx.startActivity(startMenu);

    }

    /**
     * Maps upper-case three-letter abbreviations to 0 for JAN through 11 for DEC; any other text,
     * including lower case, yields -1, which sorts before every real month.
     */
    public int getMonth(String letterMonth){
        int month=-1;
        switch(letterMonth){
            case "JAN":
                month=0;
                break;
            case "FEB":
                month=1;
                break;
            case "MAR":
                month=2;
                break;
            case "APR":
                month=3;
                break;
            case "MAY":
                month=4;
                break;
            case "JUN":
                month=5;
                break;
            case "JUL":
                month=6;
                break;
            case "AUG":
                month=7;
                break;
            case "SEP":
                month=8;
                break;
            case "OCT":
                month=9;
                break;
            case "NOV":
                month=10;
                break;
            case "DEC":
                month=11;
                break;
        }
        return month;
    }

    /**
     * Reads the AM/PM marker at token 9 of the entry at place and converts the hour: 5 PM gives
     * 17, 12 PM stays 12, 12 AM gives 0, and other AM hours or an unrecognised marker leave it
     * unchanged.
     */
    public int fixHour(ArrayList<String> dates, ArrayList<String> ids, int hour, int place) {
        String amPm=dates.get(place).split(" ")[9];
        if (amPm.equals("PM")){
            if (hour!=12){
                hour+=12;
            }
        }
        else if (amPm.equals("AM")) {
            if (hour == 12) {
                hour = 0;
            }
        }
        return hour;


    }

}
