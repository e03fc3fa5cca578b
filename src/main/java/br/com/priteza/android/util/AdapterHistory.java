/*
 * Binds HistoryReport items to history rows showing the report photo, a wave-size bar, the spot
 * name split into name and location, and the date. In edit mode each row shows a remove button
 * wired to the hosting HistoryIndexActivity with the item as its tag, and the wave bar then sits
 * left of that button instead of at the right edge. Photos missing from the app cache are fetched
 * by DownloadTask objects kept in downloadTasks until stopDownloads cancels them.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.priteza.android.HistoryIndexActivity;
import br.com.priteza.android.R;
import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.HistoryReport;

import java.util.ArrayList;
import java.util.List;

public class AdapterHistory extends ArrayAdapter<HistoryReport> {

	private ImageView imgReport;
	private ImageView imgWaveSize;
	private ImageView imgRemoveReport;
	private TextView txtSpotName;
	private TextView txtSpotLocation;
	private TextView txtSpotDate;
	private List<DownloadTask> downloadTasks;
	private DownloadTask download;
	private WavesApp app;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams params;
	private HistoryReport item;
	/**
	 * Read by getView to show or hide the remove button; rows change only when they are rebound.
	 */
	private boolean edit;
	
	public AdapterHistory(Context context, int textViewResourceId,
			List<HistoryReport> objects, WavesApp app) {
		super(context, textViewResourceId, objects);
		this.app = app;
		downloadTasks = new ArrayList<DownloadTask>();
		edit = false;
	}
	
	public void load(List<HistoryReport> objects) {
		for(int i = 0; i < objects.size(); i++){
			add(objects.get(i));
		}
	}
	
	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isEdit() {
		return edit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String urlImgReport = null;
		String spotName = null;
		
		if(convertView == null) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_history, parent, false);
		}
		
		imgReport = (ImageView) convertView.findViewById(R.id.historyItem_imgReport);
		// Reset on each bind because a later step may hide the photo and the row may be recycled.
		imgReport.setVisibility(ImageView.VISIBLE);
		imgWaveSize = (ImageView) convertView.findViewById(R.id.historyItem_imgWaveSize);
		txtSpotName = (TextView) convertView.findViewById(R.id.historyItem_txtSpotName);
		txtSpotLocation = (TextView) convertView.findViewById(R.id.historyItem_txtSpotLocation);
		txtSpotDate = (TextView) convertView.findViewById(R.id.historyItem_txtSpotDate);
		
		imgRemoveReport = (ImageView) convertView.findViewById(R.id.historyItem_imgRemoveReport);
		// The context must be a HistoryIndexActivity, or the cast fails; the tag carries the row's
		// item.
		imgRemoveReport.setOnClickListener((HistoryIndexActivity) getContext());
		imgRemoveReport.setTag(getItem(position));
		if(edit) 
			imgRemoveReport.setVisibility(ImageView.VISIBLE);
		else 
			imgRemoveReport.setVisibility(ImageView.GONE);
		
		item = getItem(position);
		
		if(item != null) {
			urlImgReport = item.getPhoto();
			Bitmap bitmap = app.getImageFromCache(urlImgReport);
			if(bitmap != null) 
				imgReport.setImageBitmap(bitmap);
			else {
				// A download starts only for a non-null URL the app has no entry for; a null URL,
				// or an entry without a bitmap, hides the photo.
				if(!app.containsKey(urlImgReport) && urlImgReport != null) {
					download = new DownloadTask(position, imgReport, R.drawable.loadimage, app);
					download.execute(urlImgReport);
					downloadTasks.add(download);
				}else {
					imgReport.setVisibility(ImageView.GONE);
				}
			}
			
			imgReport.setTag(position);
			
			spotName = item.getSpot().getName(); 
			
			// Integer scaling: 225 gives 80 dip, 90 gives 7200 / 225 = 32, and values below 3 give
			// 0, which the check below turns into 10 pixels.
			int iPixel = item.getWaveSize() * 80 / 225;
			int iPixelDIP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					iPixel, getContext().getResources().getDisplayMetrics());
			
			if(iPixelDIP == 0)
				iPixelDIP = 10;
			
			params = new RelativeLayout.LayoutParams(iPixelDIP,RelativeLayout.LayoutParams.MATCH_PARENT);
			// Reads the visibility just set from edit, so the bar sits against the remove button
			// in edit mode and at the right edge otherwise.
			if(imgRemoveReport.getVisibility() == ImageView.GONE)
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			else
				params.addRule(RelativeLayout.LEFT_OF, R.id.historyItem_imgRemoveReport);	
			imgWaveSize.setLayoutParams(params);
			
			if(item.getWaveSizeColor().equals("red"))
				imgWaveSize.setImageResource(R.drawable.wavecheckbarred);
			else if(item.getWaveSizeColor().equals("green"))
				imgWaveSize.setImageResource(R.drawable.wavecheckbargreen);
			else
				imgWaveSize.setImageResource(R.drawable.wavecheckbaryellow);
			
			// Requires a "-" in the spot name; the part before the first dash is the name and the
			// rest is the location, both trimmed.
			txtSpotName.setText(spotName.substring(0, spotName.indexOf("-")).trim());
			txtSpotLocation.setText(spotName.substring(spotName.indexOf("-") + 1, spotName.length()).trim());
			txtSpotDate.setText(item.getDate());
		}
		
		return convertView;
	}
	
	/**
	 * Cancels each pending download not already cancelled and empties the list.
	 */
	public void stopDownloads() {
		if(downloadTasks != null) {
			int size = downloadTasks.size();
			if(size > 0) {
				for(int i = 0; i < size; i++) {
					DownloadTask download = downloadTasks.get(i);
					if(!download.isCancelled())
						download.cancel(true);
				}
				downloadTasks.clear();
			}
		}
	}

}
