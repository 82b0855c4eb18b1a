// Stand-in for the keepsafe TapTargetView library: what one tutorial step points at and says.
package com.getkeepsafe.taptargetview;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class TapTarget {
    final CharSequence title;
    final CharSequence description;
    Drawable icon;
    boolean cancelable = true;

    private TapTarget(CharSequence title, CharSequence description) {
        this.title = title;
        this.description = description;
    }

    /**
     * This stub drops the view, whereas the library's target circles it on screen.
     */
    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(title, description);
    }

    public static TapTarget forBounds(Rect bounds, CharSequence title, CharSequence description) {
        return new TapTarget(title, description);
    }

    public TapTarget cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTarget transparentTarget(boolean transparentTarget) {
        return this;
    }

    public TapTarget icon(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
