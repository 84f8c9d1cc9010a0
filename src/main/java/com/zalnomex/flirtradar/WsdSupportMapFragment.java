/*
 * Map fragment that caches the extended map and stretches its view to fill the parent on creation
 * and on every resume. On resume it calls an optional callback with a null message once the map
 * exists.
 */
package com.zalnomex.flirtradar;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;

public class WsdSupportMapFragment extends SupportMapFragment {
	//extended google map

	private GoogleMap extendedMap;
		
	/**
	 * The message passed in is always null, so the callback must not read it.
	 */
	private Handler.Callback cb;
	
	public WsdSupportMapFragment() {
	}
	
	public WsdSupportMapFragment(Handler.Callback cb){
		this.cb=cb;		
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			// Fetching the map here makes extendedMap available to the first onResume check.
			getExtendedMap();
		    ViewGroup.LayoutParams lp = getView().getLayoutParams();
		    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    getView().setLayoutParams(lp);		    
	};

	@Override
	public void onResume() {
		super.onResume();
		ViewGroup.LayoutParams lp = getView().getLayoutParams();
	    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    getView().setLayoutParams(lp);	
		if(cb!=null&&extendedMap!=null)
			cb.handleMessage(null);
		
	}

	@Override
	public GoogleMap getExtendedMap(){
		// A null result is not cached, so the next call asks again.
		if(extendedMap==null){
			extendedMap=super.getExtendedMap();		
		}
		return extendedMap;		
	}

	
	
	
	
}
