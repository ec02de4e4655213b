/*
 * Robolectric tests of the tips tab, plus helpers that the other test classes reuse. Each test
 * launches the main activity first, because tab() reads a tab spec's content intent from the
 * static MainActivity.tabHost. chooseMenu drives the options menu and returns the intent it
 * started. fling sends a horizontal down, move, up sequence to the tip text and returns the text
 * shown afterwards. Tests cover the two tabs, paging through six bundled tips with their toast
 * counter and background, and a font size that outlives the tips activity.
 */
package com.valdavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

	@Before
	public void launch() {
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Builds the activity of the launched app's tab with this tag, as the tab host would. */
	static <T extends Activity> ActivityController<T> tab(Class<T> type, String tag) {
		// The TabHost's shadow finds the spec by tag, and the spec's shadow gives its content
		// intent.
		Intent intent = shadowOf(shadowOf(MainActivity.tabHost).getSpecByTag(tag)).getContentAsIntent();
		// setup() runs create, start and resume, so the returned activity is already visible.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static Intent chooseMenu(SmsListActivity tips, String title) {
		RoboMenu menu = new RoboMenu(tips);
		tips.onCreateOptionsMenu(menu);
		tips.onOptionsItemSelected(menu.findMenuItem(title));
		// Peeks, so the started intent stays queued for the caller to use.
		return shadowOf(tips).peekNextStartedActivity();
	}

	/**
	 * Distance is in pixels along x from 400: tests expect negative (leftward) to show the next
	 * tip and positive the previous. The move comes at the halfway point after 10 ms and the up
	 * after 20 ms.
	 */
	static String fling(SmsListActivity tips, float distance) {
		TextView text = tips.findViewById(R.id.textContent);
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400 + distance / 2, 100, 0));
		text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400 + distance, 100, 0));
		return text.getText().toString();
	}

	@Test
	public void launchShowsTipsAndDownloadTabs() {
		assertEquals("tips", MainActivity.tabHost.getCurrentTabTag());
		assertEquals("Tips", shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getIndicatorLabel());
		assertEquals(SmsListActivity.class.getName(), tab(SmsListActivity.class, "tips").get().getIntent().getComponent().getClassName());
		assertEquals(SmsWebView.class.getName(), tab(SmsWebView.class, "download").get().getIntent().getComponent().getClassName());
	}

	@Test
	public void flingsThroughBundledTipsAndStopsAtBothEnds() {
		SmsListActivity tips = tab(SmsListActivity.class, "tips").get();
		assertEquals("Drink a glass of water when you wake up.", ((TextView) tips.findViewById(R.id.textContent)).getText().toString());
		assertEquals("1/6", ShadowToast.getTextOfLatestToast());
		// A right fling on the first tip leaves it in place.
		assertEquals("Drink a glass of water when you wake up.", fling(tips, 300));
		assertEquals("Put your phone away for the first hour of the day.", fling(tips, -300));
		assertEquals("2/6", ShadowToast.getTextOfLatestToast());
		// The second tip is expected to set drawable t03 as the layout background.
		assertEquals(R.drawable.t03, shadowOf(tips.findViewById(R.id.layout).getBackground()).getCreatedFromResId());
		// Six more left flings from tip 2 would pass tip 6, so the fling after them checks that
		// paging stops at the last tip.
		for (int i = 0; i < 6; i++) {
			fling(tips, -300);
		}
		assertEquals("Read a few pages before you sleep.", fling(tips, -300));
		assertEquals("6/6", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingFontSizeAppliesAndIsKept() {
		ActivityController<SmsListActivity> controller = tab(SmsListActivity.class, "tips");
		SmsListActivity tips = controller.get();
		Intent intent = chooseMenu(tips, "Setting");
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		System.gc(); // the preference listener must outlive a collection
		((ListPreference) settings.findPreference("size")).setValue("1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(35, SmsListActivity.fontSize);
		// Returning RESULT_OK from Settings is expected to apply the stored size to the tip text.
		shadowOf(tips).receiveResult(intent, Activity.RESULT_OK, new Intent());
		assertEquals(35f, ((TextView) tips.findViewById(R.id.textContent)).getTextSize(), 0);

		// Destroys the tips activity and resets the static to 20, so the last check shows that a
		// new activity reads 35 back from stored settings.
		controller.pause().stop().destroy();
		SmsListActivity.fontSize = 20;
		tab(SmsListActivity.class, "tips");
		assertEquals(35, SmsListActivity.fontSize);
	}
}
