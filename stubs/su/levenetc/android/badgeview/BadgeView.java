// Stand-in for the levenetc BadgeView library: a small view that shows a number.
package su.levenetc.android.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView {
    private int value;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setPadding(12, 2, 12, 2);
        setValue(0);
    }

    public void setValue(int value) {
        this.value = value;
        setText(String.valueOf(value));
    }

    public float getNumberValue() {
        return value;
    }
}
