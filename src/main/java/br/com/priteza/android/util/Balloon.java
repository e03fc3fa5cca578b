/*
 * Wraps a balloon layout, inflated once in the constructor, that is shown as a child view of a
 * MapView. The close button and text can share one click listener. show removes every child of the
 * map view before adding the balloon, and finish removes every child, so any other view added to
 * the map is dropped as well.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.priteza.android.R;

import com.google.android.maps.MapView;

public class Balloon {
	private LayoutInflater inflater;
	private MapView.LayoutParams params;
	private MapView mapView;
	private ImageView btnClose;
	private TextView balloonText;
	private View balloon;
	
	public Balloon(Context context, MapView mapView) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		balloon = inflater.inflate(R.layout.balloon, null);
		balloonText = (TextView) balloon.findViewById(R.id.balloon_Text);
		btnClose =  (ImageView) balloon.findViewById(R.id.balloon_btnClose);
		this.mapView = mapView;
	}
	
	/**
	 * A null listener is ignored, so any listeners already set stay in place.
	 */
	public void setOnClickListener(View.OnClickListener onClick) {
		if(onClick!=null) {		
			btnClose.setOnClickListener(onClick);
			balloonText.setOnClickListener(onClick);
		}
	}
	
	/**
	 * Null text leaves the current text unchanged.
	 */
	public void setBalloonText(String text) {
		if(text!=null) {
			balloonText.setText(text);
		}
	}
	
	public TextView getBalloonText() {
		return balloonText;
	}
	
	public ImageView getButtonClose() {
		return btnClose;
	}
	
	public void show() {
		mapView.removeAllViews();
		// The anchor is half the map width and 80 px above its bottom, so an 800 px tall, 480 px
		// wide map anchors at (240, 720), with the balloon's bottom center placed there.
		params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, mapView.getWidth()/2, mapView.getHeight() - 80, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mapView.addView(balloon, params);
	}
	
	public void finish() {
		mapView.removeAllViews();
	}
}
