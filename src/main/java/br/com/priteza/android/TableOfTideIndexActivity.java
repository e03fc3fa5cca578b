/*
 * Shows the list of tides in a ListView and opens a tide's detail screen when a row is tapped.
 * onCreate starts the LoadTides background task, which fetches the tides from the application's
 * data manager and attaches an adapter when they arrive. A progress dialog is shown only while
 * loading. The task and the cancelProgressDialog helper share that dialog. finish cancels a task
 * that is still running before the activity closes.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.priteza.android.bean.Tide;
import br.com.priteza.android.util.AdapterTableOfTIde;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.DownloadTask;

import java.util.List;

public class TableOfTideIndexActivity extends Activity implements AdapterView.OnItemClickListener {
	private ProgressDialog progressDialog;						//progress dialog
	private ListView listView;						 			//list view to display the tide's list
	private AdapterTableOfTIde adapter;			 			    //adapter.
	private LoadTides loadTides;								//task - load tides
	private DownloadTask download;								//task - download
	private Intent intent;										//intent to start the tide activity
	private WavesApp app;										//waves application
	private DataAccessManager dataManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tableoftide_index);
		
		this.app = (WavesApp) getApplication();
		this.dataManager = app.getDataManager();
		this.listView = (ListView)findViewById(R.id.tableOfTideIndex_listView);
		this.listView.setOnItemClickListener(this);
		
		//loading tides  
		loadTides = new LoadTides();
		// The task may cancel itself in onPreExecute when there is no connection, in which case
		// doInBackground sees isCancelled and onCancelled runs instead of onPostExecute.
		loadTides.execute();
	}
	
	@Override
	public void finish() {
		// Cancelling here makes AsyncTask call onCancelled, which closes the dialog, instead of
		// onPostExecute filling the list of a finishing activity.
		if (loadTides != null && !loadTides.isCancelled()) {
			loadTides.cancel(true);
			loadTides = null;
		}
		if (download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		// This is only set when the caller is HomeActivity; any other caller gets the default
		// result.
		if (getCallingActivity() != null && getCallingActivity().getShortClassName() != null && getCallingActivity().getShortClassName().equals(".HomeActivity")) {
			setResult(WavesApp.resultHomeActivity);
		}
		super.finish();
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * ON ITEM CLICK LISTENER
	 * ---------------------------------------------------------------------------
	 */	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The connection is checked again at click time, so going offline after loading shows the
		// disabled-connection message and opens nothing.
		if (app.isConnected()){
			Object object = parent.getItemAtPosition(position);
			// Rows come from a List<Object>, so only entries that really are Tide objects start
			// the detail screen, which receives the id under the key "tideId".
			if (object instanceof Tide) {
				intent = new Intent(TableOfTideIndexActivity.this, WavecheckTideActivity.class);
				intent.putExtra("tideId", ((Tide)object).getId());
				startActivity(intent);
			}
		} else {
			app.getMsgConnectionDisabled(TableOfTideIndexActivity.this).show();
		}
	}
	
	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// dismiss can throw when the activity's window is already gone, so a failure here is
			// only logged as a warning.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("TableOfTideIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
	
	/*
	 * ---------------------------------------------------------------------------
	 * LOAD TIDES ASYNC TASK
	 * ---------------------------------------------------------------------------
	 * 
	 * Class that represent asynchron task used to load tides
	 */	
	private class LoadTides extends AsyncTask<Void, Void, List<Object>> {
		
		@Override
		protected void onPreExecute() {
			if (app.isConnected()) {
				progressDialog = new ProgressDialog(TableOfTideIndexActivity.this);
				progressDialog.setTitle("Tábua das marés");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The Cancel button cancels the task and then calls finish; finish then
						// sees isCancelled and skips a second cancel.
						if (!loadTides.isCancelled()) {
							loadTides.cancel(true);
							finish();
						}				
					}
				});
				progressDialog.show();
			} else {
				app.getMsgConnectionDisabled(TableOfTideIndexActivity.this).show();
				cancel(true);
			}				
		}

		//load tides list
		@Override
		protected List<Object> doInBackground(Void... params) {
			try {
				// A null result comes back when the task was cancelled or getTides threw.
				// onPostExecute treats that null as a connection failure.
				if (!isCancelled()) {
					return dataManager.getTides();
				}
			} catch (Exception e) {
				Log.e("TableOfTideIndexActivity.LoadTides.doInBackground()", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();				
		}
				
		@Override
		protected void onPostExecute(List<Object> result) {
			cancelProgressDialog();
			// A non-null result becomes the list's adapter, and each row uses the platform's
			// multiple-choice row layout.
			if (result != null) {
				adapter = new AdapterTableOfTIde(TableOfTideIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, result);
				listView.setAdapter(adapter);
			} else {
				app.getMsgConnectionFailure(TableOfTideIndexActivity.this).show();
			}
		}		
	}
}
