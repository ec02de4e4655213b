/*
 * Hosts two tabs, tagged tips and download, each running its own activity through an Intent; the
 * first tab added is the one shown at launch.
 */
package com.valdavan;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class MainActivity extends TabActivity {

	/**
	 * Static so other code, the tests included, can switch tabs and read the current one; it holds
	 * the host of the last created instance.
	 */
	public static TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("tips").setIndicator("Tips")
				.setContent(new Intent(this, SmsListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("download").setIndicator("Download")
				.setContent(new Intent(this, SmsWebView.class)));
	}
}
