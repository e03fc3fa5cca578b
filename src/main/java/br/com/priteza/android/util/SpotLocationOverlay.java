/*
 * Shows each spot as a map marker whose image depends on its surfability colour and wave size, and
 * opens the spot screen with that spot's id and name when a marker is tapped. Creating the items
 * through populate also sums each spot's normalized latitude and longitude, which getCenter
 * divides by the spot count to give an average position in microdegrees.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import br.com.priteza.android.R;
import br.com.priteza.android.WavecheckSpotActivity;
import br.com.priteza.android.bean.Spot;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class SpotLocationOverlay extends ItemizedOverlay<OverlayItem> {

	private Context context;
	private List<Spot> spots;
	private Intent intent;
	
	/**
	 * Running coordinate sums, added to on every createItem call and read by getCenter.
	 */
	private Float tlat = 0.0f;
	private Float tlon = 0.0f;
	
	public SpotLocationOverlay(Context context, List<Spot> spots, Drawable marker) {
        super(boundCenterBottom(marker));                
        this.context = context;
        this.spots = spots;
        // This call comes after the fields are assigned because populate calls size and
        // createItem, which read spots and context.
        populate();
    }
	
    public GeoPoint getCenter() {
        // Example: spots at latitudes -23 and -25 sum to -48, and -48 times 1e6 divided by 2 gives
        // -24000000.
        return new GeoPoint((int)(this.tlat*1e6/size()), (int)(this.tlon*1e6/size()));
    }
	
	protected OverlayItem createItem(int i) {
		Spot spot = spots.get(i);
		Drawable surfability = null;
		
		Float clat = spot.getLat();
		Float clon = spot.getLon();
		
		// normaliza as coordenadas antes de somar para o centro
		while(clat > 90) clat -= 180;
		while(clat < -90) clat += 180; 
		// Example: a latitude of 100 becomes -80 and a longitude of 190 becomes -170 before being
		// added to the sums.
		tlat += clat;
		
		while(clon > 180) clon -= 360;
		while(clon < -180) clon += 360;
		tlon += clon;
		
		GeoPoint point = new GeoPoint((int)(spot.getLat() * 1e6), (int)(spot.getLon() * 1e6));

		OverlayItem item = new OverlayItem(point, spot.getName(), null);
		// Green and yellow pick their own marker sets and any other value uses the red set; within
		// each set, a wave size of exactly 0, below 100, or 100 and above selects one of three
		// images. The surfability text is lowercased, so it has to be non-null here.
		if("green".equals(spot.getSurfability().toLowerCase())) {
			if(spot.getWaveSize() == 0) {
				surfability = context.getResources().getDrawable(R.drawable.pg0);
			}
			else if(spot.getWaveSize() < 100) {
				surfability = context.getResources().getDrawable(R.drawable.pg50);	
			}
			else {
				surfability = context.getResources().getDrawable(R.drawable.pg100);
			}
		}
		else if("yellow".equals(spot.getSurfability().toLowerCase())) {
			if(spot.getWaveSize() == 0) {
				surfability = context.getResources().getDrawable(R.drawable.py0);
			}
			else if(spot.getWaveSize() < 100) {
				surfability = context.getResources().getDrawable(R.drawable.py50);	
			}
			else {
				surfability = context.getResources().getDrawable(R.drawable.py100);
			}
		}
		else {
			if(spot.getWaveSize() == 0) {
				surfability = context.getResources().getDrawable(R.drawable.pr0);
			}
			else if(spot.getWaveSize() < 100) {
				surfability = context.getResources().getDrawable(R.drawable.pr50);	
			}
			else {
				surfability = context.getResources().getDrawable(R.drawable.pr100);
			}
		}
		
		if(surfability != null) item.setMarker(boundCenterBottom(surfability));
		return item;
	}
	
	public int size() {
		return spots.size();
	}
	
	protected boolean onTap(int index) {
		
		intent = new Intent(context, WavecheckSpotActivity.class);
		intent.putExtra("id", spots.get(index).getId());
		intent.putExtra("name", spots.get(index).getName());
		
		context.startActivity(intent);
		
		// The activity is started first, then the base handling runs and its result is returned.
		return super.onTap(index);
	}
}
