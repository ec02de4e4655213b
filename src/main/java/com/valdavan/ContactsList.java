/*
 * Lets the user tick phone contacts in a multiple-choice list and returns the ticked numbers to
 * the calling activity as one comma-separated string under the extra CONTACT_LIST. onCreate reads
 * every phone row once into two parallel lists, display text and numbers, whose indices match list
 * positions. The OK button maps checked positions back to numbers, sets RESULT_OK and finishes.
 */
package com.valdavan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ContactsList extends Activity {

	private ListView listView;
	/**
	 * Parallel to the adapter's names: entry i is the number shown at list position i, which the
	 * OK handler relies on.
	 */
	private List<String> numbers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		List<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns 0 and 1 follow the projection order, so the row text is the name and
				// number on two lines.
				names.add(cursor.getString(0) + "\n" + cursor.getString(1));
				numbers.add(cursor.getString(1));
			}
			cursor.close();
		}

		listView = (ListView) findViewById(R.id.contacts);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				List<String> checked = new ArrayList<String>();
				SparseBooleanArray positions = listView.getCheckedItemPositions();
				// Loops over numbers rather than the sparse array, so positions missing from it
				// read as false; with two contacts and only position 1 ticked, only the second
				// number is kept.
				for (int i = 0; i < numbers.size(); i++) {
					if (positions.get(i)) {
						checked.add(numbers.get(i));
					}
				}
				Intent intent = new Intent();
				// Joined with no spaces, e.g. two picks give "5550101,5550102".
				intent.putExtra("CONTACT_LIST", TextUtils.join(",", checked));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
