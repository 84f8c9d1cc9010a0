/*
 * Exposes the main activity statically so StreamController can reach its context.
 */
package com.zalnomex.flirtradar;

import android.app.Application;

public class WsdApp extends Application {

	public static MainActivity mainActivity;

}
