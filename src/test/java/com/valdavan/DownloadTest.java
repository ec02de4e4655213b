/*
 * Robolectric tests of the download tab. A local HTTP server serves the tips page and packs, and
 * the JVM's HTTP proxy properties send requests to it. Setup launches the main activity, builds
 * both tab activities, pauses tips and makes tab 1 current. Teardown stops the server and clears
 * the properties. Tests call the page's JavaScript bridge directly, then check the tab switch, the
 * loaded tips, the failure dialog, the bundled fallback and back-key history.
 */
package com.valdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valdavan.stubs.TipsSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private HttpServer site;
	private ActivityController<SmsListActivity> tips;
	private SmsWebView download;
	private ShadowWebView web;

	@Before
	public void openDownloadTab() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress for the
		// proxy setting.
		site = TipsSite.start(0, new File("stubs/packs"));
		// the stand-in answers for tips.example, as a proxy on loopback
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		Robolectric.buildActivity(MainActivity.class).setup();
		tips = TipsTest.tab(SmsListActivity.class, "tips");
		download = TipsTest.tab(SmsWebView.class, "download").get();
		// Paused so a later resume() runs the tips activity's resume step after a download or flag
		// change.
		tips.pause();
		MainActivity.tabHost.setCurrentTab(1);
		web = shadowOf((WebView) download.findViewById(R.id.webview));
	}

	@After
	public void stopSite() {
		site.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Does the tips page's part: its link calls apkshare.clickOnAndroid with the pack URL. */
	private void click(String url) throws InterruptedException {
		((SmsWebView.DemoJavaScriptInterface) web.getJavascriptInterface("apkshare")).clickOnAndroid(url);
		// Always runs at least once, so the main looper is drained even when pd is null. It then
		// keeps sleeping 50 ms and idling while the progress dialog shows, up to 100 rounds (about
		// 5 s), so the background download and its UI posts finish before any assertion.
		for (int i = 0; i == 0 || i < 100 && download.pd != null && download.pd.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void downloadedPackShowsOnTipsTab() throws Exception {
		click("http://tips.example/pack.zip?title=health");
		// A successful download is expected to switch back to tab 0.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		tips.resume();
		assertEquals("Eat fruit & vegetables: five a day!", ((TextView) tips.get().findViewById(R.id.textContent)).getText().toString());
		// The toast shows the tip's index over the number of tips loaded.
		assertEquals("1/3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badUrlStartsNothingAndMissingPackShowsFailDialog() throws Exception {
		click("no url");
		// A string that is not a URL is expected to leave pd null, meaning no download began.
		assertNull(download.pd);
		click("http://tips.example/pack.zip?title=nothing");
		// For a missing pack the server answers 404, which is expected to keep the download tab
		// current and raise the failure dialog.
		assertEquals(1, MainActivity.tabHost.getCurrentTab());
		assertEquals("Fail DownLoad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void unreadablePackFallsBackToBundledTips() {
		// With startFlag set before resume, the test expects the bundled tips: a left fling lands
		// on the same second tip that TipsTest sees.
		SmsListActivity.startFlag = true;
		tips.resume();
		assertEquals("Put your phone away for the first hour of the day.", TipsTest.fling(tips.get(), -300));
	}

	@Test
	public void browsesTipsPageAndGoesBack() {
		assertEquals("http://tips.example/tips.php?c=002002", web.getLastLoadedUrl());
		WebView view = download.findViewById(R.id.webview);
		// Puts the current page in the shadow's history so the back key has an entry to go back
		// to.
		web.pushEntryToHistory(web.getLastLoadedUrl());
		// True means the client handled the link itself by loading it into the same view.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://tips.example/more.php"));
		assertEquals("http://tips.example/more.php", web.getLastLoadedUrl());
		web.pushEntryToHistory(web.getLastLoadedUrl());
		download.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("http://tips.example/tips.php?c=002002", view.getUrl());
		// With a single entry left, a second back press is expected not to call goBack, so the
		// count stays at 1.
		download.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
	}
}
