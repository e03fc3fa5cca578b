/*
 * Searches spots by name off the UI thread and lets the user pick one to open its spot screen.
 * onPreExecute shows a cancellable progress dialog, or shows a connection message and cancels when
 * the app is offline. doInBackground asks the data manager for matches near the app's current
 * latitude and longitude and turns them into an array of names. onPostExecute dismisses the dialog
 * and shows either a single-choice list or a connection-failure message. The search and spots
 * fields carry the query and results from the background thread to the UI callbacks.
 */
package bt.com.waves.android.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import br.com.priteza.android.R;
import br.com.priteza.android.WavecheckSpotActivity;
import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Spot;

import java.util.List;

public class SearchSpotAsyncTask extends AsyncTask<String, Void, String[]> 
{		
	private WavesApp app;
	private Context context;
	
	//Used to control the search and the dialog	
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builderSearch;
	private String search;
	private List<Spot> spots;		
	
	public SearchSpotAsyncTask(Context context, WavesApp app) {
		super();
		this.context = context;
		this.app = app;
	}

	/*
	 * Show wait message
	 */
	@Override
	protected void onPreExecute() 
	{				
		if(app.isConnected())
		{
			progressDialog = new ProgressDialog(context);		
			progressDialog.setTitle("Waves");
			progressDialog.setMessage("Procurando pico...");
			progressDialog.setButton( AlertDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {								
					if(!isCancelled())
						cancel(true);				
				}
			});
			progressDialog.show();		
		}				
		else
		{
			app.getMsgConnectionDisabled(context).show();
			cancel(true);
		}
	}

	/*
	 * Search the spots
	 */
	@Override
	protected String[] doInBackground(String... params) 
	{
		try
		{
			String[] spotsName = null; 
			// With a null query, spots keeps its earlier value, null on a fresh task, so null is
			// returned and the failure message is shown.
			if(params[0] != null && !this.isCancelled())
			{					
				this.search = params[0];				
				spots = app.getDataManager().searchSpot(search, app.getLatitude(), app.getLongitude(), true);
			}
				
			if(spots != null)
			{
				// Names keep the order of spots, so a list position picked later is also an index
				// into spots.
				spotsName = new String[spots.size()];
					
				for(int i = 0; i < spotsName.length; i++) {
					spotsName[i] = spots.get(i).getName();
				}									
			}
			
			return spotsName;
		}
		catch(Exception e)
		{
			Log.e("SearchSpotAsyncTask", "Falha de conexão - doInBackground(): " + e.getMessage(), e);
			// A null result makes onPostExecute show the connection-failure message instead of a
			// result list.
			return null;	
		}
	}
	
	@Override
	protected void onCancelled()
	{
		// When the task is cancelled, this runs instead of onPostExecute, so the dialog must also
		// be dismissed here.
		if(progressDialog != null && progressDialog.isShowing()) {
			try {				
				progressDialog.dismiss();								
			} catch (Exception e) {
				Log.w("SearchSpotAsyncTask.onCancelled()", "Activity finished first then progressDialog.dismiss().");	
			}			
		}		
	}
	
	@Override
	protected void onPostExecute(String[] spotsName)
	{		
		// Hide progress dialog
		if(progressDialog != null && progressDialog.isShowing()) {
			try {				
				progressDialog.dismiss();								
			} catch (Exception e) {
				Log.w("SearchSpotAsyncTask.onPostExecute()", "Activity finished first then progressDialog.dismiss().");	
			}			
		}		

		// Show search result dialog!
		if(spotsName != null)
		{			
			if(this.builderSearch == null) {				
				builderSearch = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.SearchChoice));					
			}
						
			builderSearch.setTitle("Resultados encontrados para \"" + search + "\"");
			// Passing -1 leaves no item preselected; which is the tapped row's position in
			// spotsName.
			builderSearch.setSingleChoiceItems(spotsName, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Goes to spot screen!										
					Intent intent = new Intent(context, WavecheckSpotActivity.class);
					intent.putExtra("id", spots.get(which).getId());
					intent.putExtra("name", spots.get(which).getName()); 			
					context.startActivity(intent);									
				}
			});	
			
			builderSearch.create();			
			builderSearch.show();
		}
		else
		{
			app.getMsgConnectionFailure(context).show();
		}		
	}	
}
