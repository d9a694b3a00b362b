package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Maps API's SupportMapFragment: its view is an empty area where the map
 * would be drawn, and getMap() gives the stand-in GoogleMap.
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public final GoogleMap getMap() {
		// Never null, unlike the real one before the fragment has a view.
		if (map == null) map = new GoogleMap(this);
		return map;
	}
}
