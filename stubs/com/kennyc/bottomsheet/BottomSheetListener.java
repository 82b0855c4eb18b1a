// Stand-in for the kennyc BottomSheet library: told when the sheet shows, when an item is
// tapped and when the sheet is dismissed.
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet bottomSheet);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem menuItem);

    void onSheetDismissed(BottomSheet bottomSheet, int dismissEvent);
}
