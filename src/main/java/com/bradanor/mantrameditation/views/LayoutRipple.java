package com.bradanor.mantrameditation.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A clickable layout used as a player button; a ripple over it shows a press.
 */
public class LayoutRipple extends FrameLayout {
    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setForeground(new RippleDrawable(ColorStateList.valueOf(0x40000000), null,
                new ColorDrawable(Color.WHITE)));
    }
}
