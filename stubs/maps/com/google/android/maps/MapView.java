/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had here. It
 * draws no map: it keeps a centre and a span, holds the overlays and child views, and turns a tap
 * into the point under it for the overlays, last added first.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int latitudeSpan = 360000000;
	int longitudeSpan = 360000000;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getLatitudeSpan() {
		return latitudeSpan;
	}

	public int getLongitudeSpan() {
		return longitudeSpan;
	}

	float toPixelX(GeoPoint point) {
		return getWidth() / 2f + (point.getLongitudeE6() - center.getLongitudeE6()) * (float) getWidth() / longitudeSpan;
	}

	float toPixelY(GeoPoint point) {
		return getHeight() / 2f - (point.getLatitudeE6() - center.getLatitudeE6()) * (float) getHeight() / latitudeSpan;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
			return true;
		}
		GeoPoint point = new GeoPoint(
				center.getLatitudeE6() + (int) ((getHeight() / 2f - event.getY()) * latitudeSpan / getHeight()),
				center.getLongitudeE6() + (int) ((event.getX() - getWidth() / 2f) * longitudeSpan / getWidth()));
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(point, this)) {
				break;
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			android.view.View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int left = params.x - child.getMeasuredWidth() / 2;
			int top = params.y - child.getMeasuredHeight();
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/** A child anchored at a point of the view, its bottom centre on (x, y). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
