/*
 * Image button with no background and no minimum size, whose height is measured against the width
 * spec instead of its own height spec.
 */
package am2.driverapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class SettingColorButton extends AppCompatImageButton {
    public SettingColorButton(Context context) {
        this(context, null);
    }

    public SettingColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec as the height spec ties the height to the width constraint. For
        // example, an exact 48-pixel width also forces an exact 48-pixel height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    private void init() {
        // Clearing the background and both minimums lets the measured size depend only on the
        // image and the width spec.
        setBackgroundDrawable(null);
        setMinimumHeight(0);
        setMinimumWidth(0);
    }
}
