/*
 * Binds Podcast items to text-only rows showing category, title and formatted date, with no image
 * loading and no tasks to stop.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.priteza.android.R;
import br.com.priteza.android.bean.Podcast;

import java.util.List;

public class AdapterRadioWaves extends ArrayAdapter<Podcast>{

	/**
	 * Reassigned on every getView call; these refer only to the row bound last.
	 */
	private LayoutInflater inflater;
	private TextView txtCategory;
	private TextView txtTitle;
	private TextView txtDate;
	private Podcast podcast;
	
	public AdapterRadioWaves(Context context, int textViewResourceId,
			List<Podcast> objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_radiowaves, parent, false);
		}
		
		txtCategory = (TextView) convertView.findViewById(R.id.itemRadioWaves_txtCategory);
		txtTitle = (TextView) convertView.findViewById(R.id.itemRadioWaves_txtTitle);
		txtDate = (TextView) convertView.findViewById(R.id.itemRadioWaves_txtDate);
		
		podcast = getItem(position);
		
		if(podcast != null) {			
			// Only the first 10 characters of the date are used, so the value must have at least
			// that many, and any time part is dropped before Util.formatDate.
			String date = podcast.getDate().substring(0, 10);
			txtCategory.setText(podcast.getCategory());
			txtTitle.setText(podcast.getTitle());
			txtDate.setText(Util.formatDate(date));
		}
		
		return convertView;
	}

}
