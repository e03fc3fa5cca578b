/*
 * Shows the spots of one state on a map, with one overlay per zone, and frames the zone chosen by
 * the caller. onCreate reads stateId and zoneId from the intent extras and starts LoadMap. LoadMap
 * shows a progress dialog, fetches the state's zones off the main thread and adds each zone's
 * overlay on the UI thread. When it finishes, it centres and zooms the map on the chosen zone.
 * finish cancels a running task, and cancelProgressDialog closes the dialog on both the cancelled
 * and the completed paths.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.Zone;
import br.com.priteza.android.util.SpotLocationOverlay;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class WavecheckMapActivity extends DefaultActivity {
	private Context context;
	private MapView map;
	private Integer stateId, zoneId;
	private ProgressDialog progressDialog;	
	private LoadMap load;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		if(savedInstanceState == null){
			savedInstanceState = new Bundle();
		}
		
		// The layout id travels in the bundle handed to the superclass, so it must be put before
		// super.onCreate runs; a null bundle is replaced first so putInt has a target.
		savedInstanceState.putInt("contentView", R.layout.wavecheck_map);
		super.onCreate(savedInstanceState);
		
		this.context = this;
		
		this.map = (MapView) findViewById(R.id.wavecheckMap_map);
		this.map.setBuiltInZoomControls(true);
		
		Bundle extras = getIntent().getExtras();
		// getInt gives 0 for a missing key, but a null extras bundle would throw here.
		this.stateId = extras.getInt("stateId");		
		this.zoneId = extras.getInt("zoneId");
		
		this.load = new LoadMap();
		this.load.execute();
		
	}
	
	@Override
	public void finish(){
		// The field is nulled after cancelling, so a second finish call does nothing more to the
		// task.
		if((this.load != null) && (!this.load.isCancelled())){
			this.load.cancel(true);
			this.load = null;
		}
		
		super.finish();
	}
	
	private class LoadMap extends AsyncTask<Void, Void, SpotLocationOverlay> {
		
		@Override
		protected void onPreExecute() {
			// Without a connection the task cancels itself, so doInBackground skips the fetch and
			// onCancelled runs instead of onPostExecute.
			if(getApp().isConnected()){
				progressDialog = new ProgressDialog(WavecheckMapActivity.this);
				progressDialog.setTitle("WaveCheck");
				progressDialog.setMessage("Carregando mapa...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(!load.isCancelled()){
							load.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();				
				
			}			
			else{
				getApp().getMsgConnectionDisabled(WavecheckMapActivity.this).show();
				cancel(true);				
			}
		}
		
		@Override
		protected SpotLocationOverlay doInBackground(Void... params) {
			SpotLocationOverlay result = null;
			List<Zone> zones = null;
			
			try{
				if(!isCancelled()){
					// Any exception is only logged and leaves zones null, so result stays null and
					// onPostExecute shows the failure message.
					zones = getApp().getDataManager().getStateReports(stateId, true);
				}
			}catch(Exception e){
				Log.e("WavecheckMapActivity.LoadMap.doInBackground()", String.valueOf(e.getMessage()));
			}
			
			if(zones != null){
				for (Zone zone : zones) {
					List<Spot> spots = new ArrayList<Spot>();
					
					for (Spot spot : zone.getSpots()) {
						spots.add(spot);
					}
					
					final SpotLocationOverlay overlay = new SpotLocationOverlay(context, spots, context.getResources().getDrawable(R.drawable.pg100));
					// Every zone's overlay is added to the map, but only the one whose id equals
					// zoneId is returned; if none matches, the overlays stay on the map and the
					// failure message is still shown.
					if(zoneId.intValue() == zone.getId()){
						result = overlay;
					}
					
					// The map draws its overlays on the main thread, so they are added there.
					runOnUiThread(new Runnable() {
						public void run() {
							map.getOverlays().add(overlay);
						}
					});
				}	
			}
			
			return result;
		}
		
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		protected void onPostExecute(SpotLocationOverlay result) {
			cancelProgressDialog();
			
			if(result != null){
				map.getController().setCenter(result.getCenter());
				
				// The zone's span is tripled and held to at least 50000 microdegrees, or 0.05
				// degrees; for example, 10000 becomes 30000 and is then raised to 50000.
				int latSpanE6 = result.getLatSpanE6() * 3;
				int lonSpanE6 = result.getLonSpanE6() * 3;
				
				if(latSpanE6 < 50000){
					latSpanE6 = 50000;
				}
				
				if(lonSpanE6 < 50000){
					lonSpanE6 = 50000;
				}
				
				map.getController().zoomToSpan(latSpanE6, lonSpanE6);
			}
			else{
				getApp().getMsgConnectionFailure(WavecheckMapActivity.this).show();
			}
		}
	}
	
	/**
	 * Encerra o ProgressDialog, se estiver ativo
	 */
	private void cancelProgressDialog(){
		// dismiss can throw once the activity has already closed, so the exception is only logged.
		if((progressDialog != null) && (progressDialog.isShowing())){
			
			try{
				progressDialog.dismiss();
			}catch (Exception e) {
				Log.w("WavecheckMapActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
}
