// Stand-in for Google Maps' CameraUpdate: keeps where the camera is asked to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the real CameraUpdate, which hides its contents, this one lets tests read them.
 */
public class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/** The centre asked for, or null for a bounds update. */
	public LatLng getTarget() {
		return target;
	}

	/** The zoom asked for, or Float.NaN when the update keeps the zoom. */
	public float getZoom() {
		return zoom;
	}

	/** The bounds asked for, or null for a centre update. */
	public LatLngBounds getBounds() {
		return bounds;
	}

	public int getPadding() {
		return padding;
	}
}
