/*
 * Binds Podcast items to rows with a cover image, subtitle, title and formatted date and time.
 * Covers come from the app cache; when one is absent and unknown to the app, a DownloadTask is
 * started and tracked so stopDownloads can cancel every pending one.
 */
package br.com.priteza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.priteza.android.R;
import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Podcast;

import java.util.ArrayList;
import java.util.List;

public class AdapterPodcast extends ArrayAdapter<Podcast> {

	private LayoutInflater inflater;
	private TextView itemPodcastHeader;
	private TextView itemPodcastTitle;
	private TextView itemPodcastDate;
	private ImageView itemPodcastImg;
	/**
	 * Holds every started task until stopDownloads clears it.
	 */
	private List<DownloadTask> downloadTasks;
	private DownloadTask download;
	private Podcast podcast;
	private WavesApp app;
	
	public AdapterPodcast(Context context, int textViewResourceId,
			List<Podcast> objects, WavesApp app) {
		super(context, textViewResourceId, objects);
		this.app = app;
		downloadTasks = new ArrayList<DownloadTask>();
	}
	
	public void load(List<Podcast> objects) {
		for(int i = 0; i < objects.size(); i++){
			add(objects.get(i));
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_podcast, parent, false);
		}
		
		itemPodcastImg = (ImageView) convertView.findViewById(R.id.itemPodcastImg);
		// Tags the cover with the row position, the same value given to the DownloadTask.
		itemPodcastImg.setTag(position);
		itemPodcastHeader = (TextView) convertView.findViewById(R.id.itemPodcastHeader);
		itemPodcastTitle = (TextView) convertView.findViewById(R.id.itemPodcastTitle);
		itemPodcastDate = (TextView) convertView.findViewById(R.id.itemPodcastDate);
		
		podcast = getItem(position);
		
		if(podcast != null) {
			
			String urlImgPodcast = podcast.getImage();
			Bitmap bitmap = app.getImageFromCache(urlImgPodcast);
			if(bitmap != null) 
				itemPodcastImg.setImageBitmap(bitmap);
			else {
				// Downloads only when the app holds no entry for the URL, so a cover that is known
				// but not cached gets the placeholder instead of another task.
				if(!app.containsKey(urlImgPodcast)) {
					download = new DownloadTask(position, itemPodcastImg, R.drawable.podcastload, app);
					download.execute(urlImgPodcast);
					downloadTasks.add(download);
				} else
					// A recycled row must not keep the cover of the podcast it showed before.
					itemPodcastImg.setImageResource(R.drawable.podcastload);
			}
			
			// The date string needs at least 16 characters: the first 10 go through
			// Util.formatDate, and characters 10 to 15 follow as the time.
			String date = podcast.getDate().substring(0, 10);
			String time = podcast.getDate().substring(10, 16);	
			itemPodcastHeader.setText(podcast.getSubtitle());
			itemPodcastTitle.setText(podcast.getTitle());
			itemPodcastDate.setText(Util.formatDate(date) + " " + time);
		}
		
		return convertView;
	}
	
	/**
	 * Cancels every tracked task not already cancelled, then empties the list so the same tasks
	 * are not cancelled twice.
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
