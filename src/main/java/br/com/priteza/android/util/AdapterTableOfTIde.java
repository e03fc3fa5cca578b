/*
 * Renders a mixed list where State items are drawn as headers and every other item is cast to Tide
 * and drawn as a plain row. Headers get white text on the barleft drawable, and tide rows get
 * black text on white. Rows are recycled, so each branch sets both text color and background to
 * overwrite whatever a previous item left there.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.priteza.android.R;
import br.com.priteza.android.bean.State;
import br.com.priteza.android.bean.Tide;

import java.util.List;

public class AdapterTableOfTIde extends ArrayAdapter<Object> {
	private LinearLayout layout;
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams params;
	private TextView txt;
	private Object o;
	private ImageView img; 
	
	public AdapterTableOfTIde(Context context, int textViewResourceId, List<Object> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_tableoftide, parent, false);
        }
        
        layout = (LinearLayout) view.findViewById(R.id.itemTableOfTide_layout);
        txt = (TextView) view.findViewById(R.id.itemTableOfTide_txt);
        img = (ImageView) view.findViewById(R.id.itemTableOfTide_img);
        o = getItem(position);
        
        if(o != null){
        	// Any item that is not a State is cast to Tide, so an item of another type throws
        	// ClassCastException.
        	if(o instanceof State){
        		State state = (State) o;
				txt.setText(state.getName());
				txt.setTextColor(Color.WHITE);
				layout.setBackgroundResource(R.drawable.barleft);
			} else {
				Tide tide = (Tide) o;
				txt.setText(tide.getName());
				txt.setTextColor(Color.BLACK);
				layout.setBackgroundColor(Color.WHITE);
			}
        	// Both kinds of row give the image a fixed width of 100 pixels and the full row
        	// height.
        	params = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
    		img.setLayoutParams(params);
        }
		return view;
	}
}
