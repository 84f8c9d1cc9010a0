/*
 * Shows a page whose three tappable areas all start the same purchase flow through the main
 * activity's navigator, with the current price written into two text views. onCreateView inflates
 * the view, and attachViewSources must run before setListeners because the listeners are attached
 * to the views it looks up. The fragment also hands itself to the custom scroll view.
 * handleMessage reacts to what codes 19 and 20 by sliding the lower buy panel up or back down with
 * a one-second translate animation.
 */
package com.zalnomex.flirtradar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class MorePage extends SherlockFragment implements Handler.Callback
{

	private String tag = "MorePage";

	private MainActivity content;
	private View view;
	float density;

	private RelativeLayout rlButtonBuyUp;
	private RelativeLayout rlButtonBuyDown;
	private LinearLayout llBuyDown;

	private CustomScrollView scrollView;
	
	private TextView txtCost;
	private TextView txtCostDown;

	public MorePage ()
	{
		// The activity is read from a static field on the app class at construction time, so that
		// field must be set before this fragment is built; every click listener goes through it.
		content = WsdApp.mainActivity;
		
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(tag, "onCreate() called");

		// Screen density scales the slide distance in getAnimation, so it is read here, before any
		// view or scroll message exists.
		density = content.getResources().getDisplayMetrics().density;
		
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// An earlier view still attached to a parent is detached first. The field is then replaced
		// by a fresh inflation, so the old views and their listeners are dropped.
		if (view != null)
		{
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
			{
				parent.removeView(view);
				Log.d(tag, "parent removed");
			}
		}
		view = inflater.inflate(R.layout.more_page, container, false);

		attachViewSources();
		setListeners();

		return view;
	}

	private void attachViewSources ()
	{
		rlButtonBuyUp = (RelativeLayout) view.findViewById(R.id.rlButtonBuyUp);
		rlButtonBuyDown = (RelativeLayout) view.findViewById(R.id.rlButtonBuyDown);
		llBuyDown = (LinearLayout) view.findViewById(R.id.llBuyDown);
		txtCost = (TextView) view.findViewById(R.id.txtCost);
		// Both price labels show MainActivity.price as it stands when the view is built; the value
		// is read once here.
		txtCost.setText(MainActivity.price);
		txtCostDown = (TextView) view.findViewById(R.id.txtCostDown);
		txtCostDown.setText(MainActivity.price);
		scrollView = (CustomScrollView) view.findViewById(R.id.scrollView);
		scrollView.setCallback(this);
	}

	private void setListeners ()
	{
		// The up button, the down button and the lower panel all launch the same purchase activity
		// for a result, so tapping the lower panel itself behaves like its button.
		rlButtonBuyUp.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				content.navigate().toPurchaseAppActivityForResult();
			}
		});

		rlButtonBuyDown.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick (View v)
			{
				content.navigate().toPurchaseAppActivityForResult();
			}
		});

		llBuyDown.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick (View v)
			{
				content.navigate().toPurchaseAppActivityForResult();
			}
		});

	}

	
	/**
	 * Opens a URI through ACTION_VIEW with startActivity, which requires the fragment to be
	 * attached to an activity; goOnGooglePlay works the same way.
	 */
	private void goOnWebsite ()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-studio.example"));
		startActivity(browserIntent);
	}

	
	
	private void goOnGooglePlay()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
		startActivity(browserIntent);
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

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		Log.d(tag, "onDestroy() called");
		// Relies on view having been inflated by onCreateView to find the page root whose
		// drawables are released, then asks the runtime for a garbage collection.
		ConvertHelper.unbindDrawables(view.findViewById(R.id.rlMorePage));

		Runtime.getRuntime().gc();
	}

	@Override
	public boolean handleMessage (Message msg)
	{
		switch (msg.what)
		{
		case 19:
			Log.d(tag, "SHOW_UP");
			llBuyDown.setAnimation(getAnimation(true));
			

			break;
		case 20:
			Log.d(tag, "SHOW_DOWN");
			
			llBuyDown.setAnimation(getAnimation(false));
			
			break;
		default:
			break;
		}

		// Returning false tells a Handler that uses this callback to go on to its own
		// handleMessage as well.
		return false;
	}

	private Animation getAnimation (boolean showUp)
	{
		// The slide distance is 64 density-independent pixels converted to pixels and truncated:
		// at density 1.5 it is 96 px, and at 2.0 it is 128 px.
		int pullFor = (int) (density * 64);
		Animation anim;
		// Showing up moves the panel from its place to pullFor pixels above it. The other case
		// starts there and returns to the resting place, so the two animations undo each other.
		if (showUp)
			anim = new TranslateAnimation(0, 0, 0, -pullFor);
		else
			anim = new TranslateAnimation(0, 0, -pullFor, 0);
		anim.setFillAfter(true);// do not roll back after end
		anim.setDuration(1000);// setting smooth animation

		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart (Animation arg0)
			{
			}

			@Override
			public void onAnimationRepeat (Animation arg0)
			{
			}

			@Override
			public void onAnimationEnd (Animation arg0)
			{
			}
		});
		return anim;
	}

}
