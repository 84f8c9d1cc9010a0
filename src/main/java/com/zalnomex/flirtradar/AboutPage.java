/*
 * Inflates the about layout and writes the installed package's version name after "Version ",
 * giving for example "Version 1.0". If the package manager cannot find the app's own package, the
 * layout's text stays as inflated and only a debug line is logged.
 */
package com.zalnomex.flirtradar;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The app's name and version.
 */
public class AboutPage extends SherlockFragment {

	private String tag = "AboutPage";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_page, container, false);
		try {
			String version = getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			((TextView) view.findViewById(R.id.txt_version)).setText("Version " + version);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(tag, "no package info: " + e.getMessage());
		}
		return view;
	}
}
