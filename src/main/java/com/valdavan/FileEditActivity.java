/*
 * Sends the tip currently shown in SmsListActivity as SMS text to phone numbers picked in
 * ContactsList. onCreate copies the tip at the shared SmsListActivity.index into the message
 * editor and wires three buttons. The contact button starts the picker for a result, and
 * onActivityResult turns the returned comma-separated string into the contact list. Send calls
 * startSend, which passes the editor text to sendSMS once per number. A contact must be picked
 * before sending, otherwise startSend reports failure and nothing is sent.
 */
package com.valdavan;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FileEditActivity  extends Activity {
	
	private static final int DIALOG1 = 1;
	private static final int DIALOG2 = 2;
	private static final int DIALOG3 = 3;
	private static final int DIALOG4 = 4;
	private static final int DIALOG5 = 5;
	private static final int DIALOG6 = 6;
	private static final int ITEM0 = Menu.FIRST;
	private static final int ITEM1 = Menu.FIRST + 1;
	Button send;
	Button cancel;
	EditText titleEdit;
	EditText noteEdit;
	EditText tabEdit;
	TextView filePath;
	TextView file;
	private ProgressDialog pd;
	
	private final int REQUEST_CONTACTS = 1;
	private final int REQUEST_CODE_TWO = 2;
    private ImageButton user;
    private String list_contact = null;
	
    /**
     * Replaced on each successful pick; startSend treats an empty list as "no contacts chosen".
     */
    private List<String> contact = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    	setContentView(R.layout.file_select);
	    	
	    	titleEdit = (EditText)findViewById(R.id.title_edit);
	    	noteEdit = (EditText)findViewById(R.id.note_edit);
	    	// Reads the static list and index owned by SmsListActivity, so index must point at a
	    	// loaded entry when this screen opens.
	    	noteEdit.setText(SmsListActivity.smsList.get(SmsListActivity.index));

	    	user = (ImageButton)findViewById(R.id.user);
	    	user.setOnClickListener(new ImageButton.OnClickListener() {
		
	    			public void onClick(View arg0) {
	    				Intent intent = new Intent(FileEditActivity.this,ContactsList.class);
	    				// The picked numbers come back through onActivityResult under
	    				// REQUEST_CONTACTS.
	    				startActivityForResult(intent, REQUEST_CONTACTS);
	    				
	    			}
	    		});
	    	
	    	send = (Button)findViewById(R.id.send);
	    	send.setOnClickListener(new Button.OnClickListener() {
	    		public void onClick(View arg0) {
		
	    			// The success toast depends only on at least one contact being present,
	    			// because sendSMS catches and logs its own send errors.
	    			if( startSend() ){
	    				Toast.makeText(getApplicationContext(), "send success", Toast.LENGTH_LONG).show();
	    				finish();
	    			}else{
	    				Toast.makeText(getApplicationContext(), "select contacts first", Toast.LENGTH_LONG).show();
	    			}
	    			
	    		}
	    	});
	    	
	    	cancel = (Button)findViewById(R.id.cancel);
	    	cancel.setOnClickListener(new Button.OnClickListener() {
		
	    		public void onClick(View arg0) {
	    			finish();
	    		}
			});	
	           
	 }
		


	 /**
	  * Sends the whole editor text to every number in list order, so a number listed twice gets
	  * the message twice; returns false only for an empty list.
	  */
	 private boolean startSend() {
		String mes = noteEdit.getText().toString();

		if(!contact.isEmpty()){
			for(int i=0;i<contact.size();i++){
				sendSMS(contact.get(i), mes);
			}
		}else{			
			return false;
		}		
		return true;
	}

private void sendSMS(String telNumStr, String messageStr) {

// A null number or message sends nothing.
if ((null != telNumStr) && (null != messageStr)) {

int len = messageStr.length();

// messages longer than 160 characters are sent in 160-character parts
if (len > 160) {
// num is the index of the last part: 320 chars gives (319)/160 = 1, so parts [0,160) and
// [160,320); 321 chars gives num 2 with a one-char final part.
int num = (len - 1) / 160;
SmsManager smsMgr = SmsManager.getDefault();
Intent in = new Intent();
// The same broadcast PendingIntent is passed for both the sent and delivered callbacks.
PendingIntent dummyEvent = PendingIntent.getBroadcast(this, 0, in, 0);
String str;
for(int i=0; i<=num; i++) {
if (i==num){
str = messageStr.substring(i*160);
} else {
str = messageStr.substring(i*160, (i+1)*160);
}
// A failure on one part is logged and the loop still tries the remaining parts.
try {
smsMgr.sendTextMessage(telNumStr, null, str, dummyEvent, dummyEvent);

} catch(Exception e) {
Log.e("sms", e.getMessage(), e);
}
}

return;
}

SmsManager smsMgr = SmsManager.getDefault();
Intent in = new Intent();
PendingIntent dummyEvent = PendingIntent.getBroadcast(this, 0, in, 0);
try {
smsMgr.sendTextMessage(telNumStr, null, messageStr, dummyEvent, dummyEvent);

} catch(Exception e) {
Log.e("sms", e.getMessage(), e);
}
}

}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	        // A cancelled picker leaves the earlier selection untouched.
	        if(resultCode == RESULT_OK&&requestCode == REQUEST_CONTACTS){

	        			Bundle bundle = data.getExtras();
	        			if(bundle != null){	        		
	        			titleEdit.setText("");
	        			// Clearing first makes each pick replace the previous selection instead of
	        			// adding to it.
	        			contact.clear();
	        			list_contact = bundle.getString("CONTACT_LIST");

	        			if(list_contact!=null&&list_contact.length()>0){
	        			setListContact(list_contact);
	        			}
	        			titleEdit.setText(list_contact);
	        		}
	        }
	}
	
	private void setListContact(String contactList) {
		
		// Numbers are not trimmed: "123, 456" yields "123" and " 456".
		String[] numbers = contactList.split(",");
		for(int i=0;i<numbers.length;i++){
			contact.add(numbers[i]);
		}
	}
}
