package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps API's GoogleMap. The renderer is not rebuilt: the map keeps its markers
 * and its camera, works out the Web Mercator camera that fits given bounds into its view, and,
 * as the real map does, tells the camera-change listener after each camera move and once when the
 * map is first shown. getMarkers and clickInfoWindow play the user's part.
 */
public class GoogleMap {
	private static final float MAX_ZOOM = 21;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final SupportMapFragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener cameraListener;
	private OnInfoWindowClickListener infoWindowListener;
	private boolean shown;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public final void clear() {
		markers.clear();
	}

	/**
	 * Does nothing; the real map turns on its my-location layer and button.
	 */
	public final void setMyLocationEnabled(boolean enabled) {}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
		if (!shown) {
			shown = true;
			cameraChanged();
		}
	}

	public final CameraPosition getCameraPosition() {
		return camera;
	}

	public final void moveCamera(CameraUpdate update) {
		if (update.bounds == null) {
			camera = new CameraPosition(camera.target, Math.min(update.zoom, MAX_ZOOM));
		} else {
			camera = new CameraPosition(update.bounds.getCenter(), fit(update.bounds, update.padding));
		}
		cameraChanged();
	}

	public final void animateCamera(CameraUpdate update) {
		// Jumps at once, with the same listener call as moveCamera; the real map animates the
		// camera over time.
		moveCamera(update);
	}

	public final List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public final void clickInfoWindow(Marker marker) {
		if (infoWindowListener != null) infoWindowListener.onInfoWindowClick(marker);
	}

	private void cameraChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null) cameraListener.onCameraChange(camera);
			}
		});
	}

	private float fit(LatLngBounds bounds, int padding) {
		View view = fragment.getView();
		DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
		// Falls back to the screen size when the view has no size yet, where the real map throws
		// IllegalStateException for a bounds update before layout.
		int width = view != null && view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
		int height = view != null && view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
		double lngShare = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double latShare = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.min(log2((width - 2 * padding) / (256 * lngShare)), log2((height - 2 * padding) / (256 * latShare)));
		return (float) Math.min(zoom, MAX_ZOOM);
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}
}
