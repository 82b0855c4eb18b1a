/*
 * Robolectric tests that drive MainActivity the way a user would. They tap rows and buttons, swipe
 * and double tap the empty area, send system broadcasts, post notifications and return results
 * from the settings and speech screens. They then check the visible labels, badges and colours,
 * and the next Intent started. Each test starts with the same three apps from the @Before method.
 * The helpers at the top wrap touch events, broadcasts and the menu sheet, so each test reads as a
 * list of steps. Native graphics mode gives the icon bitmaps real pixels to compare.
 */
package com.valnero.materiallauncher;

import static com.valnero.materiallauncher.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.SearchManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    /**
     * Static so the static helpers can reach the application; it is set again before each test.
     */
    static Context context;

    @Before
    public void apps() {
        context = RuntimeEnvironment.getApplication();
        // The labels mix upper and lower case, so the sorted order also tests case: "camera" must
        // land between "Browser" and "Mail".
        install("com.example.mail", "Mail");
        install("com.example.camera", "camera");
        install("com.example.browser", "Browser");
    }

    static Intent started(MainActivity activity) {
        // Takes the next recorded start from the shadow's queue. Each call uses up one Intent, and
        // the call returns null once none is left, which the cancelled voice search test relies
        // on.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // Lets the receivers' work finish before the caller's assertions run.
        idle();
    }

    static void touch(View view, long downTime, long time, int action, float y) {
        // Every touch uses x 100 and meta state 0 and varies only y, so each gesture is either
        // vertical or a tap in place.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, 100, y, 0));
    }

    static void swipe(MainActivity activity, float fromY, float toY) {
        View area = activity.findViewById(R.id.main_dummy);
        long t = SystemClock.uptimeMillis();
        touch(area, t, t, MotionEvent.ACTION_DOWN, fromY);
        // A down, a move to the midpoint and an up, 10 ms apart. Going from y 400 to 100 covers
        // 300 px in 20 ms, about 15000 px/s, well past the 100 px and 100 px/s swipe limits.
        touch(area, t, t + 10, MotionEvent.ACTION_MOVE, (fromY + toY) / 2);
        touch(area, t, t + 20, MotionEvent.ACTION_UP, toY);
        idle();
    }

    static int colour(View view) {
        // The view's background must be a plain ColorDrawable; any other drawable makes this cast
        // throw ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** Opens the menu with the menu key and taps its entry at index. */
    static void menu(MainActivity activity, int index) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The sheet is the first child of the latest dialog's content frame, and its children are
        // the entries in order. The tests use 0 for the wallpaper, 1 for settings and 2 to clear
        // the notification counts.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(index).performClick();
        idle();
    }

    @Test
    public void listsLaunchableAppsSortedOpensThemAndReloads() {
        MainActivity activity = startHome();
        // Rows follow the sorted labels, so row 2 is Mail, and clicking it must start
        // com.example.mail.
        assertEquals(List.of("Browser", "camera", "Mail"), texts(activity, R.id.app_label));
        rows(activity).get(2).performClick();
        assertEquals("com.example.mail", started(activity).getComponent().getPackageName());

        install("com.example.atlas", "atlas");
        // Once the added-package broadcast is handled, the new app appears and sorts first.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")));
        assertEquals(List.of("atlas", "Browser", "camera", "Mail"), texts(activity, R.id.app_label));

        List<Runnable> loads = new ArrayList<>();
        // From here on, each AsyncTask's work is queued instead of run. The remove and the add
        // therefore both start loads before either finishes. Running the queue afterwards checks
        // that two overlapping reloads still end with each app listed exactly once.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.atlas")));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.atlas")));
        loads.forEach(Runnable::run);
        idle();
        assertEquals(List.of("atlas", "Browser", "camera", "Mail"), texts(activity, R.id.app_label));
    }

    @Test
    public void panelOpensClosesAndItsButtonsStartTheirApps() {
        MainActivity activity = startHome();
        View panel = activity.findViewById(R.id.something);
        View fab = activity.findViewById(R.id.fab);
        assertEquals(View.GONE, panel.getVisibility());
        fab.performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, fab.getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());

        activity.findViewById(R.id.phone_button).performClick();
        assertEquals(Intent.ACTION_DIAL, started(activity).getAction());
        activity.findViewById(R.id.contacts_button).performClick();
        assertEquals("content://contacts/people", started(activity).getDataString());
        activity.findViewById(R.id.sms_button).performClick();
        assertEquals("vnd.android-dir/mms-sms", started(activity).getType());
        activity.findViewById(R.id.camera_button).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started(activity).getAction());
    }

    @Test
    public void missedCallsAndSmsRaiseTheirBadgesUntilOpened() {
        MainActivity activity = startHome();
        // Three calls: one rang and went idle without an answer, one was answered, and one was
        // outgoing. Only the first is missed, which gives a badge of "1".
        for (String[] call : new String[][]{{"RINGING", "IDLE"}, {"RINGING", "OFFHOOK", "IDLE"}, {"OFFHOOK", "IDLE"}}) {
            for (String state : call) broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
        }
        assertEquals("1", text(activity.findViewById(R.id.phone_badge)));
        activity.findViewById(R.id.phone_button).performClick();
        // Opening the dialer clears the missed-call badge.
        assertEquals("hidden", text(activity.findViewById(R.id.phone_badge)));

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // Two PDU entries in one broadcast are expected to give a badge of "2".
        sms.putExtra("pdus", new Object[]{new byte[1], new byte[1]});
        broadcast(sms);
        assertEquals("2", text(activity.findViewById(R.id.sms_badge)));
        activity.findViewById(R.id.sms_button).performClick();
        assertEquals("hidden", text(activity.findViewById(R.id.sms_badge)));
    }

    @Test
    public void searchFieldSearchesTheWebAndEmpties() {
        MainActivity activity = startHome();
        SearchView search = activity.findViewById(R.id.search_widget);
        // Passing true submits the query as if the user pressed search; the field must then be
        // empty.
        search.setQuery("weather", true);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_WEB_SEARCH, intent.getAction());
        assertEquals("weather", intent.getStringExtra(SearchManager.QUERY));
        assertEquals("", search.getQuery().toString());
    }

    @Test
    public void voiceSearchSearchesItsBestMatchAndNothingWhenCancelled() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.voice_search).performClick();
        Intent recognition = started(activity);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.getAction());
        // A cancelled recognition carries no data and must start nothing, so started() returns
        // null.
        shadowOf(activity).receiveResult(recognition, MainActivity.RESULT_CANCELED, null);
        assertNull(started(activity));
        ArrayList<String> results = new ArrayList<>(List.of("best", "second"));
        // Only the first result in the list is searched.
        shadowOf(activity).receiveResult(recognition, MainActivity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, results));
        assertEquals("best", started(activity).getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void longPressOnFabStartsTheAssistant() {
        MainActivity activity = startHome();
        activity.findViewById(R.id.fab).performLongClick();
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_ASSIST, intent.getAction());
        // The assistant Intent names this app as the one asking for help.
        assertEquals(context.getPackageName(), intent.getStringExtra(Intent.EXTRA_ASSIST_PACKAGE));
    }

    @Test
    public void menuOpensTheWallpaperChooserAndSettings() {
        MainActivity activity = startHome();
        menu(activity, 0);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wallpaper picker is wrapped in a chooser, so its real action is inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        menu(activity, 1);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result, and its reply comes back to the activity under request
        // code 200.
        assertEquals(200, settings.requestCode);
    }

    @Test
    public void gesturesOpenAndCloseThePanelLockAndShowTheMenu() {
        MainActivity activity = startHome();
        View panel = activity.findViewById(R.id.something);
        // A swipe up from y 400 to 100 opens the panel, and the reverse swipe closes it.
        swipe(activity, 400, 100);
        assertEquals(View.VISIBLE, panel.getVisibility());
        swipe(activity, 100, 400);
        assertEquals(View.GONE, panel.getVisibility());

        View area = activity.findViewById(R.id.main_dummy);
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // The first pass runs without device admin, so a double tap must not lock. The receiver
        // call at the end of the pass enables admin, so the second pass must lock.
        for (int admin = 0; admin < 2; admin++) {
            long t = SystemClock.uptimeMillis();
            touch(area, t, t, MotionEvent.ACTION_DOWN, 100);
            touch(area, t, t + 50, MotionEvent.ACTION_UP, 100);
            // The second tap comes down 150 ms after the first, which is within the double-tap
            // timeout.
            touch(area, t + 150, t + 150, MotionEvent.ACTION_DOWN, 100);
            touch(area, t + 150, t + 200, MotionEvent.ACTION_UP, 100);
            idle();
            assertEquals(admin == 1, keyguard.isKeyguardLocked());
            new MainActivity.DeviceAdmin().onReceive(context, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        }

        // A down with no up after it ends as a long press, which must show the bottom sheet menu.
        touch(area, SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.kennyc.bottomsheet.BottomSheet);
    }

    @Test
    public void darkThemeColoursCardsAndRowsAtStart() {
        // commit() writes at once, so the theme is stored before the activity reads it at start.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preference_dark_theme", true).commit();
        MainActivity activity = startHome();
        int dark = context.getColor(R.color.cardview_dark_background);
        assertEquals(dark, colour(activity.findViewById(R.id.apps_card_container)));
        assertEquals(dark, colour(activity.findViewById(R.id.something_else_container)));
        View row = rows(activity).get(0);
        assertEquals(dark, colour(row));
        // In the dark theme the row label is white.
        assertEquals(0xffffffff, ((TextView) row.findViewById(R.id.app_label)).getCurrentTextColor());
    }

    @Test
    public void tutorialsShowOnlyOnce() {
        MainActivity activity = startHome();
        // The first tutorial appears on the first start, and confirming it shows the next one.
        AlertDialog step = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.tutorial_drawer_title), shadowOf(step).getTitle());
        step.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(context.getString(R.string.tutorial_google), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        activity.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(context.getString(R.string.tutorial_single_app), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        activity.onBackPressed();
        idle();
        // Counts the dialogs once each tutorial has been seen. Opening the panel again and
        // starting fresh must not add any.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fab).performClick();
        startHome();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void notificationsRaiseCountsButNotForIgnoredOrUnlistedAppsUntilCleared() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("ignore_notifications_summary", Set.of("com.example.camera"))
                .putInt("preference_badge_color", 0xff2196f3).commit();
        MainActivity activity = startHome();
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // The expected badge of row 2 (Mail) after each post: the first mail post makes 1, the
        // ignored camera and the unlisted package leave it at 1, and a second mail post makes 2.
        // The other two rows stay hidden throughout.
        List<String> expected = List.of("1", "1", "1", "2");
        String[] packages = {"com.example.mail", "com.example.camera", "com.example.none", "com.example.mail"};
        for (int i = 0; i < packages.length; i++) {
            // Calling the listener directly sends the same local broadcast that a real posted
            // notification would.
            listener.onNotificationPosted(new StatusBarNotification(packages[i], packages[i], 1, null, 0, 0, new Notification(), Process.myUserHandle(), null, 0));
            idle();
            assertEquals(List.of("hidden", "hidden", expected.get(i)), texts(activity, R.id.app_badge));
        }
        // The shown badge takes the stored colour.
        assertEquals(0xff2196f3, colour(rows(activity).get(2).findViewById(R.id.app_badge)));
        menu(activity, 2);
        // Menu entry 2 clears every count.
        assertEquals(List.of("hidden", "hidden", "hidden"), texts(activity, R.id.app_badge));
    }

    @Test
    public void settingsChangesReloadRecolourAndRetheme() {
        install("com.example.pack", "Pack", "org.adw.launcher.THEMES");
        MainActivity activity = startHome();
        menu(activity, 1);
        Intent intent = started(activity);
        // The settings activity is built from the exact Intent MainActivity started, and its
        // result is later fed back under that same Intent.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        assertEquals(5, settings.getPreferenceScreen().getPreferenceCount());
        ListPreference packs = (ListPreference) settings.findPreference("icon_preference");
        // "Default" comes first, then each installed pack by label and package.
        assertEquals(List.of("Default", "Pack"), List.of(packs.getEntries()));
        assertEquals(List.of("default", "com.example.pack"), List.of(packs.getEntryValues()));
        MultiSelectListPreference hidden = (MultiSelectListPreference) settings.findPreference("hide_apps_preference");
        assertTrue(List.of(hidden.getEntries()).contains("Mail"));

        // Each change here sets a different flag: hiding Mail asks for a reload, the colour for a
        // recolour and the dark theme for a retheme. All three reach MainActivity in one result.
        hidden.setValues(Set.of("com.example.mail"));
        Preference colour = settings.findPreference("preference_badge_color");
        // Calls the listener straight away with the list's string value, which it stores as
        // 0xff2196f3.
        colour.getOnPreferenceChangeListener().onPreferenceChange(colour, "#2196f3");
        ((CheckBoxPreference) settings.findPreference("preference_dark_theme")).setChecked(true);
        // Feeds the settings' gathered result back as if the user had left that screen.
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertEquals(List.of("Browser", "camera"), texts(activity, R.id.app_label));
        // Both the FAB tint and the phone badge follow the new badge colour.
        assertEquals(0xff2196f3, activity.findViewById(R.id.fab).getBackgroundTintList().getDefaultColor());
        assertEquals(0xff2196f3, colour(activity.findViewById(R.id.phone_badge)));
        assertEquals(context.getColor(R.color.cardview_dark_background), colour(activity.findViewById(R.id.apps_card_container)));
    }

    @Test
    public void iconPackGivesMappedAndTreatedIconsUntilRemoved() throws Exception {
        Path pack = Files.createTempDirectory("pack");
        Files.createDirectories(pack.resolve("res/xml"));
        Files.createDirectories(pack.resolve("res/drawable"));
        Files.writeString(pack.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.pack\"/>");
        // The appfilter maps Mail to the "mail" drawable and sets a back image at scale 0.5, with
        // no mask or overlay. An app without a mapping is drawn at half size on the back image,
        // with nothing cut out or laid over it.
        Files.writeString(pack.resolve("res/xml/appfilter.xml"), "<resources><iconback img1=\"back\"/><scale factor=\"0.5\"/>"
                + "<item component=\"ComponentInfo{com.example.mail/com.example.mail.Main}\" drawable=\"mail\"/></resources>");
        Files.copy(Path.of("src/main/res/drawable/ic_call_white_24dp.png"), pack.resolve("res/drawable/mail.png"));
        Files.copy(Path.of("src/main/res/drawable/ic_camera_alt_white_24dp.png"), pack.resolve("res/drawable/back.png"));
        // aapt compiles the pack into an apk, whose resources are then registered as
        // com.example.pack's, so the handler can find its appfilter and drawables.
        new ProcessBuilder("aapt", "package", "-M", pack + "/AndroidManifest.xml", "-S", pack + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", pack + "/pack.apk").inheritIO().start().waitFor();
        AssetManager assets = new AssetManager();
        assets.addAssetPath(pack + "/pack.apk");
        ShadowPackageManager.resources.put("com.example.pack", new Resources(assets, null, null));
        install("com.example.pack", "Pack", "org.adw.launcher.THEMES");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("icon_preference", "com.example.pack").commit();
        MainActivity activity = startHome();
        int green = 0xff4caf50, blue = 0xff2196f3;
        // Row 2 is Mail, whose mapped pack icon is expected to be green at (12,12).
        assertEquals(green, icon(activity, 2).getPixel(12, 12));
        // Row 1 is camera, which has no mapping, so it gets the generated icon. For a 24 px back
        // image, the half-scale app icon fills (6,6) to (18,18), so (5,5) still shows the blue
        // back image and (12,12) does not.
        Bitmap treated = icon(activity, 1);
        assertEquals(blue, treated.getPixel(5, 5));
        assertNotEquals(blue, treated.getPixel(12, 12));

        // After the pack is deleted, the removal broadcast reloads the list, and neither pixel
        // keeps the pack's colour.
        shadowOf(context.getPackageManager()).deletePackage("com.example.pack");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.pack")));
        assertNotEquals(green, icon(activity, 2).getPixel(12, 12));
        assertNotEquals(blue, icon(activity, 1).getPixel(5, 5));
    }

    static Bitmap icon(MainActivity activity, int row) {
        // Turns the row's drawable into a bitmap with the activity's own drawableToBitmap, so its
        // pixels can be read.
        return activity.drawableToBitmap(((ImageView) rows(activity).get(row).findViewById(R.id.app_icon)).getDrawable());
    }
}
