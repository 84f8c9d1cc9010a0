/*
 * Builds a settings screen whose values live in the private SharedPreferences file
 * "wsd_user_settings". Each control writes its change to those preferences and then tells another
 * part of the app: radius seek bars call StreamController with message 40, and the unit, gender
 * and search tabs call the Handler.Callback set through setCallback with messages 13, 14 and 15.
 * The values are cached in fields, and the -1 in radiusType1Value marks that they have not been
 * loaded yet. A later onCreateView rebuilds the widgets from those fields instead of from storage.
 * When the "is_full_ver" flag is false, onResume adds an upgrade banner and disables every control
 * under llSettings; onUprageChanged(true) undoes this.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.ankri.views.Switch;

public class SettingsPage extends SherlockFragment implements AppPremiumUpgrading{
	private String tag = "SettingsPage";
	private View view;
	private MainActivity content;
	private SharedPreferences settings;
	private Handler.Callback cb;
	
	private LinearLayout llSettings, llSearchMale, llSearchFemale, llSearchAll, llLeftGender, llRightGender, llLeftUnit, llRightUnit, llMainContainer;
	private Switch swWarn1, swWarn2, swWarn3, swWarn4, swVolumeControl;
	private SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBarVolume;
	private TextView txtSeek1Value, txtSeek2Value, txtSeek3Value, txtSeek4Value, txtSeekVolume;
	private EditText editNickName;
	private String stringNickName, stringMale, stringFemale, stringAll, stringMetres, stringFeets;
	/**
	 * The first onCreateView loads every cached field below from preferences once this stays -1;
	 * after that, the fields are the live copy that a rebuilt view is restored from.
	 */
	private int radiusType1Value = -1; // -1 init is not init !
	private int radiusType2Value = -1;
	private int radiusType3Value = -1;
	private int radiusType4Value = -1;
	private int volumeValue = -1;
	private boolean warn1 = true;
	private boolean warn2 = true;
	private boolean warn3 = true;
	private boolean warn4 = true;
	private boolean volumeEnable = true;
	private int searchingForType = 0; // 0 -search man, 1 - search woman, 2 - search all
	private boolean isMale = false;
	private boolean isMeterUnit = true;
	private boolean isFullVer;
	/**
	 * Multiplier used to turn a stored radius in metres into the shown number: 1 for metres,
	 * 3.28084 for feet.
	 */
	private float ratio = 1f;
	
	public SettingsPage() {
		// The activity is read from a static field when the fragment is constructed, so
		// WsdApp.mainActivity must already be set when the fragment is created.
		content = WsdApp.mainActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate() called");
		
		// Tab labels are resolved once here because attachViewSources passes them to createTabView
		// every time the view is inflated.
		stringMale = content.getResources().getString(R.string.String0082);
		stringFemale = content.getResources().getString(R.string.String0083);
		stringAll = content.getResources().getString(R.string.String0084);
		stringMetres = content.getResources().getString(R.string.String0092);
		stringFeets = content.getResources().getString(R.string.String0093);
		
		settings = content.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
		// Only read here and changed through onUprageChanged, so setSettingsMode uses this cached
		// value and not a fresh preference read.
		isFullVer = settings.getBoolean("is_full_ver", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The fragment keeps its root view in a field, so a view from an earlier call may still be
		// attached to a parent and is removed from it before a new one is inflated.
		if(view != null) { // view from a previous onCreateView must be detached first
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent != null) {
				parent.removeView(view);
				Log.d(tag, "parent removed");
			}
		}
		view = inflater.inflate(R.layout.settings_page, container, false);
		// Widget lookups must run before any of the set* methods below, since all of them use
		// these fields.
		attachViewSources();

		// Listeners are attached only after the widgets have been filled, so setChecked,
		// setProgress and setText in this block do not fire the handlers that would write the
		// values back to preferences.
		if(radiusType1Value == -1) { // -1 init is not init !		
			setViewSourcesByUserSettings();
		} else { // for back
			// Rebuilds the new widgets from the cached fields, which keep what the user changed
			// while the earlier view was shown.
			setSwitchStatus();
			setSeekBarsValues();
			setAdvSwichStatus();
			setNickName();
		}
		
		setListeners();
		
		return view;
	}
	
	private void attachViewSources() {
		llSettings = (LinearLayout) view.findViewById(R.id.llSettings);
		editNickName = (EditText) view.findViewById(R.id.editNickName);
		llLeftGender = (LinearLayout) view.findViewById(R.id.ll_left_gender);
		llRightGender = (LinearLayout) view.findViewById(R.id.ll_right_gender);
		// Each container gets its tab view only when it does not already hold exactly one child,
		// so the later getChildAt(0) calls reach that tab.
		if(llLeftGender.getChildCount() != 1) // if container is not init!
			llLeftGender.addView(createTabView(content, stringMale, 0));
		if(llRightGender.getChildCount() != 1) // if container is not init!
			llRightGender.addView(createTabView(content, stringFemale, 2));
		llLeftUnit = (LinearLayout) view.findViewById(R.id.ll_left_unit);
		llRightUnit = (LinearLayout) view.findViewById(R.id.ll_right_unit);
		if(llLeftUnit.getChildCount() != 1) // if container is not init!
			llLeftUnit.addView(createTabView(content, stringMetres, 0));
		if(llRightUnit.getChildCount() != 1) // if container is not init!
			llRightUnit.addView(createTabView(content, stringFeets, 2));
		llSearchMale = (LinearLayout) view.findViewById(R.id.ll_male_searching_type);
		llSearchFemale = (LinearLayout) view.findViewById(R.id.ll_female_searching_type);
		llSearchAll = (LinearLayout) view.findViewById(R.id.ll_all_searching_type);
		if(llSearchMale.getChildCount() != 1) // if container is not init!
			llSearchMale.addView(createTabView(content, stringMale, 0));
		if(llSearchFemale.getChildCount() != 1) // if container is not init!
			llSearchFemale.addView(createTabView(content, stringFemale, 1));
		if(llSearchAll.getChildCount() != 1) // if container is not init!
			llSearchAll.addView(createTabView(content, stringAll, 2));
			
		swWarn1 = (Switch) view.findViewById(R.id.switch_warn_1);
		swWarn2 = (Switch) view.findViewById(R.id.switch_warn2);
		swWarn3 = (Switch) view.findViewById(R.id.switch_warn3);
		swWarn4 = (Switch) view.findViewById(R.id.switch_warn4);
		swVolumeControl = (Switch) view.findViewById(R.id.switch_volume);

		seekBar1 = (SeekBar) view.findViewById(R.id.seek_radius1);
		seekBar2 = (SeekBar) view.findViewById(R.id.seek_radius2);
		seekBar3 = (SeekBar) view.findViewById(R.id.seek_radius3);
		seekBar4 = (SeekBar) view.findViewById(R.id.seek_radius4);
		seekBarVolume = (SeekBar) view.findViewById(R.id.seek_sound);

		txtSeek1Value = (TextView) view.findViewById(R.id.txt_radius1_value);
		txtSeek2Value = (TextView) view.findViewById(R.id.txt_radius2_value);
		txtSeek3Value = (TextView) view.findViewById(R.id.txt_radius3_value);
		txtSeek4Value = (TextView) view.findViewById(R.id.txt_radius4_value);
		txtSeekVolume = (TextView) view.findViewById(R.id.txt_volume_value);
	}
	
	/**
	 * Inflates one tab segment with a left (0), middle (1) or right (2) background and sets its
	 * label; any other direction value leaves the view null, so callers must pass only 0, 1 or 2.
	 */
	private View createTabView(Context context, String text, int direction) {
		View view = null;
		switch (direction) {
		case 0: { // left
			view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_left, null);
		} break;
		case 1: { // middle 
			view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_middle, null);
		} break;
		case 2: { // right
			view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_right, null);
		} break;
		}
		
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume() called");
		
		// The ratio is set to feet only when the flag is false and is not reset to 1 here.
		// setUnitTexts still works because it checks isMeterUnit itself.
		isMeterUnit = settings.getBoolean("is_meter_unit", true);
		if(!isMeterUnit) {
			ratio = 3.28084f;
		}
		
		// These reloads do not refresh the tab selection, which setAdvSwichStatus sets only from
		// onCreateView.
		searchingForType = settings.getInt("searching_for_type", 2);
		isMale = settings.getBoolean("is_male", false);
		isMeterUnit = settings.getBoolean("is_meter_unit", true);
		
		setSettingsMode();
	}
	
	/**
	 * Applies the free or full mode. llMainContainer is found only in the free branch, so in the
	 * full branch the banner is removed only if this fragment was shown in free mode earlier.
	 */
	private void setSettingsMode() {
		if(!isFullVer) {
			Log.d(tag, "is no full version !");
			llMainContainer = (LinearLayout) view.findViewById(R.id.llMainContainer);
			// The banner offers a buy button that starts the purchase flow and a link that
			// switches this fragment to the more page.
			View istAllInside = content.getLayoutInflater().inflate(R.layout.its_all_inside, null);
			// The tag lets the full-version branch confirm that the view at index 0 is this banner
			// before it removes it.
			istAllInside.setTag("istAllInside");
			TextView txtPrice = (TextView) istAllInside.findViewById(R.id.txtPrice);
			txtPrice.setText(MainActivity.price);
			ImageView imgSpec = (ImageView) istAllInside.findViewById(R.id.imgSpec);
			Animation animSpec = AnimationUtils.loadAnimation(content, R.anim.translate1);
			imgSpec.setAnimation(animSpec);
			RelativeLayout rlButtonBuy = (RelativeLayout) istAllInside.findViewById(R.id.rlButtonBuy);
			rlButtonBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					content.navigate().toPurchaseAppActivityForResult();
				}
			});
			RelativeLayout rlGoToMore = (RelativeLayout) istAllInside.findViewById(R.id.rlGoToMore);
			rlGoToMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(tag, "go to MorePage");
					content.fragmentMan.goToFragment(content.settingsPage, content.morePage);
				}
			});
			// A child count of 7 means the banner is not there yet; putting it at index 0 makes
			// the count 8, so later resumes do not add a second banner.
			if(llMainContainer != null && llMainContainer.getChildCount() == 7) { // if upgrade banner is not added yet
				llMainContainer.addView(istAllInside, 0);
			}
			// Disabling works on llSettings and not on llMainContainer, so the banner's own
			// buttons stay clickable.
			disableEnableControls(false, llSettings);
		} else {
			// Eight children and a banner tag on the first child are both checked, so a different
			// view at index 0 is never removed.
			if(llMainContainer != null && llMainContainer.getChildCount() == 8) { // if upgrade banner is added
				if(llMainContainer != null && llMainContainer.getChildAt(0).getTag().equals("istAllInside")) {
					llMainContainer.removeViewAt(0);
				}
			}
			disableEnableControls(true, llSettings);
		}
	}
	
	/**
	 * Walks the whole tree under vg depth first and enables or disables every descendant, not only
	 * the direct children.
	 */
	private void disableEnableControls(boolean enable, ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++){
			View child = vg.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ImageView) {
				if(enable == false) {
					((ImageView)child).getDrawable().mutate().setAlpha(70);
				} else {
					((ImageView)child).getDrawable().mutate().setAlpha(255);
				}
			}
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup)child);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "onPause() called");	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(tag, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(tag, "onDestroy() called");
		
		// Frees the drawables of the page's view tree when the fragment is destroyed.
		ConvertHelper.unbindDrawables(view.findViewById(R.id.llSettingsPage));
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Must be called before the user taps any unit, gender or search tab, because
	 * OnAdvSwitchClickListener calls cb without a null check.
	 */
	public void setCallback(Handler.Callback cb) {
		this.cb = cb;
	}
	
	/**
	 * Loads every cached field from preferences and pushes it into the widgets. The defaults are:
	 * metres, searching for all (2), female, all four warnings and volume on, radius 990, volume
	 * 50 and nick name "Anonym".
	 */
	private void setViewSourcesByUserSettings() {	
		isMeterUnit = settings.getBoolean("is_meter_unit", true);
		searchingForType = settings.getInt("searching_for_type", 2);
		isMale = settings.getBoolean("is_male", false);
		
		warn1 = settings.getBoolean("warn_type_1", true);
		warn2 = settings.getBoolean("warn_type_2", true);
		warn3 = settings.getBoolean("warn_type_3", true);
		warn4 = settings.getBoolean("warn_type_4", true);
		volumeEnable = settings.getBoolean("volume_enable", true);
		// The warning flags must be assigned before this call because setSwitchStatus copies them
		// into the switches and seek-bar states.
		setSwitchStatus();
		
		radiusType1Value = settings.getInt("radius_type_1", 990);
		radiusType2Value = settings.getInt("radius_type_2", 990);
		radiusType3Value = settings.getInt("radius_type_3", 990);
		radiusType4Value = settings.getInt("radius_type_4", 990);
		volumeValue = settings.getInt("volume_value", 50);
		setSeekBarsValues();
		setAdvSwichStatus();
		
		stringNickName = settings.getString("nick_name", "Anonym");
		setNickName();
	}
	
	private void setNickName() {
		editNickName.setText(stringNickName);
	}
	
	/**
	 * Each switch's flag also enables or disables its seek bar and greys its value text, keeping
	 * the two in step.
	 */
	private void setSwitchStatus() {
		swWarn1.setChecked(warn1);
		setSeekBarsEnabled(warn1, seekBar1, txtSeek1Value);
		swWarn2.setChecked(warn2);
		setSeekBarsEnabled(warn2, seekBar2, txtSeek2Value);
		swWarn3.setChecked(warn3);
		setSeekBarsEnabled(warn3, seekBar3, txtSeek3Value);
		swWarn4.setChecked(warn4);
		setSeekBarsEnabled(warn4, seekBar4, txtSeek4Value);
		swVolumeControl.setChecked(volumeEnable);
		setSeekBarsEnabled(volumeEnable, seekBarVolume, txtSeekVolume);
	}
	
	/**
	 * Marks one tab in each group as selected from the cached flags. A searchingForType other than
	 * 0, 1 or 2 leaves all three search tabs as they were.
	 */
	private void setAdvSwichStatus() { // 0 -search man, 1 - search woman, 2 - search all
		if(isMeterUnit) {
			llLeftUnit.getChildAt(0).setSelected(true);
			llRightUnit.getChildAt(0).setSelected(false);
		} else {
			llLeftUnit.getChildAt(0).setSelected(false);
			llRightUnit.getChildAt(0).setSelected(true);
		}

		if(!isMale) {
			llLeftGender.getChildAt(0).setSelected(false);
			llRightGender.getChildAt(0).setSelected(true);
		} else {
			llLeftGender.getChildAt(0).setSelected(true);
			llRightGender.getChildAt(0).setSelected(false);
		}
		
		switch(searchingForType) {
			case 0: {
				llSearchMale.getChildAt(0).setSelected(true);
				llSearchFemale.getChildAt(0).setSelected(false);
				llSearchAll.getChildAt(0).setSelected(false);
			} break;
			case 1: {
				llSearchMale.getChildAt(0).setSelected(false);
				llSearchFemale.getChildAt(0).setSelected(true);
				llSearchAll.getChildAt(0).setSelected(false);
			} break;
			case 2: {
				llSearchMale.getChildAt(0).setSelected(false);
				llSearchFemale.getChildAt(0).setSelected(false);
				llSearchAll.getChildAt(0).setSelected(true);
			} break;
		}
	}
	
	private void setSeekBarsValues() {
		Log.d(tag, "setSeekBarsValues():" + radiusType1Value);
		// Radii are stored as progress + 10.
		seekBar1.setProgress(radiusType1Value - 10);
		seekBar2.setProgress(radiusType2Value - 10);
		seekBar3.setProgress(radiusType3Value - 10);
		seekBar4.setProgress(radiusType4Value - 10);
		seekBarVolume.setProgress(volumeValue);
		
		// The radius labels depend on the unit, so they are delegated to setUnitTexts; the volume
		// label is always shown as a percentage.
		setUnitTexts();

		txtSeekVolume.setText(volumeValue + " %");
	}
	
	private void setSeekBarsEnabled(boolean switchStatus, SeekBar seek, TextView txtValue) {
		if(switchStatus == false) {
			seek.setEnabled(false);
			// A disabled bar only greys its label; the stored value stays the same and is still
			// shown.
			txtValue.setTextColor(content.getResources().getColor(android.R.color.darker_gray));
		} else {
			seek.setEnabled(true);
			txtValue.setTextColor(content.getResources().getColor(android.R.color.black));
		}
	}
	
	/**
	 * Converts each cached radius for display. In feet, 990 m gives (int)(990 * 3.28084) =
	 * (int)3248.03 = 3248 ft., because the cast drops the fraction.
	 */
	private void setUnitTexts() {
		float modifiedRatio;
		if(isMeterUnit) {
			modifiedRatio = 1f;
		} else {
			modifiedRatio = ratio;
		}
		
		txtSeek1Value.setText((int)(radiusType1Value * modifiedRatio) + " " + getDistanceUnit());
		txtSeek2Value.setText((int)(radiusType2Value * modifiedRatio) + " " + getDistanceUnit());
		txtSeek3Value.setText((int)(radiusType3Value * modifiedRatio) + " " + getDistanceUnit());
		txtSeek4Value.setText((int)(radiusType4Value * modifiedRatio) + " " + getDistanceUnit());
	}
	
	private String getDistanceUnit() {
		String distanceUnits = "m";
		if(!isMeterUnit) {
			distanceUnits = "ft.";
		}
		return distanceUnits;
	}
	
	private void setListeners() {
		// A separate listener object is made for each widget, but the listeners keep no state and
		// tell widgets apart by view id.
		swWarn1.setOnCheckedChangeListener(new OnSwichChangeStateListener());
		swWarn2.setOnCheckedChangeListener(new OnSwichChangeStateListener());
		swWarn3.setOnCheckedChangeListener(new OnSwichChangeStateListener());
		swWarn4.setOnCheckedChangeListener(new OnSwichChangeStateListener());
		swVolumeControl.setOnCheckedChangeListener(new OnSwichChangeStateListener());
		
		seekBar1.setOnSeekBarChangeListener(new OnSeekChangeListener());
		seekBar2.setOnSeekBarChangeListener(new OnSeekChangeListener());
		seekBar3.setOnSeekBarChangeListener(new OnSeekChangeListener());
		seekBar4.setOnSeekBarChangeListener(new OnSeekChangeListener());
		seekBarVolume.setOnSeekBarChangeListener(new OnSeekChangeListener());
		
		llLeftGender.setOnClickListener(new OnAdvSwitchClickListener());
		llRightGender.setOnClickListener(new OnAdvSwitchClickListener());
		llLeftUnit.setOnClickListener(new OnAdvSwitchClickListener());
		llRightUnit.setOnClickListener(new OnAdvSwitchClickListener());
		llSearchMale.setOnClickListener(new OnAdvSwitchClickListener());
		llSearchFemale.setOnClickListener(new OnAdvSwitchClickListener());
		llSearchAll.setOnClickListener(new OnAdvSwitchClickListener());
		
		editNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke commits the whole current text at once, so the stored nick name
				// always matches the field.
				stringNickName = editNickName.getText().toString();
				settings.edit().putString("nick_name", stringNickName).commit();
			}
		});
	}
	
	private class OnSwichChangeStateListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// For each switch, the flag is persisted before the cached field and the matching seek
			// bar are updated.
			switch (buttonView.getId()) {
				case R.id.switch_warn_1: {
					settings.edit().putBoolean("warn_type_1", isChecked).commit();
					warn1 = isChecked;
					setSeekBarsEnabled(warn1, seekBar1, txtSeek1Value);
				} break;
				case R.id.switch_warn2: {
					settings.edit().putBoolean("warn_type_2", isChecked).commit();
					warn2 = isChecked;
					setSeekBarsEnabled(warn2, seekBar2, txtSeek2Value);
				} break;
				case R.id.switch_warn3: {
					settings.edit().putBoolean("warn_type_3", isChecked).commit();
					warn3 = isChecked;
					setSeekBarsEnabled(warn3, seekBar3, txtSeek3Value);
				} break;
				case R.id.switch_warn4: {
					settings.edit().putBoolean("warn_type_4", isChecked).commit();
					warn4 = isChecked;
					setSeekBarsEnabled(warn4, seekBar4, txtSeek4Value);
				} break;
				case R.id.switch_volume: {
					settings.edit().putBoolean("volume_enable", isChecked).commit();
					volumeEnable = isChecked;
					setSeekBarsEnabled(volumeEnable, seekBarVolume, txtSeekVolume);
				} break;
			}
		}
	}
	
	private class OnSeekChangeListener implements SeekBar.OnSeekBarChangeListener{
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(tag, "onStopTrackingTouch(), progress:" + seekBar.getProgress());
			int progressOffset = 10;
			switch (seekBar.getId()) {
			case R.id.seek_radius1: {
				settings.edit().putInt("radius_type_1", seekBar.getProgress() + progressOffset).commit();
				// Message 40 carries the radius index (1 to 4) in arg1 and the new radius in obj.
				// The Handler only builds the Message, which is passed straight to handleMessage
				// and not queued.
				StreamController.getInstance().handleMessage(new Handler().obtainMessage(40, 1, 0, seekBar.getProgress() + progressOffset));
				} break;
			case R.id.seek_radius2: {
				settings.edit().putInt("radius_type_2", seekBar.getProgress() + progressOffset).commit();
				StreamController.getInstance().handleMessage(new Handler().obtainMessage(40, 2, 0, seekBar.getProgress() + progressOffset));
				} break;
			case R.id.seek_radius3: {
				settings.edit().putInt("radius_type_3", seekBar.getProgress() + progressOffset).commit();
				StreamController.getInstance().handleMessage(new Handler().obtainMessage(40, 3, 0, seekBar.getProgress() + progressOffset));
				} break;
			case R.id.seek_radius4: {
				settings.edit().putInt("radius_type_4", seekBar.getProgress() + progressOffset).commit();
				StreamController.getInstance().handleMessage(new Handler().obtainMessage(40, 4, 0, seekBar.getProgress() + progressOffset));
				} break;
			case R.id.seek_sound: {
				// Volume is persisted without the offset and without a StreamController message.
				settings.edit().putInt("volume_value", seekBar.getProgress()).commit();
				} break;
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(tag, "onProgressChanged(): fromUser:" + fromUser);
			if(fromUser == true) {	
				int progressOffset = 10;
				switch (seekBar.getId()) {
					case R.id.seek_radius1: {
						// For example, progress 490 gives radius 500, shown as 500 m or (int)(500
						// * 3.28084) = 1640 ft.
						radiusType1Value = progress + progressOffset; 
						// Unlike setUnitTexts, this label uses ratio directly, so it depends on
						// ratio having been set to match isMeterUnit.
						txtSeek1Value.setText((int)(radiusType1Value * ratio) + " " + getDistanceUnit());
						} break;
					case R.id.seek_radius2: {
						radiusType2Value = progress + progressOffset; 
						txtSeek2Value.setText((int)(radiusType2Value * ratio) + " " + getDistanceUnit());
						} break;
					case R.id.seek_radius3: {
						radiusType3Value = progress + progressOffset; 
						txtSeek3Value.setText((int)(radiusType3Value * ratio) + " " + getDistanceUnit());
						} break;
					case R.id.seek_radius4: {
						radiusType4Value = progress + progressOffset; 
						txtSeek4Value.setText((int)(radiusType4Value * ratio) + " " + getDistanceUnit());
						} break;
					case R.id.seek_sound: {
						volumeValue = progress; 
						txtSeekVolume.setText(volumeValue + " %");
						} break;
				}
			}
		}
	}
	
	/**
	 * Handles the unit, gender and search tabs. Each tap selects the tapped tab, clears the others
	 * in its group, persists the choice and tells cb about it.
	 */
	private class OnAdvSwitchClickListener implements View.OnClickListener{
		@Override
		public void onClick(View item) {
			switch (item.getId()) {
				case R.id.ll_left_unit: {
					llLeftUnit.getChildAt(0).setSelected(true);
					llRightUnit.getChildAt(0).setSelected(false);
					settings.edit().putBoolean("is_meter_unit", true).commit();
					isMeterUnit = true;
					// Resetting the ratio keeps the drag labels in onProgressChanged in step with
					// the unit chosen here.
					ratio = 1;
					setUnitTexts();
					// Message 13 carries the new unit flag as a Boolean in obj, with true meaning
					// metres.
					cb.handleMessage(new Handler().obtainMessage(13, isMeterUnit));
					} break;
				case R.id.ll_right_unit: {
					llRightUnit.getChildAt(0).setSelected(true);
					llLeftUnit.getChildAt(0).setSelected(false);
					settings.edit().putBoolean("is_meter_unit", false).commit();
					isMeterUnit = false;
					ratio = 3.28084f;
					setUnitTexts();
					cb.handleMessage(new Handler().obtainMessage(13, isMeterUnit));
					} break;
				case R.id.ll_left_gender: {
					llLeftGender.getChildAt(0).setSelected(true);
					llRightGender.getChildAt(0).setSelected(false);
					// isMale must be set before getUserStatusType runs, because that method picks
					// its offset from this field.
					isMale = true;
					settings.edit().putBoolean("is_male", true).commit();
					settings.edit().putInt("user_status_type", getUserStatusType()).commit();
					// Message 14 carries the new gender in obj, with true meaning male.
					cb.handleMessage(new Handler().obtainMessage(14, true));
					} break;
				case R.id.ll_right_gender: {
					llRightGender.getChildAt(0).setSelected(true);
					llLeftGender.getChildAt(0).setSelected(false);
					isMale = false;
					settings.edit().putBoolean("is_male", false).commit();
					settings.edit().putInt("user_status_type", getUserStatusType()).commit();
					cb.handleMessage(new Handler().obtainMessage(14, false));
					} break;
				case R.id.ll_male_searching_type: {
					llSearchMale.getChildAt(0).setSelected(true);
					llSearchFemale.getChildAt(0).setSelected(false);
					llSearchAll.getChildAt(0).setSelected(false);
					settings.edit().putInt("searching_for_type", 0).commit();
					// Message 15 carries the search type 0, 1 or 2 in obj; the cached field is
					// updated only after the callback returns.
					cb.handleMessage(new Handler().obtainMessage(15, 0));
					searchingForType = 0;
					} break;
				case R.id.ll_female_searching_type: {
					llSearchMale.getChildAt(0).setSelected(false);
					llSearchFemale.getChildAt(0).setSelected(true);
					llSearchAll.getChildAt(0).setSelected(false);
					settings.edit().putInt("searching_for_type", 1).commit();
					cb.handleMessage(new Handler().obtainMessage(15, 1));
					searchingForType = 1;
					} break;
				case R.id.ll_all_searching_type: {
					llSearchMale.getChildAt(0).setSelected(false);
					llSearchFemale.getChildAt(0).setSelected(false);
					llSearchAll.getChildAt(0).setSelected(true);
					settings.edit().putInt("searching_for_type", 2).commit();
					cb.handleMessage(new Handler().obtainMessage(15, 2));
					searchingForType = 2;
					} break;
			}
		}
	}
	
	/**
	 * Derives the status value stored with a gender change. The stored value is read with 9 as its
	 * default and is returned unchanged when it is 9; otherwise it moves down 4 for male or up 4
	 * for female. For example, 6 becomes 2 when male is chosen.
	 */
	private int getUserStatusType() {
		int actUserType = settings.getInt("user_status_type", 9);
		if(actUserType != 9) {
			if (isMale) {
				actUserType -= 4;
			} else {
				actUserType += 4;
			}
		}
		return actUserType;
	}

	@Override
	public void onUprageChanged(boolean isFullVersion) {
		isFullVer = isFullVersion;
		if(isFullVer == true) {
			setSettingsMode();
		}
	}
}
