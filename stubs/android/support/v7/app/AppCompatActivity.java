// Stand-in for the support library's AppCompatActivity (appcompat-v7): a plain framework Activity.
package android.support.v7.app;

/**
 * No AppCompat methods.
 */
public class AppCompatActivity extends android.app.Activity {
}
