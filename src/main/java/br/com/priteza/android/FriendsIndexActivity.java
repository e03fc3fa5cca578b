/*
 * Shows the user's own latest report and a paged list of friends, loading data off the UI thread
 * with AsyncTasks. LoadFriends fetches the whole list once into myFriends: entry 0 becomes the
 * user header, and entries from 1 fill the adapter's first page. The footer button appears only at
 * the bottom of the list while entries remain, and LoadMoreFriends then appends the rest of
 * myFriends. The fields myFriends, itensLoaded, adapter, user and img are written in the
 * background and read on the UI thread in onPostExecute, onClick and onScroll, and finish cancels
 * every task still running.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.util.AdapterFriends;
import br.com.priteza.android.util.DownloadTask;
import br.com.priteza.android.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FriendsIndexActivity extends DefaultActivity implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
	
	private Friend user;
	private ImageView imgUser;
	private TextView txtUser;
	private TextView txtSpot;
	private TextView imgAdd;
	private ImageView imgMap;
	private ListView listView;
	private AdapterFriends adapter;
	/**
	 * Index into myFriends of the next entry not yet in the adapter; entry 0 (the user) counts, so
	 * with 25 entries the first page shows indices 1 to 9 and leaves this at 10, and a later load
	 * moves it to 25.
	 */
	private int itensLoaded;
	private Button btnLoadMore;
	private List<Friend> myFriends;
	private Intent intent;
	private Friend friend;
	private Bitmap img;
	private ProgressDialog progressDialog;
	private LoadFriends process;
	private LoadMoreFriends loadMoreFriends;
	private DownloadTask download;
	private RemoveFriend removeFriend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is handed to super.onCreate in the bundle, so it must be put before that
		// call; a null bundle is replaced so the put cannot fail.
		if(savedInstanceState == null) savedInstanceState = new Bundle();
		savedInstanceState.putInt("contentView", R.layout.friends_index);
		super.onCreate(savedInstanceState);
		
		imgMap = (ImageView)findViewById(R.id.friendsIndex_imgMap);
		imgMap.setOnClickListener(this);
		
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Carregar mais");
		btnLoadMore.setTextColor(Color.WHITE);
		btnLoadMore.setBackgroundResource(R.drawable.barleft);
		btnLoadMore.setOnClickListener(this);
		// Hidden until onScroll finds the user at the bottom with entries still unloaded.
		btnLoadMore.setVisibility(View.INVISIBLE);
		// Converts 45 dp to pixels for this screen, e.g. 90 px at a density of 2.0.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		imgUser = (ImageView)findViewById(R.id.friendsIndex_imgUser);
		imgUser.setOnClickListener(this);
		imgAdd = (TextView)findViewById(R.id.friendsIndex_imgAdd);
		imgAdd.setOnClickListener(this);
		txtUser = (TextView)findViewById(R.id.friendsIndex_txtUser);
		txtUser.setOnClickListener(this);
		txtSpot = (TextView)findViewById(R.id.friendsIndex_txtSpot);
		txtSpot.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.friendsIndex_listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The footer is added here, before LoadFriends sets the adapter, and it is counted in
		// onScroll's totalItemCount.
		listView.addFooterView(btnLoadMore);
		
		// The header's login button is reused as the toggle for the list's edit mode.
		Button btnEdit = getBtnLogin();
		btnEdit.setOnClickListener(this);
		btnEdit.setText("Editar");
		
		process = new LoadFriends();
		process.execute();
	}
	
	@Override
	public void finish() {
		// Each running task is cancelled and dropped, so none reaches onPostExecute and touches
		// views after the activity has gone.
		if(process != null && !process.isCancelled()) {
			process.cancel(true);
			process = null;
		}
		
		if(loadMoreFriends != null && !loadMoreFriends.isCancelled()) {
			loadMoreFriends.cancel(true);
			loadMoreFriends = null;
		}
		
		if(download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		
		if(removeFriend != null && !removeFriend.isCancelled()) {
			removeFriend.cancel(true);
			removeFriend = null;
		}
		
		if(adapter != null) {
			// Image downloads started by the adapter are stopped before its rows are cleared.
			adapter.stopDownloads();
			adapter.clear();
			adapter = null;
		} 
		
		if(listView != null) {
			listView.destroyDrawingCache();
			listView = null;
		}
		
		//Se veio da HomeActivity irá atualizá-la
		if(getCallingActivity() != null && getCallingActivity().getShortClassName().equals(".HomeActivity")) setResult(WavesApp.resultHomeActivity);
		
		super.finish();
	}

	public void onClick(View v) {
		// The footer is built in code rather than from the layout, so it is matched by comparing
		// ids before the switch on resource ids.
		if(v.getId() == btnLoadMore.getId()) {
			loadMoreFriends = new LoadMoreFriends();
			loadMoreFriends.execute();
		} else {
			switch (v.getId()) {
				case R.id.head_btnLogin:
					// Without a loaded list there is nothing to edit.
					if(adapter == null) break;
					// Flips edit mode; notifyDataSetChanged makes the rows redraw in the new mode.
					if(adapter.isEdit()) {
						adapter.setEdit(false);
						adapter.notifyDataSetChanged();
					} else {
						adapter.setEdit(true);
						adapter.notifyDataSetChanged();
					}
					break;
				// Accepting a request calls the data manager on the UI thread, then clears the
				// request flag locally so the row redraws as a plain friend.
				case R.id.itemFriendsRequest_add:
					if(getApp().isConnected()) {
						friend = (Friend) v.getTag();
						getDataManager().addFriend(friend.getId());
						friend.setRequest(false);
						adapter.notifyDataSetChanged();
					} else getApp().getMsgConnectionDisabled(this).show();
					break;
				// Declining a request drops the row at once, without waiting for a result.
				case R.id.itemFriendsRequest_remove:
					if(getApp().isConnected()) {
						friend = (Friend) v.getTag();
						getDataManager().removeFriend(friend.getId());
						adapter.remove(friend);
						adapter.notifyDataSetChanged();
					} else getApp().getMsgConnectionDisabled(this).show();
					break;
				// Removing an existing friend goes through RemoveFriend, which drops the row only
				// after the server call succeeds.
				case R.id.itemFriends_imgRemoveFriend:
					removeFriend = new RemoveFriend();
					removeFriend.execute((Friend) v.getTag());
					break;
				// The user, and so their report, is there only once the list has loaded.
				case R.id.friendsIndex_txtUser:
					if(user != null && user.getReport() != null) {
						if(getApp().isConnected()) {
							intent = new Intent(this,HistoryReportActivity.class);
							intent.putExtra("reportId",user.getReport().getId());
							startActivity(intent);
						} else getApp().getMsgConnectionDisabled(this).show();
					}
					break;
				case R.id.friendsIndex_txtSpot:
					if(user != null && user.getReport() != null) {
						if(getApp().isConnected()) {
							intent = new Intent(this,HistoryReportActivity.class);
							intent.putExtra("reportId",user.getReport().getId());
							startActivity(intent);
						} else getApp().getMsgConnectionDisabled(this).show();
					}
					break;
				case R.id.friendsIndex_imgUser:
					if(user != null && user.getReport() != null) {
						if(getApp().isConnected()) {
							intent = new Intent(this,HistoryReportActivity.class);
							intent.putExtra("reportId",user.getReport().getId());
							startActivity(intent);
						} else getApp().getMsgConnectionDisabled(this).show();
					}
					break;
				case R.id.friendsIndex_imgAdd:
					if(getApp().isConnected()) {
						intent = new Intent(this,SearchFriendsIndexActivity.class);
						intent.putExtra("opc", 1);
						startActivity(intent);
					} else getApp().getMsgConnectionDisabled(this).show();
					break;
				case R.id.friendsIndex_imgMap:
					// Without a loaded list there are no friends to show.
					if(adapter == null) break;
					if(getApp().isConnected()) {
						List<String> friendsNames = new ArrayList<String>();
						List<Bitmap> friendsPictures = new ArrayList<Bitmap>();
						List<Spot> spots = new ArrayList<Spot>();
						// Only rows already in the adapter are walked, so friends past itensLoaded
						// are left off the map. Friends without a report are skipped, and the
						// three lists are filled together so index i of each describes the same
						// friend.
						for(int i = 0; i < adapter.getCount(); i++) {
							Friend friend = adapter.getItem(i);
							if(friend.getReport() != null) {
								friendsNames.add(friend.getName());
								friendsPictures.add(adapter.getImage(friend.getPicture()));
								spots.add(friend.getReport().getSpot());
							}
						}
						
						intent = new Intent(this,FriendsMapActivity.class);
						intent.putExtra("spots",(ArrayList<Spot>)spots);
						intent.putExtra("friendsNames",(ArrayList<String>) friendsNames);
						intent.putExtra("friendsPictures",(ArrayList<Bitmap>) friendsPictures);
						startActivity(intent);
					} else getApp().getMsgConnectionDisabled(this).show();
					break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity returning the friends result code triggers a full reload of the list.
		if(resultCode == WavesApp.resultFriendsIndexActivity) {
			process = new LoadFriends();
			process.execute();
		}
	}

	/**
	 * Rows that are pending requests, or friends with no report, do nothing when tapped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		friend = (Friend) parent.getItemAtPosition(position);
		if(friend.getReport() != null && !friend.isRequest()) {
			if(getApp().isConnected()) {
				intent = new Intent(this,HistoryReportActivity.class);
				intent.putExtra("reportId",friend.getReport().getId());
				startActivity(intent);
			} else getApp().getMsgConnectionDisabled(this).show();
		}
	}
	
	private void cancelProgressDialog() {
		// dismiss can throw once the activity's window is gone; the exception is caught and only
		// logged.
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("FriendsIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
	/**
	 * Returns the removed friend on success and null on any exception, which onPostExecute reads
	 * as a connection failure.
	 */
	private class RemoveFriend extends AsyncTask<Friend, Void, Friend> {
		@Override
		protected Friend doInBackground(Friend... friends) {
			try {
				getDataManager().removeFriend(friends[0].getId());
				return friends[0];
			} catch (Exception e) { 
				Log.e("FriendsIndexActivity.RemoveFriend","Falha na conexão - doInBackground(): " + e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Friend friend) {
			if(friend != null) {
				adapter.remove(friend);
				adapter.notifyDataSetChanged();
			} else getApp().getMsgConnectionFailure(FriendsIndexActivity.this).show();
		}
	}
	
	private class LoadFriends extends AsyncTask<Void, Void, Friend> {
		protected void onPreExecute() {
			// When offline the task cancels itself, so doInBackground finds isCancelled() true and
			// onCancelled runs instead of onPostExecute.
			if(getApp().isConnected()) {
				progressDialog = new ProgressDialog(FriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				// The dialog's cancel button stops this load and closes the whole screen.
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,"Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!process.isCancelled()) {
							process.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(FriendsIndexActivity.this).show();
				cancel(true);
			}
		}
		
		@Override
		protected Friend doInBackground(Void... voids) {
			try {
				// The isCancelled check skips the network call after an offline cancel. On an
				// exception myFriends keeps its earlier value, so a failed reload still shows the
				// previous list.
				if(!isCancelled()) myFriends = getDataManager().getMyFriends();
			} catch (Exception e) { 
				Log.e("FriendsIndexActivity.LoadFriends.doInBackground()", String.valueOf(e.getMessage()));
			}
			if(myFriends != null) {
				
				// The first entry is taken as the signed-in user and kept out of the adapter.
				user = myFriends.get(0);
				// The account picture URL is used when it is non-empty; otherwise the public
				// Facebook Graph picture for the fbid is fetched at 500x500. A decode or network
				// failure sets img to null, and onPostExecute then shows the default drawable.
				if(getApp().getAccount() != null && getApp().getAccount().getPicture() != null && !getApp().getAccount().getPicture().equals("")) {
					InputStream in = null;
					try {
						in = getDataManager().getInputStream(getApp().getAccount().getPicture());
						img = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						img = null;
					} finally {
						if(in != null) {
							try{
								in.close();
							} catch (Exception e) { Log.i("LoadFriends.doInBackground", "Problema ao fechar InputStream: " + e.getMessage());}
						}
					}
				} else if(getApp().getAccount() != null && getApp().getAccount().getFbid() > 0) {
					InputStream in = null;
					try {
						in = getDataManager().getInputStream("https://graph.facebook.com/"+ getApp().getAccount().getFbid() + "/picture?width=500&height=500");
						img = BitmapFactory.decodeStream(in);
					} catch (Exception e) {
						img = null;
					} finally {
						if(in != null) {
							try{
								in.close();
							} catch (Exception e) { Log.i("LoadFriends.doInBackground", "Problema ao fechar InputStream: " + e.getMessage());}
						}
					}
				}
				
				// With fewer than 10 entries every friend fits on one page, e.g. 4 entries give
				// rows 1 to 3, and itensLoaded equals the size, so the footer never appears.
				if(myFriends.size() < 10) {
					adapter = new AdapterFriends(FriendsIndexActivity.this,android.R.layout.simple_list_item_multiple_choice,new ArrayList<Friend>(myFriends.subList(1, myFriends.size())),getApp());
					itensLoaded = myFriends.size();
				} else {
					// Otherwise the first page is built from indices 1 to 9, and itensLoaded is
					// set to 10.
					adapter = new AdapterFriends(FriendsIndexActivity.this,android.R.layout.simple_list_item_multiple_choice,new ArrayList<Friend>(myFriends.subList(1, 10)),getApp());
					itensLoaded = 10;
				}
				return user;
			} else return null;
		}
		
		/**
		 * onPostExecute is not called for a cancelled task, so the dialog is dismissed here
		 * instead.
		 */
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(Friend user) {
			cancelProgressDialog();
			if(user != null) {
				// Setting the adapter on the UI thread is what first fills the list.
				listView.setAdapter(adapter);

				if(img != null) imgUser.setImageBitmap(img);
				else imgUser.setImageResource(R.drawable.friend);
				
				if(getApp().getAccount() != null) txtUser.setText(getApp().getAccount().getName());
				
				if(user.getReport() != null) {
					// The first ten characters of the report date go through Util.formatDate;
					// characters 10 to 15 are appended unchanged as the time.
					String date = user.getReport().getDate().substring(0,10);
					String time = user.getReport().getDate().substring(10,16);
					txtSpot.setText(user.getReport().getSpot().getName() + "\n" + Util.formatDate(date) + " " + time);
				} else txtSpot.setText("");
			} else {
				// A null user while connected means no data came back, so the login screen is
				// opened with the friends request code. Offline, only the failure message is shown.
				if(getApp().isConnected()) {
					intent = new Intent(FriendsIndexActivity.this,LoginActivity.class);
					startActivityForResult(intent,WavesApp.resultFriendsIndexActivity);
				} else getApp().getMsgConnectionFailure(FriendsIndexActivity.this).show();
			}
		}
	}
	
	/**
	 * Not paged: one run appends every remaining entry from myFriends, with no further network
	 * call.
	 */
	private class LoadMoreFriends extends AsyncTask<Void, Void, List<Friend>> {
		protected void onPreExecute() {
			if(getApp().isConnected()) {
				progressDialog = new ProgressDialog(FriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				// As in LoadFriends, the cancel button stops the load and closes the screen.
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,"Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!loadMoreFriends.isCancelled()) {
							loadMoreFriends.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(FriendsIndexActivity.this).show();
				cancel(true);
			}
		}
		
		@Override
		protected List<Friend> doInBackground(Void... voids) {
			// Goes on from the first entry not shown until it reaches myFriends.size() or the task
			// is cancelled.
			List<Friend> newItens = new ArrayList<Friend>();
			while(itensLoaded < myFriends.size() && !isCancelled()) newItens.add(myFriends.get(itensLoaded++));
			return newItens;
		}
		
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(List<Friend> listSpots) {
			cancelProgressDialog();
			if(listSpots != null) {
				// The new rows go to adapter.load, and notifyDataSetChanged redraws the list.
				adapter.load(listSpots);
				adapter.notifyDataSetChanged();
			} else getApp().getMsgConnectionFailure(FriendsIndexActivity.this).show();
		}
	}
	
	/**
	 * totalItemCount includes the footer. For example, 9 rows plus the footer give 10, and with
	 * firstVisibleItem 3 and 7 visible items, 3 + 7 = 10 reaches it; while itensLoaded 10 is below
	 * 25 entries, the button shows. Once more friends have loaded, the same check hides it.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The count stays zero until an adapter is set, so myFriends is read only after
		// LoadFriends has filled it.
		if(totalItemCount > 0) {
			if(firstVisibleItem + visibleItemCount >= totalItemCount && itensLoaded < myFriends.size()) btnLoadMore.setVisibility(View.VISIBLE);
			else {
				if(btnLoadMore.getVisibility() == View.VISIBLE) btnLoadMore.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Only the scroll position matters, so state changes are ignored.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
