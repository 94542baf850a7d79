// Stand-in for Google Maps' BitmapDescriptor: keeps the marker image or the hue of the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Unlike the real class, its image and hue can be read.
 */
public class BitmapDescriptor {
	private final Bitmap bitmap;
	private final float hue;

	BitmapDescriptor(Bitmap bitmap, float hue) {
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** The image, or null for a default marker. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The hue of a default marker, or Float.NaN for an image. */
	public float getHue() {
		return hue;
	}
}
