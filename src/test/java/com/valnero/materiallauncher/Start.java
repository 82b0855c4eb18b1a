/*
 * Installs four apps in Robolectric's shadow package manager and starts MainActivity with the home
 * intent. It then prints the label shown in each list row and saves a PNG of the drawn window. The
 * install calls come before startHome so the apps are present when the activity starts. startHome
 * runs AsyncTasks inline and idles the main looper, so queued work is done before rows and texts
 * read the list. Native graphics mode makes Robolectric draw real pixels, so the saved picture is
 * not blank.
 */
package com.valnero.materiallauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the launcher as Android starts a home screen, on a device with a few apps, prints its rows and saves its picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) {
        // Lets the test run as a plain Java program; the exit code is 0 when every test passes and
        // 1 otherwise.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Installs an app with one launchable activity, as the package manager then lists it. */
    static void install(String packageName, String label, String... actions) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // Gives back the existing ActivityInfo when the component is already there, so installing
        // a package twice relabels the same activity.
        ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
        activity.applicationInfo.nonLocalizedLabel = label;
        // With no actions given, the activity gets MAIN plus LAUNCHER and counts as a launcher
        // entry. With actions, as in install("p", "P", Intent.ACTION_VIEW), it gets VIEW plus
        // DEFAULT and is not one. Only the first action is used.
        IntentFilter filter = new IntentFilter(actions.length > 0 ? actions[0] : Intent.ACTION_MAIN);
        filter.addCategory(actions.length > 0 ? Intent.CATEGORY_DEFAULT : Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, filter);
    }

    static MainActivity startHome() {
        // AsyncTasks then run at once on the calling thread instead of being queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due by then,
        // including posts delayed up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The rows the apps list shows. */
    static List<View> rows(MainActivity activity) {
        ViewGroup list = activity.findViewById(R.id.apps_view);
        List<View> rows = new ArrayList<>();
        // Counts only the child views that are present, so rows that are not laid out are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The text of the view with that id in each row, or "hidden" where it doesn't show. */
    static List<String> texts(MainActivity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) texts.add(text(row.findViewById(id)));
        return texts;
    }

    static String text(View view) {
        // INVISIBLE and GONE both give "hidden". A visible view must be a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "hidden";
    }

    @Test
    public void show() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.camera", "camera");
        install("com.example.browser", "Browser");
        install("com.example.notes", "notes");
        MainActivity activity = startHome();
        System.out.println("Rows: " + texts(activity, R.id.app_label));
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException if the window has not been laid out to a
        // non-zero size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist
        // or this throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/home.png");
    }
}
