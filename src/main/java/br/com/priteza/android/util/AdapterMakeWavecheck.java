/*
 * Binds a mixed list of items for choosing a spot. Zone items render as header rows on the barleft
 * background with white text, and any other non-null item is treated as a Spot on white. A null
 * item becomes a prompt row with fixed text, a light blue background and its extra view shown.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.priteza.android.R;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.Zone;

import java.util.List;

public class AdapterMakeWavecheck extends ArrayAdapter<Object>{

	/**
	 * These view and item fields are reassigned on every getView call and refer only to the row
	 * bound last.
	 */
	private LayoutInflater inflater;
	private RelativeLayout layout;
	private TextView img;
	private TextView txt;
	private Object o;
	
	public AdapterMakeWavecheck(Context context, int textViewResourceId,
			List<Object> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_makewavecheck, parent, false);
		}
		
		layout = (RelativeLayout) convertView.findViewById(R.id.itemMakeWavecheck_layout);
		img = (TextView) convertView.findViewById(R.id.itemMakeWavecheck_img);
		txt = (TextView) convertView.findViewById(R.id.itemMakeWavecheck_txt);
		
		o = getItem(position);
		
		if(o != null) {
			if(o instanceof Zone) {
				Zone zone = (Zone) o;
				layout.setBackgroundResource(R.drawable.barleft);
				txt.setTextColor(Color.WHITE);
				txt.setText(zone.getName());
			} else {
				Spot spot = (Spot) o;
				// Expiring spots are grayed out; color and background are set in every branch, so
				// recycled rows carry nothing over.
				if(spot.isExpiring())
					txt.setTextColor(Color.GRAY);
				else
					txt.setTextColor(Color.BLACK);
				txt.setText(spot.getName());
				layout.setBackgroundColor(Color.WHITE);
			}
			
			// Only the prompt row shows this view.
			img.setVisibility(TextView.GONE);
			
		} else {
			layout.setBackgroundColor(Color.rgb(194, 234, 255));
			txt.setTextColor(Color.BLACK);
			txt.setText("Deseja adicionar um novo pico?");
			img.setVisibility(TextView.VISIBLE);
		}
		

		return convertView;
	}

}
