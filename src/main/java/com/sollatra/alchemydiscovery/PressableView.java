/*
 * An AppCompatImageView subclass whose only override, setPressed, passes the state straight to the
 * parent.
 */
package com.sollatra.alchemydiscovery;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class PressableView extends AppCompatImageView {

	public PressableView(Context context) {
		super(context);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
	}

}
