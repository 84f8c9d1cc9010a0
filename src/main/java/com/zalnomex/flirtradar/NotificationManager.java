/*
 * Queues incoming event records and shows them one at a time as full-screen translucent dialogs,
 * each with a distance, a name, an optional place, and an icon, background and sound chosen by
 * type. handleMessage appends a list carried in a message's obj and, when no dialog is showing,
 * posts MSG_UPDATE_TIMER to mHandler. mHandler calls goNextDialog, which advances actDialog and
 * shows the next entry or, past the end, resets the queue. Cancelling a dialog, by tapping it or
 * pressing back, posts the same message 500 ms later, so the chain continues until every queued
 * event has been shown.
 */
package com.zalnomex.flirtradar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnomex.data_structures.EventDataStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manage notifications about new events
 * 
 */
public class NotificationManager implements Handler.Callback
{

	private MainActivity content;
	private SharedPreferences settings;

	private String tag = "NotificationManager";
	private String stringDistanceUnit = "m";
	private MediaPlayer mp;
	/**
	 * Holds all events of the current run. It keeps growing while dialogs are showing and is
	 * cleared in goNextDialog once the last entry has been passed.
	 */
	List<EventDataStruct> dialogsQuenque;
	int dialogsCount;
	/**
	 * Index of the entry on screen, or -1 when idle; it also decides whether a new batch has to
	 * start the chain.
	 */
	int actDialog;
	/**
	 * Multiplier from metres to the display unit: 1 by default, and 3.28084 once the feet setting
	 * is seen. With feet, 100 m shows as 328 ft.
	 */
	float ratio;
	private final int OBTAIN_ONLY_NEW_FULL_EVENTS = 18;
	private final int MSG_UPDATE_TIMER = 111;

	private NotificationManager mNotificationManager;

	private Dialog dialogNotifiEvent;

	public NotificationManager()
	{
		content = WsdApp.mainActivity;
		// shared preferences of user
		settings = content.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
		dialogsQuenque = new ArrayList<EventDataStruct>();
		dialogsCount = 0;
		actDialog = -1;
		ratio = 1;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		Log.d(tag, "handleMessage, what:" + msg.what);
		switch (msg.what)
		{
		case OBTAIN_ONLY_NEW_FULL_EVENTS:
			// only new events are obtained
			if (!settings.getBoolean("is_meter_unit", true))
			{
				ratio = 3.28084f;
				stringDistanceUnit = "ft.";
			}
			// obj must be a List of EventDataStruct. New items go to the end, behind any that have
			// not yet been shown.
			dialogsQuenque.addAll((List<EventDataStruct>)msg.obj);

			dialogsCount = dialogsQuenque.size();
			// call next notification dialog trough handler
			if (dialogsCount > 0 && actDialog == -1)
				mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
			break;

		}
		return false;
	}

	private void startQuenque()
	{
		
	};

	private void goNextDialog()
	{
		// Trace with two queued events: -1 becomes 0 and the first is shown; its cancel gives 1
		// and the second is shown; the next cancel gives 2, which is past dialogsCount - 1, so the
		// state resets.
		actDialog++;
		if (actDialog <= dialogsCount - 1)
			showNotification();
		else
		{
			actDialog = -1;
			dialogsQuenque.clear();
		}
	}

	// Show Notification with new event details + show Popup Window with
	// details.
	private void showNotification()
	{
		dialogNotifiEvent = new Dialog(content,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogNotifiEvent.setContentView(R.layout.notification_dialog);
		// Any cancel, including back, schedules the next dialog after half a second, which leaves
		// a gap between consecutive popups.
		dialogNotifiEvent.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				Log.d(tag, "dialogCanceled()");
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 500);
			}
		});
		Window window = dialogNotifiEvent.getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		TextView txtDistance = (TextView) dialogNotifiEvent.findViewById(R.id.txtDistance);
		// The distance, in metres, is converted by ratio and truncated, not rounded. For example,
		// 123.9 shows as "123 m".
		txtDistance.setText((int) (dialogsQuenque.get(actDialog).getDistance() * ratio) + " "
				+ stringDistanceUnit);
		// The name always goes in the street field. The city line shows getPOI when it is present
		// and is hidden otherwise.
		if (dialogsQuenque.get(actDialog).getPOI() != null)
		{
			TextView txtStreet = (TextView) dialogNotifiEvent.findViewById(R.id.txtStreet);
			txtStreet.setText(dialogsQuenque.get(actDialog).getUserName());
			TextView txtCity = (TextView) dialogNotifiEvent.findViewById(R.id.txtCity);
			txtCity.setText(dialogsQuenque.get(actDialog).getPOI());
		} else
		{
			TextView txtStreet = (TextView) dialogNotifiEvent.findViewById(R.id.txtStreet);
			txtStreet.setText(dialogsQuenque.get(actDialog).getUserName());
			TextView txtCity = (TextView) dialogNotifiEvent.findViewById(R.id.txtCity);
			txtCity.setVisibility(View.GONE);
		}
		// Types outside 1 to 8 match no case and keep these 0 and null defaults.
		int resIcon = 0;
		Drawable resBg = null;
		int resSound = 0;
		Resources res = content.getResources();
		// types 1-4 use the blue background, types 5-8 the pink one
		switch (dialogsQuenque.get(actDialog).getType())
		{

		case 1:
			resSound = R.raw._1;
			resIcon = R.drawable.alert_ico_1;
			resBg = res.getDrawable(R.drawable.bg_blue_alert);
			break;

		case 2:
			resSound = R.raw._2;
			resIcon = R.drawable.alert_ico_2;
			resBg = res.getDrawable(R.drawable.bg_blue_alert);
			break;

		case 3:
			resSound = R.raw._3;
			resIcon = R.drawable.alert_ico_3;
			resBg = res.getDrawable(R.drawable.bg_blue_alert);
			break;

		case 4:
			resSound = R.raw._4;
			resIcon = R.drawable.alert_ico_4;
			resBg = res.getDrawable(R.drawable.bg_blue_alert);
			break;

		case 5:
			resSound = R.raw._1;
			resIcon = R.drawable.alert_ico_1;
			resBg = res.getDrawable(R.drawable.bg_pink_alert);
			break;

		case 6:
			resSound = R.raw._2;
			resIcon = R.drawable.alert_ico_2;
			resBg = res.getDrawable(R.drawable.bg_pink_alert);

			break;

		case 7:
			resSound = R.raw._3;
			resIcon = R.drawable.alert_ico_3;
			resBg = res.getDrawable(R.drawable.bg_pink_alert);

			break;

		case 8:
			resSound = R.raw._4;
			resIcon = R.drawable.alert_ico_4;
			resBg = res.getDrawable(R.drawable.bg_pink_alert);

			break;

		}
		ImageView imgTypeEvent = (ImageView) dialogNotifiEvent.findViewById(R.id.imgTypeEvent);
		imgTypeEvent.setImageResource(resIcon);
		LinearLayout llDialogNotifiEvent = (LinearLayout) dialogNotifiEvent
				.findViewById(R.id.rlNotificationDialog);
		llDialogNotifiEvent.setBackgroundDrawable(resBg);

		// Tapping the dialog body cancels it, which triggers the cancel listener above and so
		// moves on to the next dialog.
		llDialogNotifiEvent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialogNotifiEvent.cancel();

			}
		});
		// mp is replaced for every dialog; the previous sound's player is released first.
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(content, resSound);
		mp.start();
		dialogNotifiEvent.show();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs this object,
	 * and goNextDialog runs on that thread.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_UPDATE_TIMER:

				goNextDialog();

				break;
			}
		}
	};

}
