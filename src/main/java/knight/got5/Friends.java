package knight.got5;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

/**
 * Friends screen with menu links to contacts and Add.
 */
public class Friends extends AppCompatActivity {

    /**
     * Starts with two null slots.
     */
    public String[]friendsList=new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        RadioButton contact=findViewById(R.id.radioButton);
        assert contact != null;
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check the box

            }
        });
    }

    public void createFriend(String userName){

        //make the files
        //have to determine if public
        //if there is no information on this person
    return;
    }

    /**
     * Grows the list by one slot and keeps the existing entries. The new last slot is null, so
     * length 2 becomes 3.
     */
    public void expand(){
        String[] list=new String[friendsList.length+1];
        System.arraycopy(friendsList, 0, list, 0, friendsList.length);
        friendsList=list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_actions2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean result=true;

        switch (id){

            // This screen is already showing, so nothing happens.
            case R.id.Friends:

                break;
            case R.id.call:
                Intent callintent = new Intent(getApplicationContext(), contacts.class);
                startActivity(callintent);
                break;
            case R.id.add:
                Intent addintent = new Intent(getApplicationContext(), Add.class);
                startActivity(addintent);
                break;
            default:
                result= super.onOptionsItemSelected(item);


        }

        return result;
    }
    /**
     * pi fires when the message is sent and reopens Friends. The delivery intent is null, so there
     * is no delivery report.
     */
    private void sendSMS(String phoneNumber, String message) {
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this,
                Friends.class), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phoneNumber, null, message, pi, null);
    }
}
