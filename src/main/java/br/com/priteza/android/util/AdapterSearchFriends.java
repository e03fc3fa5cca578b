/*
 * Fills one list row per Friend with name, location and picture, reusing a recycled row view when
 * one is given. The picture comes from the app's image cache when present. If the app has no key
 * for the URL, a DownloadTask is started and kept so that stopDownloads can cancel it. Otherwise
 * the placeholder drawable is shown. Each row's ImageView is tagged with its position, and
 * DownloadTask.onPostExecute sets its bitmap only while that tag still equals the position it was
 * started for.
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
import br.com.priteza.android.bean.Friend;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchFriends extends ArrayAdapter<Friend> {
	private LayoutInflater inflater;
	private TextView txtName;
	private TextView txtLocation;
	private ImageView imgFriend;
	private Friend friend;
	private WavesApp app;
	private DownloadTask download;
	private List<DownloadTask> downloadTasks;
	public AdapterSearchFriends(Context context, int textViewResourceId, List<Friend> objects, WavesApp app) {
		super(context, textViewResourceId, objects);
		this.app = app;
		downloadTasks = new ArrayList<DownloadTask>();
	}
	
	/**
	 * Appends the new items one at a time through add, keeping their order.
	 */
	public void load(List<Friend> newItens){
		for (int i = 0; i < newItens.size(); i++) {
			this.add(newItens.get(i));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_searchfriend, parent, false);
        }
        
        // Views are looked up on every call, whether or not the row was recycled; these fields
        // only hold the row currently being bound.
        txtName = (TextView) view.findViewById(R.id.itemSearchFriend_txtName);
        txtLocation = (TextView) view.findViewById(R.id.itemSearchFriend_txtLocation);
        imgFriend = (ImageView) view.findViewById(R.id.itemSearchFriend_imgFriend);
        
        friend = getItem(position);
        if(friend != null){
        	String url = friend.getPicture(); 
        	// For a URL containing "size", everything from the last underscore on is replaced, so
        	// "a/p_size_200.jpg" becomes "a/p_size_50x50.jpg".
        	if(url.contains("size")){
        		url = url.substring(0, url.lastIndexOf("_")) + "_50x50.jpg"; 	
        	}
        	// The rewritten URL is the cache key, which matches the key DownloadTask stores the
        	// decoded bitmap under.
        	Bitmap img = app.getImageFromCache(url);
    		if(img != null){
    			imgFriend.setImageBitmap(img);
    		} else if(!app.containsKey(url)) {
    			download = new DownloadTask(position, imgFriend, R.drawable.friend, app);
    			download.execute(url);
    			// Kept so stopDownloads can cancel it later.
    			downloadTasks.add(download);
    		} else
    			imgFriend.setImageResource(R.drawable.friend);
    		
    		// A recycled row that now shows another position gets a new tag, so an older download
    		// for that row no longer replaces its image.
    		imgFriend.setTag(position);
    		txtName.setText(friend.getName());
    		if(friend.getFrom() != null){
    			txtLocation.setText(friend.getFrom());
    		} else {
    			txtLocation.setText("");
    		}
        }
		return view;
	}
	
	/**
	 * Cancels each task not already cancelled, with interruption, then empties the list;
	 * DownloadTask checks isCancelled between buffer reads.
	 */
	public void stopDownloads(){
		if(downloadTasks!= null){
			int size = downloadTasks.size();
			if(size > 0){
				DownloadTask download;
	    		for(int i = 0; i < size; i++){
	    			download = downloadTasks.get(i);
	    			if(!download.isCancelled()){
	    				download.cancel(true);
	    			}
	    		}
	    		downloadTasks.clear();
			}
		} 
	}
}
