package com.valnero.materiallauncher;

import android.app.SearchManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;
import com.mancj.slideup.SlideUp;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import su.levenetc.android.badgeview.BadgeView;

/**
 * Main class of this launcher.
 * The user is presented with a panel with all the apps (basically like the drawer of Android)
 * and a bottom panel (accessible by clicking the fab) to free up some space from the main screen,
 * with buttons for Phone, Contacts, SMS and Camera. Icons are set accordingly to the theme.
 *
 * The various gestures deal with stuff like expanding the notification panel, screen off,
 * opening the bottom panel and the menu.
 */
public class MainActivity extends AppCompatActivity {

	private PackageManager packageManager;
	private List<ApplicationsAdapter.ApplicationItem> applicationItems;
	private SlideUp slideUp;
	private ApplicationsAdapter applicationsAdapter;
	private FastScrollRecyclerView appsView;
	private FloatingActionButton fab;
	public static boolean isAdminActive;
	private boolean isRinging = false;
	public boolean isOffHook = false;
	public Set<String> ignoredPackages;

	/**
	 * Method used to load the various info about the apps in the system, setting their icons and theme color.
	 *
	 * @param items The list that receives one item per app
	 */
	private void loadApplications(List<ApplicationsAdapter.ApplicationItem> items) {
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);

		// One item is built for each launcher activity. A package with two launcher activities
		// appears twice.
		List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
		StackOverflowIconsHandler iconsHandler = new StackOverflowIconsHandler();
		iconsHandler.setContext(this);
		HashMap<String, StackOverflowIconsHandler.IconPack> availablePacks = iconsHandler.getAvailableIconPacks(true);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		StackOverflowIconsHandler.IconPack pack = null;

		String iconPack = preferences.getString("icon_preference", "default");
		// If the saved pack is no longer installed, the system icons are used.
		if (!iconPack.equals("default") && availablePacks.containsKey(iconPack)) pack = availablePacks.get(iconPack);

		// A null set means no app has been hidden.
		Set<String> hiddenApps = preferences.getStringSet("hide_apps_preference", null);
		ignoredPackages = preferences.getStringSet("ignore_notifications_summary", null);
		boolean dark = preferences.getBoolean("preference_dark_theme", false);

		for(ResolveInfo info : availableActivities) {
			// The launcher itself is left out of its own list.
			if (!info.activityInfo.packageName.equals(getPackageName())) {
				if(hiddenApps == null || !hiddenApps.contains(info.activityInfo.packageName)) {
					ApplicationsAdapter.ApplicationItem item = new ApplicationsAdapter.ApplicationItem();
					item.label = info.loadLabel(packageManager).toString();
					if (pack != null) {
						// The icon pack receives the app's own icon as a bitmap, which
						// drawableToBitmap produces.
						item.icon = new BitmapDrawable(pack.getIconForPackage(info.activityInfo.packageName, drawableToBitmap(info.loadIcon(packageManager))));
					} else {
						item.icon = info.loadIcon(packageManager);
					}
					item.packageName = info.activityInfo.packageName;
					item.hasNotifications = false;
					item.notificationCount = 0;
					item.visible = true;
					// Every item starts with the default badge colour. A counted notification
					// replaces it with the user's chosen colour.
					item.badgeColor = Color.parseColor("#f44336");
					if (dark) {
						item.backgroundColor = getResources().getColor(R.color.cardview_dark_background);
						item.textColor = Color.WHITE;
					} else {
						item.backgroundColor = getResources().getColor(R.color.cardview_light_background);
						item.textColor = getResources().getColor(R.color.text_large);
					}
					items.add(item);
				}
			}
		}
	}

	/**
	 * Utility method to convert from Drawable to Bitmap. Useful to apply icon packs and change the
	 * icons of the apps.
	 *
	 * @param drawable The drawable to be converted to bitmap
	 * @return The Bitmap object coming from the conversion of the Drawable parameter
	 */
	public Bitmap drawableToBitmap (Drawable drawable) {
		// A BitmapDrawable that already holds a bitmap is returned without drawing or copying it.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if(bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		Bitmap bitmap;
		// Some drawables, such as solid colours, report an intrinsic size of -1. A zero or
		// negative size would make createBitmap throw, so a 1x1 bitmap is used instead.
		if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// The bounds are set to the canvas size so the drawable fills the whole bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Method which sets the icons' color based on the theme used. See applyTheme for more details.
	 *
	 * @param resId Id of the drawable that must be tinted
	 * @param colorResId Id of the color that must be applied to the drawable
	 * @return The Drawable resource tinted with the correct color
	 */
	public Drawable getTintedDrawable(int resId, int colorResId) {
		Drawable drawable = getResources().getDrawable(resId);
		// SRC_IN keeps the icon's alpha shape and replaces all of its colour with the tint.
		drawable.setColorFilter(getResources().getColor(colorResId), PorterDuff.Mode.SRC_IN);
		return drawable;
	}

	/**
	 * Applies the application's theme and sets widgets' content to the proper color depending on the
	 * chosen theme.
	 *
	 * @param dark boolean indicating if the dark theme must be activated or the light theme.
	 */
	public void applyTheme(boolean dark) {
		if (dark) {
			((ImageButton) findViewById(R.id.camera_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_camera_alt_white_24dp, R.color.white));
			((ImageButton) findViewById(R.id.phone_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_call_white_24dp, R.color.white));
			((ImageButton) findViewById(R.id.sms_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_sms_white_24dp, R.color.white));
			((CardView) findViewById(R.id.something_else_container)).setCardBackgroundColor(getResources().getColor(R.color.cardview_dark_background));
			((CardView) findViewById(R.id.apps_card_container)).setCardBackgroundColor(getResources().getColor(R.color.cardview_dark_background));
			((ImageButton) findViewById(R.id.contacts_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_contacts_gray_24dp, R.color.white));
			// Item colours are set when the items are loaded, so a theme change must also update
			// the items already in the list.
			for (ApplicationsAdapter.ApplicationItem item : applicationItems) {
				item.backgroundColor = getResources().getColor(R.color.cardview_dark_background);
				item.textColor = Color.WHITE;
			}
			applicationsAdapter.notifyDataSetChanged();
		} else {
			((ImageButton) findViewById(R.id.camera_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_camera_alt_white_24dp, R.color.half_black));
			((ImageButton) findViewById(R.id.phone_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_call_white_24dp, R.color.half_black));
			((ImageButton) findViewById(R.id.sms_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_sms_white_24dp, R.color.half_black));
			((ImageButton) findViewById(R.id.contacts_button)).setImageDrawable(getTintedDrawable(R.drawable.ic_contacts_gray_24dp, R.color.half_black));
			((CardView) findViewById(R.id.something_else_container)).setCardBackgroundColor(getResources().getColor(R.color.cardview_light_background));
			((CardView) findViewById(R.id.apps_card_container)).setCardBackgroundColor(getResources().getColor(R.color.cardview_light_background));
			for (ApplicationsAdapter.ApplicationItem item : applicationItems) {
				item.backgroundColor = getResources().getColor(R.color.cardview_light_background);
				item.textColor = getResources().getColor(R.color.text_large);
			}
			applicationsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Utility method which returns a String instance of the resource, basing on its resource id
	 *
	 * @param resId Id of the resource
	 * @return String value of the resource with id resId
	 */
	public String getStringRes(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * Utility method which returns a Drawable instance of the resource, basing on its resource id
	 *
	 * @param resId Id of the resource
	 * @return Drawable value of the resource with id resId
	 */
	public Drawable getDrawableRes(int resId) {
		return getResources().getDrawable(resId);
	}

	/**
	 * Method used to set up listeners (broadcast receivers) to handle various events such as
	 * package added, package removed, gestures (single, double, swipes), notifications, sms and phone
	 * calls. Also sets up some handlers for some clicks on views
	 */
	public void setupListeners() {

		/* Setting the listener for gestures */
		findViewById(R.id.main_dummy).setOnTouchListener(new OnSwipeTouchListener(this) {

			@Override
			void onSwipeLeft() { }

			@Override
			void onSwipeRight() { }

			@Override
			void onSwipeUp() {
				if (findViewById(R.id.fab).isShown()) {
					if (!slideUp.isVisible()) slideUp.show();
				}
			}

			@Override
			void onSwipeDown() {
				// StatusBarManager is not public API, so it is reached by reflection. Any failure
				// is only logged and the swipe has no effect.
				try {
					Object sbService = getSystemService("statusbar");
					Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
					Method method;
					// The method that expands the panel is named expandNotificationsPanel from API
					// 17 and expand before that.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						method = statusbarManager.getMethod("expandNotificationsPanel");
					} else {
						method = statusbarManager.getMethod("expand");
					}
					method.invoke(sbService);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			void onDoubleTap() {
				// lockNow throws SecurityException unless this app is an active device admin, so
				// the double tap does nothing without admin rights.
				if (isAdminActive) {
					DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
					dpm.lockNow();
				}
			}

			@Override
			void onLongPress() {
				showMenu();
			}

			@Override
			void onSwipeBottom() {
				if (slideUp.isVisible()) {
					slideUp.hide();
				}
			}
		});

		/* Setting broadcaster listener for package add / remove */
		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI as their data. Without this scheme the filter
		// would match none of them.
		packageFilter.addDataScheme("package");
		registerReceiver(packageReceiver, packageFilter);

		/* Register a receiver for notifications */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valnero.materiallauncher.Notification");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The notification receiver is registered with LocalBroadcastManager, so it only gets
		// broadcasts sent inside this app's process.
		LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, filter);

		/* Register receiver for SMS messages */
		IntentFilter filterSMS = new IntentFilter();
		filterSMS.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filterSMS);

		/* Register receiver for Phone calls */
		IntentFilter callFilter = new IntentFilter();
		callFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, callFilter);

		findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BadgeView missedCallsBadge = findViewById(R.id.phone_badge);
				// Opening the dialer resets the missed-call badge.
				missedCallsBadge.setValue(0);
				missedCallsBadge.setVisibility(View.GONE);
				startActivity(new Intent(Intent.ACTION_DIAL));
			}
		});

		findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
			}
		});

		findViewById(R.id.sms_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BadgeView newSMSBadge = findViewById(R.id.sms_badge);
				// Opening messaging resets the SMS badge.
				newSMSBadge.setValue(0);
				newSMSBadge.setVisibility(View.GONE);
				Intent sendIntent = new Intent(Intent.ACTION_MAIN);
				sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			}
		});

		findViewById(R.id.contacts_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent phoneBookIntent = new Intent();
				phoneBookIntent.setAction(Intent.ACTION_VIEW);
				phoneBookIntent.setData(Contacts.People.CONTENT_URI);
				startActivity(phoneBookIntent);
			}
		});

		findViewById(R.id.voice_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVoiceSearch();
			}
		});

		SearchView searchWidget = findViewById(R.id.search_widget);
		searchWidget.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
				searchIntent.putExtra(SearchManager.QUERY, query);
				startActivity(searchIntent);
				((SearchView) findViewById(R.id.search_widget)).setQuery("", false);
				findViewById(R.id.search_widget).clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Returning false leaves text changes to the SearchView's default handling.
				return false;
			}
		});

		/* resetting counters for badges to 0 */
		BadgeView newSMSBadge = findViewById(R.id.sms_badge);
		// Both badges start hidden with a count of zero. They are kept only in memory, so counts
		// never survive a restart.
		newSMSBadge.setValue(0);
		newSMSBadge.setVisibility(View.GONE);
		BadgeView missedCallsBadge = findViewById(R.id.phone_badge);
		missedCallsBadge.setValue(0);
		missedCallsBadge.setVisibility(View.GONE);
	}

	/**
	 * Shows the BottomSheet menu populated with the various options
	 */
	public void showMenu() {
		BottomSheet.Builder builder = new BottomSheet.Builder(this);
		// The item ids 1000, 2000 and 3000 must match the cases in the listener's switch below.
		builder.addMenuItem(new BottomSheetMenuItem(this, 1000, getResources().getString(R.string.select_header_title), R.drawable.ic_wallpaper_gray_24dp));
		builder.addMenuItem(new BottomSheetMenuItem(this, 2000, getResources().getString(R.string.settings_intent), R.drawable.ic_settings_white_24dp));
		builder.addMenuItem(new BottomSheetMenuItem(this, 3000, getResources().getString(R.string.clear_notifications), R.drawable.ic_notifications_off_gray_24dp));

		builder.setListener(new BottomSheetListener() {
			@Override
			public void onSheetShown(BottomSheet bottomSheet) {
			}

			@Override
			public void onSheetDismissed(BottomSheet bottomSheet, int i) {
			}

			@Override
			public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case 1000: {
						Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
						startActivity(Intent.createChooser(intent, "Select Wallpaper"));
					} break;
					case 2000: {
						// Request code 200 is handled in onActivityResult, which reads the refresh
						// flags returned by PreferencesActivity.
						startActivityForResult(new Intent(MainActivity.this, PreferencesActivity.class), 200);
					} break;
					case 3000: {
						// Clearing only resets the counters kept in memory. The next reload also
						// starts every item at zero.
						for (ApplicationsAdapter.ApplicationItem item : applicationItems) {
							item.notificationCount = 0;
							item.hasNotifications = false;
						}
						applicationsAdapter.notifyDataSetChanged();
						Log.i("Removed", "Removed all notifications");
					} break;
				}
			}
		});
		BottomSheet bottomSheet = builder.create();
		bottomSheet.show();
	}

	/**
	 * Method used during initialization of the activity to set up various objects related
	 * to the apps view.
	 */
	@SuppressWarnings("deprecation")
	public void setupAppList() {
		packageManager = getPackageManager();
		// This list instance is the one shared with the adapter. It replaces the list created in
		// onCreate, and afterwards it is only cleared and refilled, never reassigned.
		applicationItems = new ArrayList<>();
		applicationsAdapter = new ApplicationsAdapter(applicationItems, this);
		// The load may finish before the adapter is attached, which still works because the
		// adapter holds this same list.
		new AsyncLoader().execute();
		appsView = findViewById(R.id.apps_view);
		appsView.setLayoutManager(new LinearLayoutManager(this));
		appsView.setAdapter(applicationsAdapter);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The badge colour preference also colours the fast-scroll popup and thumb. It defaults to
		// the same red used for badges.
		int accentColor = preferences.getInt("preference_badge_color", Color.parseColor("#f44336"));
		appsView.setPopupBgColor(accentColor);
		appsView.setThumbColor(accentColor);
		appsView.setPopupTextColor(Color.WHITE);
		applicationsAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a first time tutorial when opening the launcher
	 */
	public void showFirstUseTutorial() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default of true shows the tutorial on the first run. The flag is then stored as
		// false.
		if(preferences.getBoolean("first_use", true)) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			int width = size.x;
			TapTargetSequence sequence = new TapTargetSequence(this)
					.targets(TapTarget.forView(findViewById(R.id.fab), getStringRes(R.string.tutorial_drawer_title), getStringRes(R.string.tutorial_drawer_message)).cancelable(false).transparentTarget(true),
							TapTarget.forView(findViewById(R.id.fab), getStringRes(R.string.tutorial_google), getStringRes(R.string.tutorial_google_message)).cancelable(false).transparentTarget(true),
							TapTarget.forView(findViewById(R.id.phone_button), getStringRes(R.string.tutorial_phone), getStringRes(R.string.tutorial_phone_message)).cancelable(false).transparentTarget(true),
							TapTarget.forView(findViewById(R.id.contacts_button), getStringRes(R.string.tutorial_contacts), getStringRes(R.string.tutorial_contacts_message)).cancelable(false).transparentTarget(true),
							TapTarget.forView(findViewById(R.id.sms_button), getStringRes(R.string.tutorial_sms), getStringRes(R.string.tutorial_sms_messages)).cancelable(false).transparentTarget(true),
							TapTarget.forView(findViewById(R.id.camera_button), getStringRes(R.string.tutorial_camera), getStringRes(R.string.tutorial_camera_message)).cancelable(false).transparentTarget(true),
							TapTarget.forBounds(new Rect(width / 2, height / 2, width / 2, height / 2), getStringRes(R.string.tutorial_gestures), getStringRes(R.string.tutorial_long_press)).cancelable(false).icon(getDrawableRes(R.drawable.ic_touch_app_white_24dp)),
							TapTarget.forBounds(new Rect(width / 2, height / 2, width / 2, height / 2), getStringRes(R.string.tutorial_gestures), getStringRes(R.string.tutorial_swipe_bottom)).cancelable(false).icon(getDrawableRes(R.drawable.ic_touch_app_white_24dp)),
							TapTarget.forBounds(new Rect(width / 2, height / 2, width / 2, height / 2), getStringRes(R.string.tutorial_gestures), getStringRes(R.string.tutorial_swipe_top)).cancelable(false).icon(getDrawableRes(R.drawable.ic_touch_app_white_24dp)),
							TapTarget.forBounds(new Rect(width / 2, height / 2, width / 2, height / 2), getStringRes(R.string.tutorial_gestures), getStringRes(R.string.tutorial_double_touch)).cancelable(false).icon(getDrawableRes(R.drawable.ic_touch_app_white_24dp))
					);
			sequence.start();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_use", false);
			editor.apply();
			editor.commit();
		}
	}

	/**
	 * Tutorial used to show a single touch
	 */
	public void showFirstOpenTutorial() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// This tutorial runs each time the panel becomes visible, but the stored flag limits it to
		// the first time.
		if(preferences.getBoolean("first_open", true)) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int height = size.y;
			int width = size.x;
			TapTargetView.showFor(this,
					TapTarget.forBounds(new Rect(width / 2, height / 2, width / 2, height / 2), getStringRes(R.string.tutorial_gestures), getStringRes(R.string.tutorial_single_app)).cancelable(false).icon(getDrawableRes(R.drawable.ic_touch_app_white_24dp))
			);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("first_open", false);
			editor.apply();
			editor.commit();
		}
	}

	public void startVoiceSearch() {
		Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.search_title));
		try {
			// On a device without a speech recogniser the exception is caught and the button does
			// nothing.
			startActivityForResult(speechIntent, 300);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200) {
			// Result of the preferences activity, telling which parts must be refreshed
			if (resultCode == RESULT_OK) {
				// A restart clears the list and reloads it from scratch. AsyncLoader clears the
				// list again before it fills it.
				if (data.getBooleanExtra("restart", false)) {
					applicationItems.clear();
					applicationsAdapter.notifyDataSetChanged();
					applicationsAdapter.reset();
					new AsyncLoader().execute();
				}
				if (data.getBooleanExtra("colors", false)) {
					FloatingActionButton button = findViewById(R.id.fab);
					try {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
						int color = preferences.getInt("preference_badge_color", Color.parseColor("#f44336"));
						button.setBackgroundTintList(ColorStateList.valueOf(color));
						appsView.setPopupBgColor(color);
						appsView.setThumbColor(color);
						findViewById(R.id.sms_badge).setBackgroundColor(color);
						findViewById(R.id.phone_badge).setBackgroundColor(color);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (data.getBooleanExtra("theme", false)) {
					boolean isDarkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_dark_theme", false);
					applyTheme(isDarkTheme);
				}
			}
		} else if (requestCode == 300) {
			// data is null when recognition is cancelled.
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
				// The recogniser puts its best match first, so only that result is searched.
				searchIntent.putExtra(SearchManager.QUERY, results.get(0));
				startActivity(searchIntent);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the home screen. It only acts on the bottom panel.
		if (slideUp.isVisible()) slideUp.hide();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		applicationItems = new ArrayList<>();

		setupAppList();
		setupListeners();
		setTitle(R.string.applications);

		fab = findViewById(R.id.fab);
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			int color = preferences.getInt("preference_badge_color", Color.parseColor("#f44336"));
			fab.setBackgroundTintList(ColorStateList.valueOf(color));
			findViewById(R.id.sms_badge).setBackgroundColor(color);
			findViewById(R.id.phone_badge).setBackgroundColor(color);
			applyTheme(preferences.getBoolean("preference_dark_theme", false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		slideUp = new SlideUp(findViewById(R.id.something));
		slideUp.hideImmediately();
		slideUp.addSlideListener(new SlideUp.SlideListener() {
			@Override
			public void onSlide(float slideOffset) {
			}

			@Override
			public void onVisibilityChanged(int visibility) {
				if (visibility == View.GONE) {
					fab.show();
				} else {
					fab.hide();
					// The single-tap tutorial is triggered whenever the panel becomes visible.
					showFirstOpenTutorial();
				}
			}
		});
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideUp.show();
			}
		});
		fab.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent assistIntent = new Intent(Intent.ACTION_ASSIST);

				// EXTRA_ASSIST_PACKAGE exists only from API 18.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					assistIntent.putExtra(Intent.EXTRA_ASSIST_PACKAGE, getPackageName());
				}

				startActivity(assistIntent);
				return true;
			}
		});

		/* Checking whether the device admin used to lock the screen is active */
		DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mDeviceAdmin = new ComponentName(this, DeviceAdmin.class);
		// The admin state is read once at creation. Later changes arrive through DeviceAdmin.
		isAdminActive = mDPM != null && (mDPM.isAdminActive(mDeviceAdmin));
		showFirstUseTutorial();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each of these receivers is registered in setupListeners, which runs once from onCreate.
		// Every registration must be undone here, or the activity leaks.
		unregisterReceiver(packageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
		unregisterReceiver(smsReceiver);
		unregisterReceiver(phoneStateReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If pressed the menu key on the device, open our bottom sheet dialog
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * DeviceAdmin is used to lock the screen
	 */
	public static class DeviceAdmin extends DeviceAdminReceiver {

		@Override
		public void onDisabled(Context context, Intent intent) {
			// isAdminActive is static, so this receiver, which the system creates on its own, can
			// update it for the activity.
			isAdminActive = false;
		}

		@Override
		public void onEnabled(Context context, Intent intent) {
			isAdminActive = true;
		}
	}

	/**
	 * BroadcastReceiver used to receive events when a package is removed or added in the system
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("PACKAGE", "Package added [" + intent.getAction() + "] " + intent.getData().toString());
			// Any install or removal triggers a full reload of the list.
			new AsyncLoader().execute();
		}
	};

	/**
	 * BroadcastReceiver used to receive events when a notification from a package arrives in the system
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("com.valnero.materiallauncher.Notification$Package")) {
				try {
					String packageName = intent.getStringExtra("com.valnero.materiallauncher.Notification$Package");
					// A null set means the user never saved the ignore preference, so
					// notifications from every package are counted.
					if (ignoredPackages != null) {
						if (!ignoredPackages.contains(packageName)) {
							SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
							int loc = applicationsAdapter.indexOfPackage(packageName);
							ApplicationsAdapter.ApplicationItem item = applicationItems.get(loc);
							item.hasNotifications = true;
							item.notificationCount++;
							item.badgeColor = preferences.getInt("preference_badge_color", Color.parseColor("#f44336"));
							// The item is removed and reinserted at the same index, so the list
							// order and size are unchanged.
							applicationItems.remove(loc);
							applicationItems.add(loc, item);
							// The adapter is notified of the whole data set after each counted
							// notification.
							applicationsAdapter.notifyDataSetChanged();
							Log.w("NotificationBroadcaster", "Updating item " + loc + " with package " + packageName);
						} else {
							Log.w("NotificationBroadcaster", "Ignored notification from package " + packageName);
						}
					} else {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
						int loc = applicationsAdapter.indexOfPackage(packageName);
						ApplicationsAdapter.ApplicationItem item = applicationItems.get(loc);
						item.hasNotifications = true;
						item.notificationCount++;
						item.badgeColor = preferences.getInt("preference_badge_color", Color.parseColor("#f44336"));
						applicationItems.remove(loc);
						applicationItems.add(loc, item);
						applicationsAdapter.notifyDataSetChanged();
						Log.w("NotificationBroadcaster", "Updating item " + loc + " with package " + packageName);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};

	BroadcastReceiver smsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			BadgeView newSMSBadge = findViewById(R.id.sms_badge);
			// The badge is shown as soon as the broadcast arrives, even if the extras bundle is
			// null and the count stays unchanged.
			newSMSBadge.setVisibility(View.VISIBLE);
			if (bundle != null) {
				try {
					Object[] pdus = (Object[]) bundle.get("pdus");
					assert pdus != null;
					// The array length is the number of PDUs in the broadcast, not the number of
					// conversations. A long text split into 3 parts raises the badge by 3.
					// One badge increment per received message part
					for (int i = 0; i < pdus.length; i++) {
						newSMSBadge.setValue((int) newSMSBadge.getNumberValue() + 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "state" is the key of TelephonyManager.EXTRA_STATE, which holds one of the RINGING,
			// OFFHOOK or IDLE values checked below.
			String state = intent.getStringExtra("state");
			if (state != null) {
				if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					isRinging = true;
				}
				if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
					isOffHook = true;
				}
				if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
					// A call that rang but was never answered is a missed call
					if (isRinging && !isOffHook) {
						BadgeView missedCallsBadge = findViewById(R.id.phone_badge);
						missedCallsBadge.setVisibility(View.VISIBLE);
						missedCallsBadge.setValue((int) missedCallsBadge.getNumberValue() + 1);
					}
					// Both flags are cleared on every IDLE state, so each call is judged on its
					// own state sequence.
					isRinging = false;
					isOffHook = false;
				}
			}
		}
	};

	/**
	 * AsyncTask used to load installed applications in background, without blocking the UI thread
	 */
	@SuppressWarnings("unchecked")
	public class AsyncLoader extends AsyncTask {
		// Each load fills its own list in the background, so the list the adapter displays is
		// only changed on the UI thread, and overlapping loads don't mix their items.
		private final List<ApplicationsAdapter.ApplicationItem> loadedItems = new ArrayList<>();

		@Override
		protected Object doInBackground(Object[] params) {
			MainActivity.this.loadApplications(loadedItems);
			return null;
		}

		@Override
		protected void onPostExecute(final Object result) {
			// The shown list is replaced whole, so each reload starts from an empty list instead
			// of appending duplicates.
			applicationItems.clear();
			applicationItems.addAll(loadedItems);
			// doInBackground always returns null, so the cast to Void always succeeds.
			onLoadFinished((Void) result);
		}

		protected void onLoadFinished(Void result) {
			// Labels are sorted case-insensitively, so "apple" comes before "Banana" rather than
			// after every capitalised label.
			Collections.sort(applicationItems, new Comparator<ApplicationsAdapter.ApplicationItem>() {
				@Override
				public int compare(ApplicationsAdapter.ApplicationItem o1, ApplicationsAdapter.ApplicationItem o2) {
					return o1.label.compareToIgnoreCase(o2.label);
				}
			});
			applicationsAdapter.notifyDataSetChanged();
		}
	}
}
