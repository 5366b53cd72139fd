package com.belvaro.quicksort;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows its own pressed and disabled states on whatever background the layout
 * gives it: pressed darkens the background, disabled fades the whole button.
 */
public class AutoStateButton extends Button {

	public AutoStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable background = getBackground();
		if (background != null) {
			if (isPressed()) {
				background.setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
			} else {
				background.clearColorFilter();
			}
		}
		setAlpha(isEnabled() ? 1f : 0.5f);
	}
}
