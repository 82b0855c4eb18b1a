// Stand-in for the kennyc BottomSheet library: a dialog at the bottom of the screen listing
// its items with their icons; a tap hands the item, as a framework MenuItem, to the listener.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {
    private BottomSheet(Context context, List<BottomSheetMenuItem> items, BottomSheetListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        Menu menu = new PopupMenu(context, list).getMenu();
        for (BottomSheetMenuItem item : items) {
            MenuItem menuItem = menu.add(Menu.NONE, item.id, Menu.NONE, item.title);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextSize(18);
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            row.setCompoundDrawablePadding(32);
            row.setPadding(48, 36, 48, 36);
            row.setOnClickListener(v -> {
                listener.onSheetItemSelected(this, menuItem);
                dismiss();
            });
            list.addView(row);
        }
        setContentView(list);
        getWindow().setGravity(Gravity.BOTTOM);
        setOnShowListener(dialog -> listener.onSheetShown(this));
        // The dismiss event is always 0 here, whereas the library reports how the sheet was
        // closed.
        setOnDismissListener(dialog -> listener.onSheetDismissed(this, 0));
    }

    public static class Builder {
        private final Context context;
        private final List<BottomSheetMenuItem> items = new ArrayList<>();
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addMenuItem(BottomSheetMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet create() {
            return new BottomSheet(context, items, listener);
        }
    }
}
