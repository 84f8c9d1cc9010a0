// Stand-in for the android-maps-extensions SupportMapFragment: shows a plain "Map" placeholder and
// holds one map stand-in, which reports its camera after each resume, as a shown map does.
package com.androidmapsextensions;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a "Map" label on a flat colour, where the real fragment draws map tiles.
		FrameLayout frame = new FrameLayout(inflater.getContext());
		frame.setBackgroundColor(Color.rgb(232, 228, 220));
		TextView label = new TextView(inflater.getContext());
		label.setText("Map");
		frame.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return frame;
	}

	@Override
	public void onResume() {
		super.onResume();
		getExtendedMap().reportCameraChange();
	}

	public GoogleMap getExtendedMap() {
		if (map == null)
			map = new GoogleMap();
		return map;
	}
}
