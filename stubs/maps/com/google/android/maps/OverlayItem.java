/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had here: one
 * marked point of an ItemizedOverlay.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getMarker(int state) {
		return marker;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
