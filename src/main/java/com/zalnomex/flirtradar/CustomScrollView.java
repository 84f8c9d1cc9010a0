/*
 * Scroll view that reports, through a Handler.Callback, when its content leaves the top and when
 * it returns there.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Tells its callback when it leaves the top (19, show the lower buy bar) and when it is back at
 * the top (20, hide it), once per change.
 */
public class CustomScrollView extends ScrollView {

	private final int SHOW_UP = 19, SHOW_DOWN = 20;

	private Handler.Callback cb;
	private boolean scrolledDown = false;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(Handler.Callback cb) {
		this.cb = cb;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only transitions are sent: scrolling to 40 sends 19, then to 80 sends nothing, then back
		// to 0 sends 20; with no callback set the flag is not updated either.
		if (cb != null && (t > 0) != scrolledDown) {
			scrolledDown = t > 0;
			cb.handleMessage(new Handler().obtainMessage(scrolledDown ? SHOW_UP : SHOW_DOWN));
		}
	}
}
