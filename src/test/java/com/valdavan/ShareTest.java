/*
 * Robolectric tests of the share screen, reached from the tips tab's Share menu item. Setup clears
 * the recorded messages and registers a contacts provider under the contacts authority holding two
 * contacts. It then launches the app and builds the share activity from the intent the menu item
 * started. pickContacts runs the picker round trip: click the user button, build ContactsList from
 * the requested intent, tick rows, press OK and feed the result back. Tests check the recipient
 * field, the messages sent, the toasts, and when the screen finishes.
 */
package com.valdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.gsm.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.valdavan.stubs.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareTest.SentSms.class)
public class ShareTest {

	/** Keeps every text message that the app sends, where Robolectric's shadow keeps the last one. */
	@Implements(SmsManager.class)
	public static class SentSms {
		/**
		 * Static, so it outlives activities and tests; openShare clears it before each test.
		 */
		static final List<String> sent = new ArrayList<String>();

		@Implementation
		protected void sendTextMessage(String to, String sc, String text, PendingIntent sentIntent, PendingIntent delivery) {
			// Stored as "number:text", e.g. "5550101:Drink a glass of water when you wake up.";
			// the service centre and both intents are ignored.
			sent.add(to + ":" + text);
		}
	}

	private FileEditActivity share;

	@Before
	public void openShare() {
		SentSms.sent.clear();
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (String[] contact : new String[][] { { "Ann", "5550101" }, { "Bob", "5550102" } }) {
			ContentValues values = new ContentValues();
			values.put(Phone.DISPLAY_NAME, contact[0]);
			values.put(Phone.NUMBER, contact[1]);
			contacts.insert(Phone.CONTENT_URI, values);
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		SmsListActivity tips = TipsTest.tab(SmsListActivity.class, "tips").get();
		share = Robolectric.buildActivity(FileEditActivity.class, TipsTest.chooseMenu(tips, "Share")).setup().get();
	}

	/**
	 * Positions are list rows to tick: row 0 is Ann and row 1 is Bob, since the provider returns
	 * rows in insertion order.
	 */
	private void pickContacts(int... positions) {
		share.findViewById(R.id.user).performClick();
		// The share screen starts the picker for a result; the same request intent is used below
		// to deliver the reply.
		Intent request = shadowOf(share).getNextStartedActivityForResult().intent;
		ContactsList picker = Robolectric.buildActivity(ContactsList.class, request).setup().get();
		ListView list = picker.findViewById(R.id.contacts);
		assertEquals(2, list.getCount());
		for (int position : positions) {
			list.setItemChecked(position, true);
		}
		picker.findViewById(R.id.ok).performClick();
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and intent back as if it had returned, so the share
		// screen's result handling runs.
		shadowOf(share).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void sendsCurrentTipToEachPickedContact() {
		String tip = "Drink a glass of water when you wake up.";
		assertEquals(tip, ((EditText) share.findViewById(R.id.note_edit)).getText().toString());
		pickContacts(1); // replaced by the next pick
		pickContacts(0, 1);
		// The recipient field holds the picker's comma-joined string as it was returned.
		assertEquals("5550101,5550102", ((EditText) share.findViewById(R.id.title_edit)).getText().toString());
		share.findViewById(R.id.send).performClick();
		// One message per number, in field order, each carrying the whole tip.
		assertEquals(Arrays.asList("5550101:" + tip, "5550102:" + tip), SentSms.sent);
		assertEquals("send success", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void sendWithoutContactsStaysAndCancelCloses() {
		// Sending with no recipients is expected to toast and keep the screen open.
		share.findViewById(R.id.send).performClick();
		assertEquals("select contacts first", ShadowToast.getTextOfLatestToast());
		assertTrue(SentSms.sent.isEmpty());
		assertFalse(share.isFinishing());
		share.findViewById(R.id.cancel).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void longTipGoesInPartsOf160() {
		// 320 characters, 160 'a' then 160 'b', so a split every 160 characters gives exactly two
		// parts, each sent to the one contact in order.
		char[] tip = new char[320];
		Arrays.fill(tip, 0, 160, 'a');
		Arrays.fill(tip, 160, 320, 'b');
		((EditText) share.findViewById(R.id.note_edit)).setText(new String(tip));
		pickContacts(1);
		share.findViewById(R.id.send).performClick();
		assertEquals(Arrays.asList("5550102:" + new String(tip, 0, 160), "5550102:" + new String(tip, 160, 160)), SentSms.sent);
	}
}
