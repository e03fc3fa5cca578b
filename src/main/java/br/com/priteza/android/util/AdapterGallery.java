/*
 * Shows ImageView items directly as list rows: getView returns the stored view for each position
 * and ignores convertView, so nothing is recycled.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class AdapterGallery extends ArrayAdapter<ImageView>{

	public AdapterGallery(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public AdapterGallery(Context context, int textViewResourceId,
			List<ImageView> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position);
	}

}
