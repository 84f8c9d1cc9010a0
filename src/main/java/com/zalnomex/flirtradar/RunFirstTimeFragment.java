/*
 * Runs the first-run gender choice: two panels act as a single-choice pair, and picking either one
 * enables the confirm button. Confirming stores the choice and a first-run flag in the shared
 * preferences, passes the choice to the main page as a message and closes the drawers. As in the
 * other pages, onCreateView looks up the views before attaching listeners.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

public class RunFirstTimeFragment extends SherlockFragment
{
	private String tag = "RunFirstTimeFragment";
	private MainActivity content;
	private SharedPreferences shPrefs;

	private View view;

	private LinearLayout llGenderLeft;
	private LinearLayout llGenderRight;
	private Button btnConfirmGender;

	public RunFirstTimeFragment ()
	{
		content = WsdApp.mainActivity;

	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(tag, "onCreate() called");

		// This is the same preferences file the notification manager reads for its unit setting.
		shPrefs = content.getSharedPreferences("wsd_user_settings",
				Context.MODE_PRIVATE);

	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// An earlier view still attached to a parent is detached before the fresh inflation
		// replaces it.
		if (view != null)
		{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
			{
				parent.removeView(view);
				Log.d(tag, "parent removed");
			}
		}

		view = inflater.inflate(R.layout.first_page, container, false);

		attachViewSources();

		setListeners();

		return view;
	}

	private void attachViewSources ()
	{
		llGenderLeft = (LinearLayout) view.findViewById(R.id.llGenderLeft);
		llGenderRight = (LinearLayout) view.findViewById(R.id.llGenderRight);

		btnConfirmGender = (Button) view.findViewById(R.id.btnConfirmGender);

	}

	private void setListeners ()
	{

		// Each view gets its own listener instance. The instances share no state and choose what
		// to do from the clicked view's id.
		llGenderLeft.setOnClickListener(new OnAdvSwitchClickListener());
		llGenderRight.setOnClickListener(new OnAdvSwitchClickListener());
		btnConfirmGender.setOnClickListener(new OnAdvSwitchClickListener());

	}

	@Override
	public void onResume ()
	{
		super.onResume();
		Log.d(tag, "onResume() called");
	}

	@Override
	public void onPause ()
	{
		super.onPause();
		Log.d(tag, "onPause() called");
	}

	@Override
	public void onSaveInstanceState (Bundle outState)
	{
		Log.d(tag, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
	}

	private class OnAdvSwitchClickListener implements
			android.view.View.OnClickListener
	{

		@Override
		public void onClick (final View item)
		{
			switch (item.getId())
			{
			// Selecting one panel clears the other, so after any panel tap exactly one panel is
			// selected, and the left panel's isSelected alone encodes the choice.
			case R.id.llGenderLeft:
				llGenderLeft.setSelected(true);
				llGenderRight.setSelected(false);
				btnConfirmGender.setEnabled(true);
				break;
			case R.id.llGenderRight:
				llGenderLeft.setSelected(false);
				llGenderRight.setSelected(true);
				btnConfirmGender.setEnabled(true);
				break;
			case R.id.btnConfirmGender:
				// commit writes synchronously. The left panel is male; the main page is told of
				// the pick as the settings page tells it.
				shPrefs.edit().putBoolean("run_app_first_time", true)
						.putBoolean("is_male", llGenderLeft.isSelected()).commit();
				((Handler.Callback) content.mainPage).handleMessage(
						new Handler().obtainMessage(14, llGenderLeft.isSelected()));
				content.drawerLayout.closeDrawers();
				break;

			}
		}

	}

}
