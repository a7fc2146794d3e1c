package com.sollatra.alchemydiscovery;

import android.content.Context;

public class PressableView extends androidx.appcompat.widget.l {

	public PressableView(Context context) {
		super(context);
	}

	@Override
	public void setPressed(boolean pressed) {
		// Adds nothing to the superclass behaviour; the call is only passed through.
		super.setPressed(pressed);
	}

}
