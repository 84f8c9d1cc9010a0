/*
 * Builds an alert dialog from two string resources, adding a settings button and a cancel button
 * only when asked for. The settings screen is started by the host activity, not by the fragment,
 * so its result comes back to the activity's onActivityResult under requestCode.
 */
package com.zalnomex.flirtradar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;

/**
 * Dialog with a title and a message. With a settings action its positive button opens that
 * settings screen for requestCode; its negative button sends message 100 to the callback.
 */
public class BaseDialog extends DialogFragment {

	/**
	 * Reaches the callback as msg.what.
	 */
	private final int CANCELED = 100;

	private String tag = "BaseDialog";
	private Handler.Callback cb;
	private int titleRes;
	private int messageRes;
	private String settingsAction;
	private int requestCode;
	private boolean withCancel;

	/**
	 * Fragments need a public no-argument constructor for re-creation; built this way, every field
	 * keeps its default, so there is no button and no callback.
	 */
	public BaseDialog() {
	}

	public BaseDialog(Handler.Callback cb, int titleRes, int messageRes, String settingsAction,
			int requestCode, boolean withCancel) {
		this.cb = cb;
		this.titleRes = titleRes;
		this.messageRes = messageRes;
		this.settingsAction = settingsAction;
		this.requestCode = requestCode;
		this.withCancel = withCancel;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(titleRes).setMessage(messageRes);
		if (settingsAction != null) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(tag, "opening " + settingsAction);
					getActivity().startActivityForResult(new Intent(settingsAction), requestCode);
				}
			});
		}
		if (withCancel) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Requires cb whenever withCancel is true; the message is passed straight to
					// handleMessage, not posted, so the callback runs inside the click.
					cb.handleMessage(new Handler().obtainMessage(CANCELED));
				}
			});
		}
		return builder.create();
	}
}
