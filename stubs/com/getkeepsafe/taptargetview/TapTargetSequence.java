// Stand-in for the keepsafe TapTargetView library: shows its targets one after another.
package com.getkeepsafe.taptargetview;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class TapTargetSequence {
    private final Activity activity;
    private final Queue<TapTarget> targets = new LinkedList<>();

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(TapTarget... targets) {
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public void start() {
        // Any dismissal moves on here, whereas the library stops the sequence when a target is
        // cancelled.
        if (!targets.isEmpty()) TapTargetView.showFor(activity, targets.remove()).setOnDismissListener(dialog -> start());
    }
}
