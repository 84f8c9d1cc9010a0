/*
 * Static helpers for decimal rounding and for freeing a view tree.
 */
package com.zalnomex.flirtradar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ConvertHelper {

	/**
	 * BigDecimal.valueOf goes through the double's shortest decimal text, so round(2.675, 2) gives
	 * 2.68 and round(48.1234567, 5) gives 48.12346 under HALF_UP.
	 */
	public static double round(double value, int decimals) {
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Frees a page's view tree: drops the drawables' callbacks and removes the children.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because it rejects removeAllViews; grandchildren are freed before
		// each group is emptied.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
}
