/*
 * Shows who has downloaded the app: onCreate counts the leading non-blank names in the static
 * peopleDownloaded array and joins them into one sentence for the title view, and exitActivity
 * closes the screen.
 */
package knight.got5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class friend_downloaded extends AppCompatActivity {

    /**
     * Public and static, so the names outlive this activity; an empty or single-space entry marks
     * the end of the list.
     */
    public static String[] peopleDownloaded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", ""};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_downloaded);

        // Accesses peopleDownloaded
        int i;
        int count = 0;
        String inputText = "";

        // Counts the number of people on the list
        for(i = 0; peopleDownloaded.length > i; i = i + 1){

            if(!peopleDownloaded[i].equals("") && !peopleDownloaded[i].equals(" ")){
                count = count + 1;
            }else{
                // Stopping at the first blank means names placed after a gap are never counted or
                // shown.
                break;
            }

        }

        System.out.println("Count: " + count);

        // Builds textview based on length of the array
        if(count == 1){
            inputText = peopleDownloaded[0] + " has downloaded Got 5!!! ";
        }else{
            for(i = 0; count > i; i = i + 1){

                // For A, B, C (count 3) this builds "A, B and C"; with count 0 the loop adds
                // nothing and the text is only " have downloaded Got 5 !!!".
                if(i == count - 2){
                    inputText = inputText + peopleDownloaded[i] + " and ";
                }else if(i == count - 1){
                    inputText = inputText + peopleDownloaded[i];
                }else{
                    inputText = inputText + peopleDownloaded[i] + ", ";
                }

            }

            inputText = inputText + " have downloaded Got 5 !!!";
        }



        // Sets the Textview that holds the Text
        TextView title = findViewById(R.id.downloaded_title);
        title.setText(inputText);



    } // end of oncreate

    public void exitActivity(View view){
        finish();
    }
}
