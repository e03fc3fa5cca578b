/*
 * Binds Friend items to one of two row layouts. Pending requests get a row with add and remove
 * buttons; other friends get a row with picture, name, last report spot and date, plus a remove
 * button shown only in edit mode. The inflated layout id is stored as the row's tag, so a recycled
 * row of the wrong kind is replaced by a fresh inflation. Every button's click listener is the
 * hosting FriendsIndexActivity and its tag is the Friend, while picture downloads are tracked in
 * downloadTasks for stopDownloads.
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

import br.com.priteza.android.FriendsIndexActivity;
import br.com.priteza.android.R;
import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Friend;

import java.util.ArrayList;
import java.util.List;

public class AdapterFriends extends ArrayAdapter<Friend> {

	/**
	 * These view and item fields are reassigned on each getView call and refer only to the row
	 * bound last.
	 */
	private LayoutInflater inflater;
	private List<DownloadTask> downloadTasks;
	private WavesApp app;
	private DownloadTask download;
	/**
	 * Controls whether getView shows the remove button on regular friend rows; a change appears
	 * only after rows are rebound.
	 */
	private boolean edit;
	private ImageView imgFriend;
	private ImageView imgRemoveFriend;
	private TextView txtFriendName;
	private TextView txtSpotLocation;
	private TextView txtSpotDate;
	private ImageView itemFriendsRequestImg;
	private ImageView itemFriendsRequestRemove;
	private ImageView itemFriendsRequestAdd;
	private TextView itemFriendsRequestTxt;
	private Friend friend;
	
	public AdapterFriends(Context context, int textViewResourceId,
			List<Friend> objects, WavesApp app) {
		super(context, textViewResourceId, objects);
		this.app = app;
		downloadTasks = new ArrayList<DownloadTask>();
		edit = false;
	}
	
	public void load(List<Friend> objects) {
		for(int i = 0; i < objects.size(); i++){
			add(objects.get(i));
		}
	}
	
	/**
	 * Returns only what the app cache holds for the URL and never starts a download.
	 */
	public Bitmap getImage(String urlImg) {
		return app.getImageFromCache(urlImg);
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isEdit() {
		return edit;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// When the item is null the row is left untouched, and a null convertView is returned as
		// is.
		friend = getItem(position);
		
		if(friend != null) {
	
			if(convertView == null) {
				// The inflater is fetched only here, so the re-inflations below rely on an earlier
				// call that had no view to recycle.
				inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(friend.isRequest()) {
					convertView = inflater.inflate(R.layout.item_friendsrequest, parent, false);
					convertView.setTag(R.layout.item_friendsrequest);
				} else {
					convertView = inflater.inflate(R.layout.item_friends, parent, false);
					convertView.setTag(R.layout.item_friends);
				}
			}
			
			if(friend.isRequest()) {
				// The tag holds the boxed layout id set at inflation, so a recycled row of the
				// other kind is discarded rather than reused.
				if(!convertView.getTag().equals(R.layout.item_friendsrequest)) {
					convertView = inflater.inflate(R.layout.item_friendsrequest, parent, false);
					convertView.setTag(R.layout.item_friendsrequest);
				}
				itemFriendsRequestImg = (ImageView) convertView.findViewById(R.id.itemFriendsRequest_img);
				itemFriendsRequestImg.setTag(position);
				
				itemFriendsRequestRemove = (ImageView) convertView.findViewById(R.id.itemFriendsRequest_remove);
				// The context must be a FriendsIndexActivity, which receives clicks on both
				// request buttons; the cast fails otherwise.
				itemFriendsRequestRemove.setOnClickListener((FriendsIndexActivity) getContext());
				itemFriendsRequestRemove.setTag(friend);
				
				itemFriendsRequestAdd = (ImageView) convertView.findViewById(R.id.itemFriendsRequest_add);
				itemFriendsRequestAdd.setTag(friend);
				itemFriendsRequestAdd.setOnClickListener((FriendsIndexActivity) getContext());
				
				itemFriendsRequestTxt = (TextView) convertView.findViewById(R.id.itemFriendsRequest_txt);
				itemFriendsRequestTxt.setText(friend.getName());
				
				String urlPicture = friend.getPicture();
				Bitmap bitmap = app.getImageFromCache(urlPicture);
				if(bitmap != null) 
					itemFriendsRequestImg.setImageBitmap(bitmap);
				else {
					// A download starts only when the app has no entry for the picture URL;
					// otherwise the default friend image is shown.
					if(!app.containsKey(urlPicture)) {
						download = new DownloadTask(position, itemFriendsRequestImg, R.drawable.friend, app);
						download.execute(urlPicture);
						downloadTasks.add(download);
					} else
						itemFriendsRequestImg.setImageResource(R.drawable.friend);
				}
			} else {
				if(!convertView.getTag().equals(R.layout.item_friends)) {
					convertView = inflater.inflate(R.layout.item_friends, parent, false);
					convertView.setTag(R.layout.item_friends);
				}
					
				txtFriendName = (TextView) convertView.findViewById(R.id.itemFriends_txtFriendName);
				txtSpotLocation = (TextView) convertView.findViewById(R.id.itemFriends_txtSpotLocation);
				txtSpotDate = (TextView) convertView.findViewById(R.id.itemFriends_txtSpotDate);
				
				imgFriend = (ImageView) convertView.findViewById(R.id.itemFriends_imgFriend);
				imgFriend.setTag(position);
				
				imgRemoveFriend = (ImageView) convertView.findViewById(R.id.itemFriends_imgRemoveFriend);
				imgRemoveFriend.setOnClickListener((FriendsIndexActivity) getContext());
				imgRemoveFriend.setTag(getItem(position));
				
				// GONE rather than INVISIBLE, so the button takes no space outside edit mode.
				if(edit)
					imgRemoveFriend.setVisibility(ImageView.VISIBLE);
				else
					imgRemoveFriend.setVisibility(ImageView.GONE);
				
				String urlPicture = friend.getPicture();
				Bitmap bitmap = app.getImageFromCache(urlPicture);
				if(bitmap != null) 
					imgFriend.setImageBitmap(bitmap);
				else {
					if(!app.containsKey(urlPicture)) {
						download = new DownloadTask(position, imgFriend, R.drawable.friend, app);
						download.execute(urlPicture);
						downloadTasks.add(download);
					} else
						imgFriend.setImageResource(R.drawable.friend);
				}
					
				txtFriendName.setText(friend.getName());
				
				if(friend.getReport() != null) {
					// The report date must have at least 16 characters: characters 0 to 9 go
					// through Util.formatDate, and characters 10 to 15 follow " - " as the time.
					String date = friend.getReport().getDate().substring(0, 10);
					String time = friend.getReport().getDate().substring(10, 16);
					txtSpotDate.setText(Util.formatDate(date) + " - " + time);
					txtSpotLocation.setText(friend.getReport().getSpot().getName());
				}else {
					// Clears texts that a recycled row may still show for a friend without a
					// report.
					txtSpotLocation.setText("");
					txtSpotDate.setText("");
				}
			}
		}
		
		return convertView;
		
	}
	
	/**
	 * Cancels every tracked download not yet cancelled and empties the list.
	 */
	public void stopDownloads() {
		if(downloadTasks != null) {
			int size = downloadTasks.size();
			if(size > 0) {
				for(int i = 0; i < size; i++){
					DownloadTask download = downloadTasks.get(i);
					if(!download.isCancelled())
						download.cancel(true);
				}
				downloadTasks.clear();
			}
		}
	}

}
