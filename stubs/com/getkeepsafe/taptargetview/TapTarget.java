// Stand-in for the keepsafe TapTargetView library: what one tutorial step points at and says.
package com.getkeepsafe.taptargetview;

import android.graphics.drawable.Drawable;

public class TapTarget {
    final CharSequence title;
    final CharSequence description;
    Drawable icon;
    boolean cancelable = true;

    private TapTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    public static TapTarget a(Object viewOrBounds, CharSequence title, CharSequence description) {
        return new TapTarget(title, description);
    }

    public TapTarget b(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget a(boolean transparentTarget) {
        return this;
    }

    public TapTarget a(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
