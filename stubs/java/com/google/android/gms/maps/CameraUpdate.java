package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Maps API's CameraUpdate: a box to fit with padding, or a new zoom.
 */
public final class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;
	final float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, float zoom) {
		this.bounds = bounds;
		this.padding = padding;
		this.zoom = zoom;
	}
}
