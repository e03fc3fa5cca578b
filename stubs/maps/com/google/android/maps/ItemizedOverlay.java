/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had here. The
 * items come from createItem when populate() runs, the span and centre from their points, and a
 * tap on a marker reaches onTap(int) of the item nearest to it.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected static Drawable boundCenter(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight() / 2, marker.getIntrinsicWidth() / 2, marker.getIntrinsicHeight() / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			Item item = createItem(i);
			if (item.getMarker(0) == null) {
				item.setMarker(defaultMarker);
			}
			items.add(item);
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	public GeoPoint getCenter() {
		return new GeoPoint((min(true) + max(true)) / 2, (min(false) + max(false)) / 2);
	}

	public int getLatSpanE6() {
		return max(true) - min(true);
	}

	public int getLonSpanE6() {
		return max(false) - min(false);
	}

	private int min(boolean lat) {
		int min = Integer.MAX_VALUE;
		for (Item item : items) {
			min = Math.min(min, lat ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6());
		}
		return items.isEmpty() ? 0 : min;
	}

	private int max(boolean lat) {
		int max = Integer.MIN_VALUE;
		for (Item item : items) {
			max = Math.max(max, lat ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6());
		}
		return items.isEmpty() ? 0 : max;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		int nearest = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			float dx = mapView.toPixelX(items.get(i).getPoint()) - mapView.toPixelX(point);
			float dy = mapView.toPixelY(items.get(i).getPoint()) - mapView.toPixelY(point);
			android.graphics.Rect bounds = items.get(i).getMarker(0).getBounds();
			boolean hit = -dx >= bounds.left && -dx <= bounds.right && -dy >= bounds.top && -dy <= bounds.bottom;
			if (hit && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
