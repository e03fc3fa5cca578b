/*
 * Binds Report items to favorite-spot rows. getView fills a recycled or newly inflated row with
 * the report's first image, a colored wave bar whose width follows the wave value, the spot name
 * split into name and location, and the date. Images missing from the app cache are fetched by
 * DownloadTask objects kept in downloadTasks, and stopDownloads cancels them together.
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

import br.com.priteza.android.R;
import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Report;

import java.util.ArrayList;
import java.util.List;

public class AdapterFavoritesSpots extends ArrayAdapter<Report>{

	/**
	 * These view and item fields are reassigned on every getView call and refer only to the row
	 * bound last.
	 */
	private ImageView imgReport;
	private ImageView imgWaveSize;
	private TextView txtSpotName;
	private TextView txtSpotLocation;
	private TextView txtSpotDate;
	private LayoutInflater inflater;
	private Report report;
	/**
	 * Grows with each download that getView starts and is emptied only by stopDownloads.
	 */
	private List<DownloadTask> downloadTasks;
	private DownloadTask download;
	private WavesApp app;
	private RelativeLayout.LayoutParams params;
	
	public AdapterFavoritesSpots(Context context, int textViewResourceId, List<Report> objects, WavesApp app) {
		super(context, textViewResourceId, objects);
		this.app = app;
		downloadTasks = new ArrayList<DownloadTask>();
	}
	
	public void load(List<Report> objects) {
		for(int i = 0; i < objects.size(); i++){
			add(objects.get(i));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String urlImgReport = null;
		String spotName = null;
		
		if(convertView == null) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_favoritesspots, parent, false);
		}
		
		imgReport = (ImageView) convertView.findViewById(R.id.itemFavoriteSpots_imgReport);
		imgWaveSize = (ImageView) convertView.findViewById(R.id.itemFavoriteSpots_imgWaveSize);
		txtSpotName = (TextView) convertView.findViewById(R.id.itemFavoriteSpots_txtSpotName);
		txtSpotLocation = (TextView) convertView.findViewById(R.id.itemFavoriteSpots_txtSpotLocation);
		txtSpotDate = (TextView) convertView.findViewById(R.id.itemFavoriteSpots_txtSpotDate);
		
		// Tags the image view with the row position, the same position handed to the DownloadTask.
		imgReport.setTag(position);
		
		report = getItem(position);
		
		if(report != null) {
			
			if(report.getImages().size() > 0) {
				urlImgReport = report.getImages().get(0);
				
				Bitmap bitmap = app.getImageFromCache(urlImgReport);
				if(bitmap != null) 
					imgReport.setImageBitmap(bitmap);
				else {
					// Without a cached bitmap, a task starts only when the app has no entry for
					// the URL; otherwise the placeholder is shown instead of a second download.
					if(!app.containsKey(urlImgReport)) {
						download = new DownloadTask(position, imgReport, R.drawable.loadimage, app);
						download.execute(urlImgReport);
						downloadTasks.add(download);
					} else
						imgReport.setImageResource(R.drawable.loadimage);
				}
			} else
				// A recycled row must not keep the picture of the report it showed before.
				imgReport.setImageDrawable(null);
			
			spotName = report.getSpot().getName();
			
			// Scales the wave value with integer math: 225 gives 80 dip, 100 gives 8000 / 225 =
			// 35, and 0 to 2 give 0.
			int iPixel = report.getWaveSizeValue() * 80 / 225;
			int iPixelDIP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					iPixel, getContext().getResources().getDisplayMetrics());
			
			// The fallback is set after the dip conversion, so it is 10 pixels and keeps a
			// zero-width bar visible.
			if(iPixelDIP == 0)
				iPixelDIP = 10;
			
			params = new RelativeLayout.LayoutParams(iPixelDIP,RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgWaveSize.setLayoutParams(params);
			
			// Any value other than "red" or "green" gets the yellow bar.
			if(report.getWaveSize().equals("red")) 
				imgWaveSize.setImageResource(R.drawable.wavecheckbarred);
			else if(report.getWaveSize().equals("green"))
				imgWaveSize.setImageResource(R.drawable.wavecheckbargreen);
			else
				imgWaveSize.setImageResource(R.drawable.wavecheckbaryellow);
				
			// The spot name needs a "-": text before the first dash becomes the name and the rest
			// becomes the location, both trimmed, so "A - B" shows "A" and "B".
			txtSpotName.setText(spotName.substring(0, spotName.indexOf("-")).trim());
			txtSpotLocation.setText(spotName.substring(spotName.indexOf("-") + 1, spotName.length()).trim());
			txtSpotDate.setText(report.getDate());
		}
		
		return convertView;
	}
	
	/**
	 * Cancels each task not already cancelled, passing true so running ones may be interrupted,
	 * then empties the list.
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
