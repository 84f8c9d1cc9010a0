/*
 * Hosts the app's single activity. It builds a custom action bar, shows the first-run drawer, and
 * runs an asynchronous billing setup that creates the page fragments and the StreamController. It
 * then gates data loading behind network and location checks. Once loading starts, three
 * message-driven loops run on the main thread: the events list refreshes on a timer, the user's
 * own status is posted on a timer, and in the free version a purchase dialog appears once after a
 * delay. Pages reach back through the public fields and methods, and WsdApp keeps a static
 * reference to the instance.
 */
package com.zalnomex.flirtradar;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.simpleinappbillingv3.ui.base.BlundellActivity;

public class MainActivity extends BlundellActivity {
	private String tag = "MainActivity";
	/**
	 * Message code sent to mainPage on each events tick while the app is in the free version.
	 */
	private final int CHANGE_BANNER = 19;
	
	/**
	 * flag set when the purchase dialog is shown to a user of the free version
	 */
	public static boolean blockedMap = false;
	public static boolean firstTimeLoadData = true;
	public static boolean notificationE = false;
	public static boolean firstLocalized = true;
	
	public DrawerLayout drawerLayout;
	public NotificationManager mNotificationMan;
	public WsdFragmentManager fragmentMan;
	public AboutPage aboutPage;
	public SettingsPage settingsPage;
	public EventsPage eventsPage;
	public MorePage morePage;
	public SherlockFragment mainPage;
	private SharedPreferences shPref;
	private ImageView imgRightActIcon;
	private ImageView imgLeftActIcon;
	private LinearLayout llLeftActIcon;
	private TextView txtTitle;
	private TextView txtBack;
	private ProgressBar pbLoadingEvents;	
		
	private RunFirstTimeFragment runFirstTimeFragment;
	private Boolean runAppFirstTime;
	private String stringSettingsPage;
	private String stringAboutPage;
	private String stringMainPage;
	private String stringEventsPage;
	private String stringMorePage;
	private String stringAnonym;
	private boolean readyToLoadingData = false;
	/**
	 * Starting coordinates until the loops copy in a fix from the location detector; they assign
	 * even a null result, so after a failed lookup this holds null.
	 */
	public LatLng location = new LatLng(48.144156, 17.11283);
	private Dialog dialogPurchase;
	ProgressDialog dialogLoadingData;
	private BaseDialog dialogLocationService;
	private BaseDialog dialogNetworkService;
	
	private StreamController dataUpdater;
	
	/**
	 * The full-version flag lives only in preferences; it is written by the billing ownership
	 * check and by a completed purchase in onActivityResult.
	 */
	public boolean isFullApp(){
		return shPref.getBoolean("is_full_ver", false);
	}
	
	LocationDetector locationDetector;
	IabHelper billingHelper;
	Handler handler;
	
	public static String price;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_layout);
		Log.d(tag, "onCreate() called");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Other classes can reach this activity through this static field, and it is overwritten
		// whenever a new instance is created.
		WsdApp.mainActivity =this;
		attachSources();
		createActionBar(); 
		// A missing "run_app_first_time" key reads as false, so the first-run fragment is added
		// and its drawer opened until something stores true.
		shPref = this.getSharedPreferences("wsd_user_settings", MODE_PRIVATE);
		runAppFirstTime = shPref.getBoolean("run_app_first_time", false);
		if (!runAppFirstTime) {
			runFirstTimeFragment = new RunFirstTimeFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.first_run_drawer, runFirstTimeFragment).commit();
			drawerLayout.openDrawer(Gravity.START);
		}
	
		billingHelper = IabHelper.getInstance(this,
				"YOUR_BASE64_ENCODED_PUBLIC_KEY"); 
		// Pages, the fragment manager and the data updater are created only inside this callback
		// and only on success, so every member that uses them must cope with null until then.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                	// The price is static, so it is fetched once per process and reused by later
                	// instances and by the purchase dialog.
                	if(price == null){
	                	price = billingHelper.getPrice("com.zalnomex.fullappversion");
	    				Log.d(tag, "Price is:" + price);                	                
                	}
                	// Only upgrades the stored flag, never clears it; an owned purchase found on a
                	// device whose preferences say free, for example after reinstalling, is
                	// persisted here.
                	if(!isFullApp()){                		
	    				Log.d(tag, "app is in free version");
	                	if(billingHelper.isOwnedFullVersion()){
	                		shPref.edit().putBoolean("is_full_ver", true).commit();
	                		Log.d(tag, "update on full version, maybe app was reinstaled");
	                	}
                	}else{
                		Log.d(tag, "app is in full version");
                	}
                	// The helper is released before the pages are built, and nothing after this
                	// point in onCreate uses it.
                	billingHelper.dispose(); 
                	
                mainPage = new MainPage();
                eventsPage = new EventsPage();
                settingsPage= new SettingsPage();
                // Settings changes are delivered straight to mainPage, which is cast to
                // Handler.Callback, so MainPage must implement that interface.
                settingsPage.setCallback((android.os.Handler.Callback) mainPage);
                aboutPage = new AboutPage();
                morePage = new MorePage();
                mNotificationMan = new NotificationManager();
                fragmentMan = new WsdFragmentManager(getSupportFragmentManager(), mainPage);
                
                // If an updater already exists, its callbacks are repointed at the freshly built
                // pages instead of creating a second updater.
                if(dataUpdater == null){
                	Log.d(tag, "creating new dataUpdater");
                	dataUpdater = new StreamController((Handler.Callback) mainPage, eventsPage, mNotificationMan);                	
                }else{
                	dataUpdater.setCallbacks((Handler.Callback) mainPage, eventsPage, mNotificationMan);
                }
                
                // This first call is what starts loading on launch; onResume skips it until
                // dataUpdater exists.
                startRoutine();
                }            	
            }
        });		
	}
			
	private void attachSources() {		
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		stringSettingsPage = getResources().getString(R.string.String0004);//String0004 - SETTINGS;
		stringAboutPage = getResources().getString(R.string.String0003);	//String0003 - ABOUT;
		stringMainPage = getResources().getString(R.string.String0001);	 // String0001 - MAINPAGE;	
		stringEventsPage = getResources().getString(R.string.String0005);	// String0005 - EVENTS;
		stringMorePage = getResources().getString(R.string.String0023);	    // String0023- MORE;
		stringAnonym = getResources().getString(R.string.String0130);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		Log.d(tag, "onResume() called");
		
		// dataUpdater is assigned only in the billing callback, so a resume that comes before
		// setup has finished does nothing here.
		if(dataUpdater != null){
			startRoutine();					
		}
	}

	/**
	 * Checks network first, then location, and shows at most one blocking dialog per call. Only
	 * when both pass does it request a location, show the spinner and start the timed loops. Each
	 * resume repeats the checks, so a dialog dismissed in onPause comes back if the service is
	 * still off.
	 */
	private void startRoutine(){
		if (!isNetworkConnected()) {
			checkNetworkConnection();
			readyToLoadingData = false;
		} else {
			readyToLoadingData = true;
			if (!isLocationServiceEnabled()) {
				checkLocationService();
				readyToLoadingData = false;
			} else {
				readyToLoadingData = true;
				// The detector is fetched and given mainPage as a callback only once per activity,
				// so repeated resumes do not register the callback again.
				if(locationDetector == null){
					locationDetector = LocationDetector.getInstance();
					locationDetector.addCallback((Handler.Callback) mainPage);
				}
				if (readyToLoadingData) {
					locationDetector.tryStartRequestForLocation();
					showLoadingDataDialog();
					startUpdateListEvents();
				}
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.d(tag, "onPause() called");
		// Dismissing here avoids leaving a non-cancelable dialog attached while paused;
		// startRoutine recreates it on resume if still needed.
		if(dialogLocationService!=null)
			dialogLocationService.dismiss();
		if(dialogNetworkService !=null)
			dialogNetworkService.dismiss();
		notificationE =false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(tag, "onStart() called");
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(tag, "onStop() called");
		notificationE = false;
		if (locationDetector != null)		
			locationDetector.stopRequestGpsLocationUpdates();
		EasyTracker.getInstance(this).activityStop(this);
		// Message 112 is queued rather than handled now; when it runs, it removes pending 111
		// ticks, which stops the events loop. The status loop is cancelled directly on the next
		// line.
		mEventsHandlerUpdater.sendEmptyMessage(112);		
		mMyStatusUpdated.removeMessages(111);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d(tag, "onDestroy() called");
		// Leaves the fragment manager on its first page as the activity goes away.
		if (fragmentMan != null)
			fragmentMan.goToFragment(0);
	}
	
	/**
	 * The result follows the GPS provider alone; any exception from the provider query is
	 * swallowed and leaves the flag false.
	 */
	private boolean isLocationServiceEnabled() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;
		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		
		return gps_enabled;
	}
	
	/**
	 * The dialog cannot be cancelled; message 100 from it sends the task to the background. The 45
	 * passed in is the same number onActivityResult tests as a request code.
	 */
	private void checkLocationService() {
		if (!isLocationServiceEnabled()) {
			dialogLocationService = new BaseDialog(new Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what == 100) {
						moveTaskToBack(true);
					}
					return false;
				}
			}, R.string.location_settings, R.string.wanna_turn_on_gps,
					Settings.ACTION_LOCATION_SOURCE_SETTINGS, 45, true);
			dialogLocationService.setCancelable(false);
			dialogLocationService.show(getSupportFragmentManager(), tag);
		}
	}
	
	/**
	 * Returns true when an active network exists and it is connected or connecting, or when Wi-Fi
	 * is enabled or enabling. For example, a disconnected mobile network with Wi-Fi on gives true,
	 * while no active network at all gives false even with Wi-Fi on.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		boolean connectWifiOrWifiStartingConnect = false;
		if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING
				|| wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			connectWifiOrWifiStartingConnect = true;
		}
		// Return true or false whether the network is connected or not
		return (activeNetInfo != null && (activeNetInfo.isConnectedOrConnecting() || connectWifiOrWifiStartingConnect));
	}

	private void checkNetworkConnection() {
		if (!isNetworkConnected()) {			
			dialogNetworkService = new BaseDialog(new Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what == 100) {
						moveTaskToBack(true);
					}
					return false;
				}
			}, R.string.netowrk_settings, R.string.wanna_turn_on_network,
					Settings.ACTION_SETTINGS, 50, true);
			dialogNetworkService.setCancelable(false);
			dialogNetworkService.show(getSupportFragmentManager(), tag);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back walks one index down the fragment manager; at index 0, or before the pages exist,
		// the task goes to the background instead of finishing.
		int currItem = fragmentMan != null ? fragmentMan.getCurrentItem() : 0;
		Log.d(tag, "onBackPressed() called, currItem:" + currItem);
		if (currItem > 0) {
			fragmentMan.goToFragment(currItem - 1);
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(), requestCode:" + requestCode
				+ ", resultCode:" + resultCode);
		// A location request is attempted again when the location settings screen returns as
		// cancelled.
		if (requestCode == 45 && resultCode == RESULT_CANCELED) {
			Log.d(tag, "getting from SettingsLocation()");
			LocationDetector.getInstance().tryStartRequestForLocation();
		}
		// purchase
        if (2012 == requestCode) {
            
        	// The purchase data is only logged; the upgrade decision rests on the result code
        	// alone.
        	if(data != null){
           	 String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");                	 
                //TODO: make different types of purchase
                Log.d(tag, "purchaseData:" + purchaseData);
            }
            
            // -1 is RESULT_OK. The flag is persisted first, then every page and the fragment
            // manager are told to switch to full mode.
            if (-1 ==resultCode) {
                Log.d(tag, "You have bought the com.zalnomex.fullappversion"); 
                shPref.edit().putBoolean("is_full_ver", true ).commit();
                ((AppPremiumUpgrading)mainPage).onUprageChanged(true);
                eventsPage.onUprageChanged(true);
                settingsPage.onUprageChanged(true);
                fragmentMan.onUprageChanged(true);
            }        
        }
	}
	
	public void goToSettingsPage(){
		// Before the billing set-up has built the pages there is nothing to go to.
		if (fragmentMan == null)
			return;
		// The left icon acts as back on any page after index 0 and opens settings from index 0,
		// matching the icons changeActionBar picks for those positions.
		int currItem = fragmentMan.getCurrentItem();
		if (currItem > 0) {
			fragmentMan.goToFragment(currItem - 1);
		} else {
			fragmentMan.goToFragment(settingsPage);
		}
	}
	
	public void createActionBar() {
		View header = this.getLayoutInflater().inflate(
				R.layout.actionbar_header, null);
		pbLoadingEvents = (ProgressBar)header.findViewById(R.id.pb_loading_events);
		txtBack = (TextView) header.findViewById(R.id.txt_back);
		txtTitle = (TextView) header.findViewById(R.id.program_title);		
		imgLeftActIcon = (ImageView) header.findViewById(R.id.imgLeftActIcon);
		llLeftActIcon = (LinearLayout) header.findViewById(R.id.llLeftActIcon);
		llLeftActIcon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				goToSettingsPage();
			}
		});
		imgRightActIcon = (ImageView) header
				.findViewById(R.id.imgRightActIcon);
		// The right icon's target depends on the current page, in step with changeActionBar
		// showing the alerts icon only at index 0.
		imgRightActIcon.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// From the main page open the events list, otherwise the about page
				if (fragmentMan == null)
					return;
				if (fragmentMan.getCurrentFragment() instanceof MainPage) {
					fragmentMan.goToFragment(eventsPage);
				} else {
					fragmentMan.goToFragment(aboutPage);
				}

			}
		});
		getSupportActionBar().setCustomView(header);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	/**
	 * Sets the title and right-icon visibility from the fragment's type and the icon images from
	 * its index. The right icon is hidden only on the about page, and a fragment of any other type
	 * leaves the title null.
	 */
	public void changeActionBar(SherlockFragment fragment, int fragmentId) {
		// Title
		String titles = null;
		if (fragment instanceof MainPage) {
			titles = stringMainPage;
			imgRightActIcon.setVisibility(View.VISIBLE);	
		} else if (fragment instanceof SettingsPage) {
			imgRightActIcon.setVisibility(View.VISIBLE);
			titles = stringSettingsPage;
		} else if (fragment instanceof AboutPage) {
			titles = stringAboutPage;
			imgRightActIcon.setVisibility(View.GONE);
		} else if (fragment instanceof EventsPage) {
			titles = stringEventsPage;	
			imgRightActIcon.setVisibility(View.VISIBLE);
		}else if (fragment instanceof MorePage) {
			titles = stringMorePage;
			imgRightActIcon.setVisibility(View.VISIBLE);
		}		
		txtTitle.setText(titles);
		/*
		 * Action bar back button
		 * 
		 */
		boolean isBack = true;
		// Only index 0 counts as the root; every other index shows the back arrow and the "back"
		// text.
		switch (fragmentId) {
		case 0:
			isBack = false;
			break;
		default:
			isBack = true;
			break;
		}
		// Show / hide back button + BACK string
		if (!isBack) {
			imgLeftActIcon.setImageResource(R.drawable.ico_setup_2x);
			imgRightActIcon.setImageResource(R.drawable.ico_alerts_2x);
			txtBack.setVisibility(View.INVISIBLE);
		} else {
			txtBack.setVisibility(View.VISIBLE);
			imgLeftActIcon.setImageResource(R.drawable.ico_back_2x);
			imgRightActIcon.setImageResource(R.drawable.ico_about_2x);
		}
	}
	
	public void startPurchaseDialog() {
		// The dialog is built once and reused, so the price text is fixed at first creation; a
		// price that arrives later will not update an existing dialog.
		if (dialogPurchase == null) {
			dialogPurchase = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogPurchase.setContentView(R.layout.dialog_purchase);
			Window window = dialogPurchase.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			ColorDrawable dw = new ColorDrawable(0x7f000000);
			window.setBackgroundDrawable(dw);
			
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			TextView txtCost = (TextView) dialogPurchase.findViewById(R.id.txtCost);
			txtCost.setText(price);
			
			LinearLayout container = (LinearLayout) dialogPurchase.findViewById(R.id.purchase_container);			
			// Tapping the offer switches MainPage to tab 1 and moves to the settings page, where
			// the upgrade presumably continues; this assumes mainPage is a MainPage.
			container.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					((MainPage)mainPage).setTabHost(1);
					fragmentMan.goToFragment(mainPage, settingsPage);
					dialogPurchase.cancel();
				}
			});
			
			ImageView imgCancelPurchase = (ImageView)dialogPurchase.findViewById(R.id.imgCancelPurchase);
			imgCancelPurchase.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					((MainPage)mainPage).setTabHost(1);
					dialogPurchase.cancel();
				}
			});
		}
		// Guards against stacking a second show when the timer fires while the dialog is already
		// visible.
		if (!dialogPurchase.isShowing()) {
			dialogPurchase.show();
		}
	}
	
	private void showLoadingDataDialog() {
		// The progress dialog is reused across resumes and reconfigured each time; it cannot be
		// cancelled by the user, so it stays until hideLoadingDataDialog is called.
		if (dialogLoadingData == null) {
			dialogLoadingData = new ProgressDialog(this);
		}
		dialogLoadingData.setMax(100);
		dialogLoadingData.setMessage(getResources().getString(
				R.string.String0062));
		dialogLoadingData.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoadingData.setCancelable(false);
		dialogLoadingData.show();
	}
	
	public void hideLoadingDataDialog() {
		dialogLoadingData.dismiss();
	}
	
	/**
	 * Expects a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setProgressStatus(int progressTypeLoading) {
		pbLoadingEvents.setVisibility(progressTypeLoading);
	}
	
	/**
	 * A stored value of 9, also the default when nothing is saved, stands for no chosen status;
	 * the status loop sends nothing while it holds. The gender flag is read only for the log.
	 */
	public int getOwnStatus(){
		int userStatusType = shPref.getInt("user_status_type", 9);		
		boolean isMale = shPref.getBoolean("is_male", true);
		Log.d(tag, "get USER_STATUS_TYPE: " + userStatusType + " is male:" + isMale);
		return userStatusType;
	}
		
	Thread updateThread;
	
	/**
	 * shows the purchase dialog in the free version
	 */
	Handler mHandler = new Handler(){
		 @Override
         public void handleMessage(Message msg) {
		 super.handleMessage(msg);
         switch(msg.what){
         	//show dialog window
         	case 111:{                   		
         		// Marks the map as blocked before showing the offer; the flag is static, so it
         		// outlives this instance.
         		blockedMap = true;
         		startPurchaseDialog();         	
         	}
         	break;
         }
		}
	};
	
	Handler mMyStatusUpdated = new Handler(){
		 @Override
         public void handleMessage(Message msg) {
			 super.handleMessage(msg);
		 
	         switch(msg.what){
		         case 111:{
		        	 // Each tick posts the user's status only when a location is known and a
		        	 // status other than 9 is set, then always reschedules itself, so the loop
		        	 // runs until onStop removes message 111.
		        	 if((location=locationDetector.getLastKnowLocation()) != null){
		        		 	int actUserStatus = getOwnStatus();
		        		 	Log.d(tag, "updatingUserStatus:" + actUserStatus);
				        	if(actUserStatus  !=  9){
				        		dataUpdater.sendNewEvent(location, 
				        								actUserStatus,  
				        								shPref.getString("nick_name", stringAnonym));
				        	}
		        	 	}
		        	 mMyStatusUpdated.sendEmptyMessageDelayed(111, Config.timeUpdateOwnStatus);
		         }
	         break;	         
	         }		
		}
	};
	
	/**
	 * Message 111 fetches events for the last known location and rotates the free-version banner,
	 * then re-arms itself after Config.timeGetEvents. Message 112 cancels any pending 111.
	 */
	Handler mEventsHandlerUpdater = new Handler(){
		@Override
        public void handleMessage(Message msg) {
		 super.handleMessage(msg);
	        switch(msg.what){
	        case 111:{
	        	if((location=locationDetector.getLastKnowLocation()) != null){
			        	// The small action-bar spinner is turned on here; turning it off is left
			        	// to whoever receives the new events.
			        	setProgressStatus(View.VISIBLE);
			        	dataUpdater.getNewEvents(location);
	        	}
	        	if(!isFullApp()){
	        		Log.d(tag, "changing banner");
		        	((Handler.Callback)mainPage).handleMessage(new Handler().obtainMessage(CHANGE_BANNER));
	        	}
	            mEventsHandlerUpdater.sendEmptyMessageDelayed(111, Config.timeGetEvents); 
	        }
          break;
	        
	        case 112:{
	        	Log.d(tag, "MSG_STOP_TIMER"); 
	        	mEventsHandlerUpdater.removeMessages(111);
	        }
	        
	        }
        }
	};	
	
	private void startUpdateListEvents(){
		// The purchase offer fires once, 15 seconds after loading starts, and only in the free
		// version. Each resume that reaches this point queues another.
		if (!isFullApp()) {
            mHandler.sendEmptyMessageDelayed(111, 15000);
        }		
		// A resume without a stop finds the loops still running, so they restart rather than double.
		mEventsHandlerUpdater.removeMessages(111);
		// Both loops start at once with an immediate tick; their later ticks follow the Config
		// intervals.
		mEventsHandlerUpdater.sendEmptyMessage(111);
		mMyStatusUpdated.removeMessages(111);
		mMyStatusUpdated.sendEmptyMessage(111);
	}	
}
