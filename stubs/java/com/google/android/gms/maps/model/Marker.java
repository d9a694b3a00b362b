package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's Marker, made by GoogleMap.addMarker.
 */
public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}
}
