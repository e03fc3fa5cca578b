/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which can't be had here: the
 * activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
