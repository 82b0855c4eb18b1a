// Stand-in for the kennyc BottomSheet library: one entry of the sheet.
package com.kennyc.bottomsheet.menu;

import android.content.Context;

public class BottomSheetMenuItem {
    public final int id;
    public final CharSequence title;
    public final int iconRes;

    public BottomSheetMenuItem(Context context, int id, CharSequence title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }
}
