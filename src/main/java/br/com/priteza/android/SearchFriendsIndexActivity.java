/*
 * Lists people found by a typed name search, by the Facebook friend list or by the contact list,
 * and sends a friend request for a tapped entry. The "opc" extra picks the first load: 1 for
 * Facebook, 2 for contacts. Each of the three search tasks fills the shared friends list in
 * doInBackground, builds an adapter holding at most the first 20 entries and sets itensLoaded;
 * onPostExecute then attaches that adapter. The footer button shows more, first from entries
 * already in friends, then from later server pages tracked by DataAccessManager.getXmlData(). One
 * reused builderMsg serves every dialog, and builderType tells the dialog handler which dialog was
 * answered.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.util.AdapterSearchFriends;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.DownloadTask;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsIndexActivity extends Activity implements 
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, 
		View.OnClickListener, DialogInterface.OnClickListener {
	
	private DownloadTask download;
	/**
	 * Running typed search; the Cancel button of its progress dialog reads this field.
	 */
	private SearchFriends process;
	private LoadMoreFriends load;
	private DataAccessManager dataManager;
	private AlertDialog.Builder builderMsg;
	/**
	 * Set to "Facebook", "Adicionar" or "" just before builderMsg is shown, so
	 * onClick(DialogInterface, int) knows which question was answered; "" makes any answer do
	 * nothing.
	 */
	private String builderType;
	/**
	 * Entry tapped last, read when the request dialog is answered.
	 */
	private Friend newFriend;
	private ListView listView;
	/**
	 * Last typed search text; LoadMoreFriends sends it again to ask for later pages.
	 */
	private String search;
	/**
	 * How many entries of friends the adapter already holds, which is also the index of the next
	 * one to show.
	 */
	private int itensLoaded;
	private AdapterSearchFriends adapter;
	/**
	 * Full result list, written by the background tasks; it can hold more entries than the adapter
	 * shows.
	 */
	private List<Friend> friends;
	private WavesApp app;
	/**
	 * Shared by all tasks: each onPreExecute replaces it, and cancelProgressDialog dismisses
	 * whichever is current.
	 */
	private ProgressDialog progressDialog;
	private Button btnLoadMore;
	private int opcaoBusca;	
	private FbFriends fbFriends;
	private SearchContactList contactList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriends_index);
		app = (WavesApp)getApplication();
		dataManager = app.getDataManager();
		builderMsg = new AlertDialog.Builder(this);
		// Any value other than 1 or 2 starts no load here; the screen then waits for a typed
		// search.
		this.opcaoBusca = getIntent().getExtras().getInt("opc");
		
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Carregar mais");
		btnLoadMore.setTextColor(Color.WHITE);
		btnLoadMore.setBackgroundResource(R.drawable.barleft);
		btnLoadMore.setOnClickListener(this);
		
		// Converts 45 dp to pixels for the footer height; at density 1.5 that is 67.5, cut to 67
		// by the cast.
		int px = (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());		
		btnLoadMore.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, px));
		
		listView = (ListView) findViewById(R.id.searchFriendsIndex_listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The footer is added before any task sets an adapter; older Android releases require
		// footers to be added before setAdapter.
		listView.addFooterView(btnLoadMore);
		((EditText) findViewById(R.id.searchFriendsIndex_editText_)).setOnEditorActionListener(this);
		
		//verifica se a tela foi chamada para buscar amigos do facebook
		if(opcaoBusca == 1) {
			// Written by the login callback below; only its presence is checked, not the stored
			// expiry.
			String access_token = app.getPreferences().getString("access_token", null);
			if(access_token != null) {
				fbFriends = new FbFriends();
				fbFriends.execute();				
			}				
			else {
		        builderType = "Facebook";
		        builderMsg.setTitle("Atenção"); 
				builderMsg.setMessage("Para poder ser feita a busca via Facebook\nserá necessário estar logado no mesmo.\nDeseja logar - se no Facebook?");
				builderMsg.setPositiveButton("Sim", this);
				builderMsg.setNegativeButton("Não", this);
				builderMsg.create();
				builderMsg.show();
			}
		}
		else if(opcaoBusca == 2) {
			contactList = new SearchContactList();
			contactList.execute();
		}
	}
	
	/**
	 * Cancels each task still running, stops the adapter's downloads and drops the lists before
	 * closing. The progress dialogs' Cancel buttons and the "Não" answer to the Facebook question
	 * also end here.
	 */
	@Override
	public void finish() {
		if(process != null && !process.isCancelled()) {
			process.cancel(true);
			process = null;			
		}			
		if(load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		if(fbFriends != null && !fbFriends.isCancelled()) {
			fbFriends.cancel(true);
			fbFriends = null;
		}
		if(contactList != null && !contactList.isCancelled()) {
			contactList.cancel(true);
			contactList = null;
		}
		if(adapter != null) {
			adapter.stopDownloads();
			adapter.clear();
			adapter = null;
		}
		if(listView != null) {
			listView.destroyDrawingCache();
			listView = null;
		}
		if(friends != null) {
			friends.clear();
			friends = null;
		}
		if(download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		super.finish();
	}
	
	/**
	 * Resets the results before a new typed search. The footer is hidden until onScroll shows it
	 * again.
	 */
	private void clearLists() {
		if(friends != null && friends.size() > 0) {
			friends.clear();
			friends = null;
		}		
		if(adapter != null) {
			adapter.clear();
			adapter = null;
		}
		if(listView != null) 
			listView.destroyDrawingCache();
		if(btnLoadMore.getVisibility() == View.VISIBLE)
			btnLoadMore.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Length is checked before trimming, so "  ab" passes and searches for "ab". With fewer than 3
	 * characters, any editor action shows the warning. Returning false leaves the event to the
	 * default handling.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(v.getText().length() >= 3) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				clearLists();
				process = new SearchFriends();
				process.execute(v.getText().toString().trim());
				// The box is emptied after the text has been handed to the task.
				v.setText("");
			}
		}
		else {
			// Buttons set on the shared builder by earlier dialogs stay on it; with this empty
			// type, pressing them does nothing.
			builderType = "";
	        builderMsg.setTitle("Atenção"); 
			builderMsg.setMessage("Digite no mínimo 3 caracteres.");
			builderMsg.create();
			builderMsg.show();
		}
		return false;
	}		

	public void onItemClick(AdapterView<?> parentView, View selectedItem, 
			int position, long id) {
		// Returns null for the footer position, so tapping "Carregar mais" does not open the
		// request dialog.
		newFriend = (Friend) parentView.getItemAtPosition(position);
		if(newFriend != null) {
	        builderType = "Adicionar";
	        builderMsg.setTitle("Atenção"); 
			builderMsg.setPositiveButton("Sim", this);
			builderMsg.setNegativeButton("Não", this);
			builderMsg.setMessage("Deseja enviar uma solicitação de amizada para "+newFriend.getName()+"?");
			builderMsg.create();
			builderMsg.show();				
		}			
	}		

	/**
	 * Only the footer button uses this listener. It first shows entries already fetched; when none
	 * are left it asks for the next server page, e.g. current page 1 of 3 runs LoadMoreFriends
	 * with 2.
	 */
	public void onClick(View v) {
		if(itensLoaded < friends.size()) {
			load = new LoadMoreFriends();
			load.execute();				
		}
		else if(DataAccessManager.getXmlData().getCurrentPage() < DataAccessManager.getXmlData().getPages()) {
			int newCount = DataAccessManager.getXmlData().getCurrentPage() + 1;
			load = new LoadMoreFriends();
			load.execute(newCount);
		}
	}	

	public void onClick(DialogInterface dialog, int which) {
		if("Facebook".equals(builderType)) {
			// Pressing "Não" closes the screen.
			if(which == DialogInterface.BUTTON_POSITIVE) {
				// On success the callback stores the account, saves the token and expiry so the
				// next visit skips this question, then loads the Facebook friends.
				app.getFacebook().authorize( this, new String[] {"user_events", "read_stream", "publish_stream"}, 
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							app.setAccount(dataManager.getAccount(app.getFacebook().getAccessToken()));
							app.updateMyFavoritesSpots();
							SharedPreferences.Editor editor = app.getPreferences().edit();
							editor.putString("access_token", app.getFacebook().getAccessToken());
							editor.putLong("access_expires", app.getFacebook().getAccessExpires());
							editor.commit();
							fbFriends = new FbFriends();
							fbFriends.execute();
						}
						public void onFacebookError(FacebookError error) {
							Log.e("Facebook error", error.getMessage(), error);
						}
						public void onError(DialogError e) {
							Log.e("Error", e.getMessage(), e);
						}
						public void onCancel() { 
							Log.i("onCancel", "foi cancelado...");
						}
				});							
			} else 
				finish();
		}
		else if("Adicionar".equals(builderType)) {
			if(which == DialogInterface.BUTTON_POSITIVE) {
				if(app.isConnected()) {
					// The request goes from a background thread. The confirmation is shown only
					// after addFriend returns, and only when the server took the request.
					final Friend friend = newFriend;
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return dataManager.addFriend(friend.getId());
						}
						@Override
						protected void onPostExecute(Boolean sent) {
							if(!sent) {
								app.getMsgConnectionFailure(SearchFriendsIndexActivity.this).show();
								return;
							}
							//Cria uma caixa de alerta informando que a requisição foi enviada
							AlertDialog.Builder msg = new AlertDialog.Builder(SearchFriendsIndexActivity.this);
							msg.setTitle("Solicitação enviada.");
							msg.setMessage("Solicitação de amizade enviada à "+friend.getName()+".");
							msg.create();
							msg.show();
						}
					}.execute();
		        }
				else
					app.getMsgConnectionDisabled(this).show();			
			}			
		}		
	}
	
	/**
	 * Shows the footer only when the last row is on screen and more entries remain, locally or as
	 * server pages. Example: first 10, 10 visible, total 20 reaches the end; otherwise the footer
	 * is hidden.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//define a visibilidade do botão Load more
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 0) {
			if((friends != null && itensLoaded < friends.size()) || DataAccessManager.getXmlData().getCurrentPage() < DataAccessManager.getXmlData().getPages())
				btnLoadMore.setVisibility(View.VISIBLE);
		}
		else {
			if(btnLoadMore.getVisibility() == View.VISIBLE)
				btnLoadMore.setVisibility(View.INVISIBLE);
		}		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}	
	
	/**
	 * Loads the Facebook friend list through the shared flow described at the top.
	 */
	private class FbFriends extends AsyncTask<Void, Void, List<Friend>> {

		@Override
		protected void onPreExecute() {
			// Offline, it shows the message and cancels itself; doInBackground checks isCancelled
			// before searching.
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(SearchFriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stops the task and closes the whole screen.
						if(!fbFriends.isCancelled()) {
							fbFriends.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			}
			else {
				app.getMsgConnectionDisabled(SearchFriendsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<Friend> doInBackground(Void... params) {
			try {
				if(!isCancelled())
					friends = dataManager.searchFacebookFriends();
			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text "null" before
				// logging.
				Log.e("SearchFriendsIndexActivity.FbFriends.doInBackground()", String.valueOf(e.getMessage()));
			}
			// After a failed search friends keeps its earlier value; when that is null,
			// onPostExecute shows the failure message.
			if(friends != null) {
				if(friends.size() < 20) {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends), app);
					itensLoaded = friends.size();
				}
				else {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends.subList(0, 20)), app);
					itensLoaded = 20;
				}
			}
			return friends;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(List<Friend> result) {
			cancelProgressDialog();
			if(result != null) {
				listView.setAdapter(adapter);
			}
			else {
				app.getMsgConnectionFailure(SearchFriendsIndexActivity.this).show();
			}
		}
	}

	/**
	 * Same flow as FbFriends, but the list comes from dataManager.searchContactList().
	 */
	private class SearchContactList extends AsyncTask<Void, Void, List<Friend>> {
		
		@Override
		protected void onPreExecute() {
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(SearchFriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!contactList.isCancelled()) {
							contactList.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			}
			else {
				app.getMsgConnectionDisabled(SearchFriendsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<Friend> doInBackground(Void... params) {
			try {
				if(!isCancelled())
					friends = dataManager.searchContactList();
			} catch (Exception e) {
				Log.e("SearchFriendsIndexActivity.SearchContactList.doInBackground()", String.valueOf(e.getMessage()));
			}
			if(friends != null) {
				if(friends.size() < 20) {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends), app);
					itensLoaded = friends.size();
				}
				else {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends.subList(0, 20)), app);
					itensLoaded = 20;
				}
			}
			return friends;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(List<Friend> result) {
			cancelProgressDialog();
			if(result != null) {
				listView.setAdapter(adapter);
			}
			else {
				app.getMsgConnectionFailure(SearchFriendsIndexActivity.this).show();
			}
		}
	}

	/**
	 * Typed search: the parameter is the trimmed text, kept in search so later pages can ask for
	 * the same text.
	 */
	private class SearchFriends extends AsyncTask<String, Void, List<Friend>> {

		@Override
		protected void onPreExecute() {
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(SearchFriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!process.isCancelled()) {
							process.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			}
			else {
				app.getMsgConnectionDisabled(SearchFriendsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<Friend> doInBackground(String... params) {
			search = params[0];
			try {
				if(!isCancelled())
					friends = dataManager.searchFriends(search);
			} catch (Exception e) {
				Log.e("SearchFriendsIndexActivity.SearchFriends.doInBackground()", String.valueOf(e.getMessage()));
			}
			if(friends != null) {
				if(friends.size() < 20) {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends), app);
					itensLoaded = friends.size();
				}
				else {
					adapter = new AdapterSearchFriends(SearchFriendsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, 
							new ArrayList<Friend>(friends.subList(0, 20)), app);
					itensLoaded = 20;
				}
			}
			return friends;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(List<Friend> friends) {
			cancelProgressDialog();
			if(friends != null) {
				listView.setAdapter(adapter);
			}
			else {
				app.getMsgConnectionFailure(SearchFriendsIndexActivity.this).show();
			}
		}
	}

	/**
	 * Without a parameter it moves every remaining local entry to the adapter. With a page number
	 * it fetches that page, appends all of it to friends and shows the first 10 at once. Example:
	 * a page of 25 adds 25 to friends and 10 to the adapter; the next click takes the local path
	 * and shows the remaining 15.
	 */
	private class LoadMoreFriends extends AsyncTask<Integer, Void, List<Friend>> {

		@Override
		protected void onPreExecute() {
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(SearchFriendsIndexActivity.this);
				progressDialog.setTitle("Amigos");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!load.isCancelled()) {
							load.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			}
			else {
				app.getMsgConnectionDisabled(SearchFriendsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<Friend> doInBackground(Integer... params) {
			List<Friend> newItens = new ArrayList<Friend>();
			if(params.length <= 0) {
				// Goes on from the first entry not shown until itensLoaded reaches friends.size().
				while(itensLoaded < friends.size())
					newItens.add(friends.get(itensLoaded++));
			}
			else {
				List<Friend> nextPage = null;
				try {
					// Asks the server for page params[0] of the last typed search text.
					nextPage = dataManager.searchFriends(search, params[0]);
				} catch (Exception e) {
					Log.e("SearchFriendsIndexActivity.LoadMoreFriends", "Falha na conexão - doInBackground(): " +e.getMessage(), e);
				}
				if(nextPage != null) {
					for (int i=0; i<nextPage.size(); i++) {						
						friends.add(nextPage.get(i));
						// Only the first 10 entries count as loaded; the rest wait in friends for
						// the local path.
						if(i < 10) {
							++itensLoaded;
							newItens.add(nextPage.get(i));
						}
					}
				} else
					// A page that did not come shows the failure message.
					return null;
			}
			return newItens;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(List<Friend> newItens) {
			cancelProgressDialog();
			if(newItens != null) {
				// The new entries are appended to the adapter's rows, then the list is redrawn.
				adapter.load(newItens);
				adapter.notifyDataSetChanged();				
			}
			else {
				app.getMsgConnectionFailure(SearchFriendsIndexActivity.this).show();
			}
		}
	}
	
	/**
	 * Dismiss can throw when the activity's window is already gone; that case is only logged.
	 */
	private void cancelProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {
				Log.w("SearchFriendsIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
	
}
