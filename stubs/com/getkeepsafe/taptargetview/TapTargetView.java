// Stand-in for the keepsafe TapTargetView library: shows one target as a dialog with its
// title, description and icon, dismissed by a tap on OK.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.app.AlertDialog;

public class TapTargetView {
    /**
     * Returns the dialog, not a TapTargetView.
     */
    public static AlertDialog showFor(Activity activity, TapTarget target) {
        return new AlertDialog.Builder(activity)
                .setTitle(target.title)
                .setMessage(target.description)
                .setIcon(target.icon)
                .setCancelable(target.cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
