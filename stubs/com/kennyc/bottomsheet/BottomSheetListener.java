// Stand-in for the kennyc BottomSheet library: told when the sheet shows, when an item is
// tapped and when the sheet is dismissed.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void a(BottomSheet bottomSheet);

    void a(BottomSheet bottomSheet, MenuItem menuItem);

    void a(BottomSheet bottomSheet, int dismissEvent);
}
