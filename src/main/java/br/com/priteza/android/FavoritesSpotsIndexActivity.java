/*
 * Lists the user's favorite spots, twenty at a time, with a footer button that loads the rest.
 * onCreate builds the footer button and starts LoadFavoritesSpots, which fetches the favorites in
 * the background, wraps the first 20 (or all, if fewer) in an AdapterFavoritesSpots and hands it
 * to the list, opening the login screen if nothing came back. Scrolling to the end shows the
 * footer while itensLoaded is below the list size, and a click runs LoadMoreSpots to collect every
 * remaining report. The two tasks, the scroll handler and onActivityResult all share favoritSpots,
 * itensLoaded, adapter and progressDialog, and finish cancels the tasks and releases the adapter
 * and list.
 */
package br.com.priteza.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import br.com.priteza.android.bean.Report;
import br.com.priteza.android.util.AdapterFavoritesSpots;
import br.com.priteza.android.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSpotsIndexActivity extends DefaultActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{

    /**
     * Passed as the request code when starting other screens, and also compared against the result
     * code in onActivityResult.
     */
    private static final int REQUEST_CODE = WavesApp.resultFavoritesSpotsIndexActivity;
    
	private ListView listView;
	private Button btnLoadMore;	
	/**
	 * Full fetched list. Below 20 entries the adapter is built on this same list; otherwise it
	 * gets a copy of the first 20.
	 */
	private List<Report> favoritSpots;
	/**
	 * Number of entries of favoritSpots already given to the adapter, so it is also the index of
	 * the next report LoadMoreSpots takes.
	 */
	private int itensLoaded;
	/**
	 * Shared by both tasks; cancelProgressDialog dismisses whichever dialog was created last.
	 */
	private ProgressDialog progressDialog;
	private LoadFavoritesSpots process;
	private LoadMoreSpots loadMore;
	private DownloadTask download;
	private AdapterFavoritesSpots adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
	    // The layout id is put into the bundle before super.onCreate so that it is present in what
	    // the superclass receives; a fresh bundle is made on a first start so the put cannot hit
	    // null.
	    if(savedInstanceState == null){
	    	savedInstanceState = new Bundle();}
	    savedInstanceState.putInt("contentView", R.layout.favoritesspots_index);  
	    
		super.onCreate(savedInstanceState);
		
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Carregar mais");
		btnLoadMore.setTextColor(Color.WHITE);
		btnLoadMore.setBackgroundResource(R.drawable.barleft);
		btnLoadMore.setOnClickListener(this);
		// Starts hidden; onScroll shows it only when the end of the list is reached and more
		// favorites remain.
		btnLoadMore.setVisibility(View.INVISIBLE);
		
		// Converts 45 dp to pixels for the current screen, so on a display with density 2.0 the
		// button is 90 px tall.
		int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());		
		btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			
		listView = (ListView)findViewById(R.id.favoritesSpotsIndex_listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The footer is added here, before LoadFavoritesSpots sets the adapter in onPostExecute.
		listView.addFooterView(btnLoadMore);	
			
		getBtnLogin().setVisibility(View.GONE);
		
        process = new LoadFavoritesSpots();
        process.execute();			
	}

	@Override
	public void finish() {
		// Each task is cancelled only if it is not already cancelled, and its field is then
		// cleared.
		if(process != null){
			if(!process.isCancelled()){
				process.cancel(true);
				process = null;
			}
		}
		if(loadMore != null){
			if(!loadMore.isCancelled()){
				loadMore.cancel(true);
				loadMore = null;
			}
		}		
		if(download != null){
			if(!download.isCancelled()){
				download.cancel(true);
				download = null;
			}
		}
		// Downloads are stopped and items cleared before the reference is dropped.
		if(adapter != null){
			adapter.stopDownloads();
			adapter.clear();
			adapter = null;
		}
        if(listView != null){
            listView.destroyDrawingCache();
            listView = null;
        }
        
        // The home result code is set only when the caller's short class name is ".HomeActivity".
        if(getCallingActivity().getShortClassName().equals(".HomeActivity")){
        	setResult(WavesApp.resultHomeActivity);
        }
        
		super.finish();		
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedItem, int position, long id) {
		// Offline taps show the connection message instead of opening the spot screen; null items
		// are skipped.
		if(getApp().isConnected()){
			Report report = (Report) parentView.getAdapter().getItem(position);
			if(report != null){
				Intent intent = new Intent(FavoritesSpotsIndexActivity.this, WavecheckSpotActivity.class);
				intent.putExtra("id", report.getSpot().getId());         
				intent.putExtra("name", report.getSpot().getName());
				// Uses REQUEST_CODE so the returning screen's result can reach onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
		else{
			getApp().getMsgConnectionDisabled(FavoritesSpotsIndexActivity.this).show();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the returned result code equals REQUEST_CODE and the app now holds fewer favorites
        // than this list shows.
        if(resultCode == REQUEST_CODE && 
    	   favoritSpots != null && 
    	   getApp().getMyFavoritesSpots().size() < favoritSpots.size()){

        	// Drop the first listed spot that is no longer a favorite
        	for(int i = 0; i < favoritSpots.size(); i++){
        		if(!getApp().getMyFavoritesSpots().contains(favoritSpots.get(i).getSpot())){
        			// Only one entry is removed per result, and the loop stops at once, so the
        			// index shift after remove never matters. With 20 or more the adapter holds a
        			// copy, and a shown spot no longer counts in itensLoaded.
        			adapter.remove(favoritSpots.remove(i));
        			if(i < itensLoaded)
        				itensLoaded--;
        			adapter.notifyDataSetChanged();
        			break;
        		}
        	}      	
        }
    }	
	
	@Override
	public void onClick(View v) {
	    // Only the footer button is registered here; if every favorite is already shown the click
	    // does nothing.
	    if(itensLoaded < favoritSpots.size()){
	        loadMore = new LoadMoreSpots();
	        loadMore.execute();
	    }
	}
	
	private class LoadFavoritesSpots extends AsyncTask<Void, Void, ArrayAdapter<Report>>{

		@Override
		protected void onPreExecute() {
			// Offline, the message is shown and the task cancels itself; doInBackground checks
			// isCancelled before fetching.
			if(getApp().isConnected()){
				progressDialog = new ProgressDialog(FavoritesSpotsIndexActivity.this);		
				progressDialog.setTitle("Picos Favoritos");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // The dialog's Cancel button stops the load and closes the activity.
	                    if(!process.isCancelled()){
	                        process.cancel(true);
	                        finish();
	                    }					
	                }
				});
				progressDialog.show();
			}
			else{
				getApp().getMsgConnectionDisabled(FavoritesSpotsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected ArrayAdapter<Report> doInBackground(Void... params) {
            try {
                if(!isCancelled()){
    				// An exception is only logged, leaving favoritSpots as it was; String.valueOf
    				// keeps a null message from failing the log call.
    				favoritSpots = getDataManager().getFavoritesSpots();
                }
            } catch (Exception e) {
                Log.e("FavoritesSpotsIndexActivity.LoadFavoritesSpots.doInBackground()", String.valueOf(e.getMessage()));
            }
            // With 12 favorites the adapter wraps the list itself and itensLoaded is 12; with 35
            // it wraps a copy of the first 20 and itensLoaded is 20.
            if(favoritSpots != null){
                if(favoritSpots.size() < 20){
                    itensLoaded = favoritSpots.size();
                    adapter = new AdapterFavoritesSpots(FavoritesSpotsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, favoritSpots, getApp());
                }
                else{
                    adapter = new AdapterFavoritesSpots(FavoritesSpotsIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<Report>(favoritSpots.subList(0, 20)), getApp());
                    itensLoaded = 20;
                }
            }			
			// Returns the field, which stays null when no list was fetched on a first load.
			return adapter;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(ArrayAdapter<Report> adapter) {
			cancelProgressDialog();
			// A null adapter means no favorites list was obtained, so the login screen is opened
			// with REQUEST_CODE instead.
			if(adapter != null){
    			listView.setAdapter(adapter);
			}
			else{
				Intent intent = new Intent(FavoritesSpotsIndexActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}		
	}
	
	private class LoadMoreSpots extends AsyncTask<Void, Void, List<Report>>{
	    
	    @Override
	    protected void onPreExecute() {
	        if(getApp().isConnected()){
	            progressDialog = new ProgressDialog(FavoritesSpotsIndexActivity.this);      
	            progressDialog.setTitle("Picos Favoritos");
	            progressDialog.setMessage("Carregando dados...");
	            progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    if(!loadMore.isCancelled()){
	                        loadMore.cancel(true);
	                        finish();
	                    }					
	                }
	            });
	            progressDialog.show();
	        }
            else{
                getApp().getMsgConnectionDisabled(FavoritesSpotsIndexActivity.this).show();
                cancel(true);
            }
	    }

	    @Override
	    protected List<Report> doInBackground(Void... params) {            
            // Always returns a list, empty if nothing remains or the task was cancelled before the
            // first step.
            List<Report> newItens = new ArrayList<Report>();
            // Goes on from the first spot not shown: with 35 favorites and 20 loaded, the 15 others
            // are collected and itensLoaded ends at 35.
            while(itensLoaded < favoritSpots.size() && !isCancelled()){
                newItens.add(favoritSpots.get(itensLoaded++));
            }
            return newItens;
	    }

	    @Override
	    protected void onCancelled() {
	        cancelProgressDialog();
	    }

	    @Override
	    protected void onPostExecute(List<Report> newItens) {
	        cancelProgressDialog();
	        
	        if(newItens != null){
	            // The collected reports go to the adapter, then the list is told to redraw.
	            adapter.load(newItens);
	            adapter.notifyDataSetChanged();
	        }
	        else{
	            getApp().getMsgConnectionFailure(FavoritesSpotsIndexActivity.this).show();
	        }            
	    }
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row reaches the total count, which includes the footer: with
        // 15 first visible, 6 visible and 21 total, 21 >= 21 shows the button if itensLoaded is
        // below the list size. The totalItemCount check skips an empty list.
        if((firstVisibleItem + visibleItemCount) >= totalItemCount && totalItemCount > 0 ){
            if(itensLoaded < favoritSpots.size()){
            	btnLoadMore.setVisibility(View.VISIBLE);
            }
        }
        else if(btnLoadMore.getVisibility() == View.VISIBLE){
        	btnLoadMore.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}	
	
	/**
	 * Dismisses only a dialog that is showing; if the activity is already gone, dismiss can throw,
	 * so the error is caught and logged as a warning.
	 */
	private void cancelProgressDialog(){
		if(progressDialog != null){
			if(progressDialog.isShowing()){
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.w("FavoritesSpotsIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
				}
			}
		}
	}	
}
