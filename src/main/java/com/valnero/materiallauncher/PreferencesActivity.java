/*
 * Builds the settings screen from the preferences XML, then fills the lists that depend on what is
 * installed: the icon pack list from the packs found, and the hide-apps and ignore-notifications
 * lists from the launchable activities. A shared-preference listener is registered in onCreate and
 * removed in onDestroy. It records each saved change as a flag in one result Intent, so the flags
 * add up and leaving after several edits reports all of them.
 */
package com.valnero.materiallauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the launcher. Each change sets the result that tells MainActivity what to refresh:
 * "restart" reloads the list, "colors" recolours the badges and "theme" applies the theme.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Kept for the activity's whole life, so flags set by earlier changes stay set when later
	 * changes arrive.
	 */
	private final Intent result = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		List<String> packNames = new ArrayList<>();
		List<String> packPackages = new ArrayList<>();
		// A fixed entry with the value "default" is offered ahead of the installed packs.
		packNames.add("Default");
		packPackages.add("default");
		StackOverflowIconsHandler iconsHandler = new StackOverflowIconsHandler();
		iconsHandler.setContext(this);
		// The packs come from a HashMap, so their order in this list is not fixed.
		for (StackOverflowIconsHandler.IconPack pack : iconsHandler.getAvailableIconPacks(true).values()) {
			packNames.add(pack.name);
			packPackages.add(pack.packageName);
		}
		ListPreference iconPreference = (ListPreference) findPreference("icon_preference");
		iconPreference.setEntries(packNames.toArray(new String[0]));
		iconPreference.setEntryValues(packPackages.toArray(new String[0]));

		List<String> appLabels = new ArrayList<>();
		List<String> appPackages = new ArrayList<>();
		PackageManager packageManager = getPackageManager();
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		// Labels and packages are added as pairs, so index i of the entries matches index i of the
		// values; the same two arrays serve both multi-select lists.
		for (ResolveInfo info : packageManager.queryIntentActivities(i, 0)) {
			appLabels.add(info.loadLabel(packageManager).toString());
			appPackages.add(info.activityInfo.packageName);
		}
		for (String key : new String[]{"hide_apps_preference", "ignore_notifications_summary"}) {
			MultiSelectListPreference appsPreference = (MultiSelectListPreference) findPreference(key);
			appsPreference.setEntries(appLabels.toArray(new String[0]));
			appsPreference.setEntryValues(appPackages.toArray(new String[0]));
		}

		// MainActivity reads the badge colour as an int, so the chosen colour is stored as one
		// in place of the list's string value.
		findPreference("preference_badge_color").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// For example, "#2196f3" is stored as the int 0xff2196f3. Color.parseColor throws
				// IllegalArgumentException on a string it cannot parse.
				preference.getSharedPreferences().edit().putInt("preference_badge_color", Color.parseColor((String) newValue)).apply();
				return true;
			}
		});
		// Paired with the unregister in onDestroy, so the listener does not outlive the screen.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any key other than the badge colour and the dark theme asks for a full reload, including
		// the icon pack and both app lists.
		if ("preference_badge_color".equals(key)) {
			result.putExtra("colors", true);
		} else if ("preference_dark_theme".equals(key)) {
			result.putExtra("theme", true);
		} else {
			result.putExtra("restart", true);
		}
		// Set again on every change, so leaving after any edit returns RESULT_OK with all flags
		// gathered so far. If nothing changed, no result is set.
		setResult(RESULT_OK, result);
	}
}
