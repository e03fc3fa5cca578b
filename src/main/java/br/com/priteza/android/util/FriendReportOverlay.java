/*
 * Map overlay that puts one marker per friend report on the map, using the friend's picture as the
 * marker when there is one, and opens a balloon with the friend's name and spot name when a marker
 * is tapped. The constructor must assign the lists before it calls populate(), because populate()
 * asks size() and createItem() for each index. createItem() also sums normalized coordinates, and
 * getCenter() averages those sums. Tapping the balloon text opens the spot screen using the Spot
 * stored in the text view's tag, and the close button dismisses the balloon.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.priteza.android.WavecheckSpotActivity;
import br.com.priteza.android.bean.Spot;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class FriendReportOverlay extends ItemizedOverlay<OverlayItem> implements View.OnClickListener{

	public FriendReportOverlay(Context context, MapView mapView, List<String> friendsNames, List<Spot> spots, List<Bitmap> friendsPictures, Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
		this.friendsPictures = friendsPictures;
		this.friendsNames = friendsNames;
		this.spots = spots;
		this.context = context;	
		balloon = new Balloon(context, mapView);
		// The overlay handles both balloon clicks itself, and onClick() tells them apart by view
		// id.
		balloon.setOnClickListener(this);
		// Must come last, because it builds the items through createItem(), which reads the three
		// lists and fills tlat and tlon.
		populate();
	}
	
	private Balloon balloon;
	private Intent intent;
	private List<String> friendsNames = null;
	private List<Spot> spots = null;
	private List<Bitmap> friendsPictures = null;
	/**
	 * Running sums of the normalized latitudes and longitudes, filled by createItem() during
	 * populate().
	 */
	private Float tlat = 0F;
	private Float tlon = 0F;
	private String friendName;
	private Spot spot;
	private GeoPoint point;
	private OverlayItem item;
	private Context context;

	@Override
	public GeoPoint getCenter() {
		// Averages the sums and scales to microdegrees. For example, spots at latitude -23 and -25
		// give -48 / 2 = -24, which becomes -24000000. With no items 0.0 / 0 is NaN, and the int
		// cast turns NaN into 0.
		return new GeoPoint((int) (((tlat * 1.0E6) / size())), (int) (((tlon * 1.0E6) / size())));
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		//local		
		spot = spots.get(i);
		Float clat = spot.getLat();
		Float clon = spot.getLon();
		
		while (clat > 90) clat -= 180;
		while (clat < -90) clat += 180;
		tlat = tlat + clat;
		
		while (clon > 180) clon -= 360;
		while (clon < -180) clon += 360;
		tlon = tlon + clon;		
		
		//friendName
		friendName = friendsNames.get(i);
		
		//Spot
		point = new GeoPoint(
				(int) (spot.getLat() * 1.0E6), 
				(int) (spot.getLon() * 1.0E6));
        item = new OverlayItem(point, friendName, null);
              
        // friendsPictures needs an entry for every index, and a null entry keeps the default
        // marker.
        if (friendsPictures.get(i) != null) {
        	Drawable image = new BitmapDrawable(context.getResources(), friendsPictures.get(i));
        	// Bounds are set to the bitmap's own size before boundCenter() shifts them, so the
        	// picture is centered on the point instead of standing on it like the default marker.
        	image.setBounds(new Rect(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight()));
            item.setMarker(boundCenter(image));
        }
		
        return item;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always passes false, so the base class draws markers without shadows.
		super.draw(canvas, mapView, false);
	}
	
	@Override
	public int size() {
		// The names list sets the item count, so spots and pictures must be at least as long.
		return friendsNames.size();
	}
	

	@Override
	protected boolean onTap(int index) {
		// A null name shows as "null" instead of throwing.
		balloon.setBalloonText(friendsNames.get(index) + "\n" + spots.get(index).getName());
		// The spot travels on the text view's tag so that onClick() can read its id and name.
		balloon.getBalloonText().setTag(spots.get(index));
		balloon.show();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == balloon.getButtonClose().getId()){
			balloon.finish();
		} else if(v.getId() == balloon.getBalloonText().getId()){
			intent = new Intent(context, WavecheckSpotActivity.class);		
			intent.putExtra("id", ((Spot) v.getTag()).getId());
			intent.putExtra("name", ((Spot) v.getTag()).getName());
			context.startActivity(intent);
		}
	}	
}
