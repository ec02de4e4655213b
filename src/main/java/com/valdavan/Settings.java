/*
 * Shows the preference screen from R.xml.settings and watches the default shared preferences for
 * the "size" key. A change maps choice 1, 2 or 3 to font size 35, 28 or 22 and writes it straight
 * into the static SmsListActivity.fontSize, which that activity applies when this screen returns.
 */
package com.valdavan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Settings extends PreferenceActivity{
	
	private SharedPreferences sp;
	private int size;
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences holds its listeners weakly: the field keeps this one while the screen is open
		sp.registerOnSharedPreferenceChangeListener(listener = new SharedPreferences.OnSharedPreferenceChangeListener(){

			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
				if (key.equals("size")) {
					// parseInt throws on a non-numeric value; values other than 1 to 3 leave
					// fontSize unchanged.
					size = Integer.parseInt(sharedPreferences.getString("size", null));
				if(size==1)
					
					SmsListActivity.fontSize =35;
				else if(size ==2 )
					SmsListActivity.fontSize =28;
				else if(size ==3 )
					SmsListActivity.fontSize =22;
				}
             
			}
		});
	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// Returning false leaves click handling to the default preference behaviour.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent mIntent = new Intent();
        setResult(RESULT_OK, mIntent);
	}

}
