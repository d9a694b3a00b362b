package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps API's LatLng (the API the code calls is not served here).
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; the real LatLng clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
