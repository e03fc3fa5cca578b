/*
 * Renders a mixed list of Zone headers and Spot rows. A zone shows its name in white on the
 * barleft drawable, with a centered map icon in a 100-pixel-wide image. A spot shows its name on
 * white beside a bar whose width follows the wave size and whose color drawable follows the
 * surfability value. Rows are recycled, so each branch resets alpha, scale type, padding, layout
 * params and image to clear what another item type left behind.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.priteza.android.R;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.Zone;

import java.util.List;

public class AdapterWavecheck extends ArrayAdapter<Object> {
	private LinearLayout layout;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams params;
	private TextView txt;
	private Object o;
	private ImageView img; 

	public AdapterWavecheck(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_wavecheck, parent, false);
        }
        
        layout = (LinearLayout) view.findViewById(R.id.itemWavecheck_layout);
        txt = (TextView) view.findViewById(R.id.itemWavecheck_txt);
        img = (ImageView) view.findViewById(R.id.itemWavecheck_img);
        o = getItem(position);
        if(o != null){
			if(o instanceof Zone){
				Zone zone = (Zone) o;
				txt.setTextColor(Color.WHITE);
        		txt.setText(zone.getName());
        		layout.setBackgroundResource(R.drawable.barleft);
        		
        		params = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
        		img.setLayoutParams(params);
        		// The zone branch restores full alpha and its own padding, since the same row may
        		// earlier have shown a spot with alpha 122 and no padding.
        		img.setImageResource(R.drawable.vermapa);
        		img.setScaleType(ImageView.ScaleType.CENTER);
        		img.setPadding(0, 0, 8, 0);
        		img.setAlpha(255);
			} else {
				Spot spot = (Spot) o; 
				// An expiring spot gets grey text and an image at alpha 122 of 255; other spots
				// get black text and full alpha.
				if(spot.isExpiring()){
	        		txt.setTextColor(Color.GRAY);
	        		img.setAlpha(122);
	        	} else {
	        		txt.setTextColor(Color.BLACK);
	        		img.setAlpha(255);
	        	}
        		txt.setText(spot.getName());
        		layout.setBackgroundColor(Color.WHITE);
        		
        		img.setScaleType(ImageView.ScaleType.FIT_XY);
    			// Wave size is read as dp and converted to pixels, truncated, then clamped to at
    			// most 200 px. At density 2.0, a size of 150 gives 300 px, which becomes 200.
    			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spot.getWaveSize(), getContext().getResources().getDisplayMetrics());
    			if(w > 200){
    				w = 200;
    			}
    			
    			// A result of 0, for example size 0 or a fraction below one pixel, becomes 10 so
    			// the bar stays visible.
    			if(w == 0){
    				w = 10;
    			}
    			
        		params = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        		img.setLayoutParams(params);
        		img.setPadding(0, 0, 0, 0);
        		
        		// "red" and "green" pick their bars; any other value shows the yellow bar.
        		if(spot.getSurfability().equals("red")){
        			img.setImageResource(R.drawable.wavecheckbarred);
        		} else if(spot.getSurfability().equals("green")){
        			img.setImageResource(R.drawable.wavecheckbargreen);
        		} else {
        			img.setImageResource(R.drawable.wavecheckbaryellow);
        		}
			}
        }
		return view;
	}
}
