// Stand-in for Google Maps' Projection: a fixed linear mapping, DEGREES_PER_PIXEL degrees to a pixel, y growing southwards.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Ignores the camera position and zoom, unlike the real projection.
 */
public class Projection {
	static final double DEGREES_PER_PIXEL = 0.0001;

	Projection() {
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(location.longitude / DEGREES_PER_PIXEL),
				(int) Math.round(-location.latitude / DEGREES_PER_PIXEL));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(-point.y * DEGREES_PER_PIXEL, point.x * DEGREES_PER_PIXEL);
	}
}
