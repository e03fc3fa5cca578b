/*
 * Lists forecast zones and their spots for a state chosen in a spinner. onCreate fills the spinner
 * from the app's states and starts LoadZones with no state id. The result goes into one adapter as
 * each Zone followed by its Spots; the spinner is then set to the first zone's state and the list
 * scrolls to the spot flagged nearest. Choosing another state runs a new LoadZones with that
 * state's id. Tapping a spot opens WavecheckSpotActivity and tapping a zone opens
 * WavecheckMapActivity.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.State;
import br.com.priteza.android.bean.Zone;
import br.com.priteza.android.util.AdapterWavecheck;

import java.util.ArrayList;
import java.util.List;

public class WavecheckIndexActivity extends DefaultActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener{

	private Spinner spinner;
	private ListView listView;

	private LoadZones load;

	private Intent intent;
	private ArrayAdapter<Object> listViewItens;

	/**
	 * Null until the first load has set the spinner, so the selection callback fired when the
	 * adapter is attached starts no load.
	 */
	private Integer currentStatePosition;
	/**
	 * Adapter index of the last spot flagged nearest in the latest load; it keeps its old value,
	 * starting at 0, when no spot is flagged.
	 */
	private int nearest;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putInt("contentView", R.layout.wavecheck_index);
		super.onCreate(savedInstanceState);

		spinner = (Spinner) findViewById(R.id.wavecheck_spinner);
		spinner.setOnItemSelectedListener(this);

		listView = (ListView) findViewById(R.id.wavecheck_listView);
		listView.setOnItemClickListener(this);

		inicializespinner();
		listViewItens = new AdapterWavecheck(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<Object>());
		listView.setAdapter(listViewItens);

		load = new LoadZones();
		load.execute();
	}

	@Override
	public void finish() {
		if (load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		// The home result code is set only when this activity was started for a result from
		// HomeActivity. getCallingActivity is null for a plain startActivity.
		if (  this.getCallingActivity() != null && this.getCallingActivity().getShortClassName().equals(".HomeActivity")  ){
        	setResult(WavesApp.resultHomeActivity);
        }
		super.finish();
	}

	/**
	 * Spinner positions match the indexes of getStates, which onItemSelected and updateState rely
	 * on.
	 */
	private void inicializespinner() {
		List<String> sts = new ArrayList<String>();
		for (State state : getApp().getStates())
			sts.add(state.getName());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinnertextview, sts);
		spinner.setAdapter(adapter);
	}

	public void onItemSelected(AdapterView<?> parentView, View selectedItem,
			int position, long id) {
		if (currentStatePosition != null && position != currentStatePosition) {
			// An AsyncTask can run only once, so each state change needs a new instance.
			load = new LoadZones();
			load.execute(getApp().getStates().get(position).getId());
		}
	}

	private void updateState(int stateId) {
		for (int i = 0; i < getApp().getStates().size(); i++) {
			// Storing the position it selects lets the resulting onItemSelected call match
			// currentStatePosition, so no second load starts.
			if (getApp().getStates().get(i).getId() == stateId) {
				spinner.setSelection(i);
				currentStatePosition = i;
				break;
			}
		}
	}

	public void onItemClick( AdapterView<?> parentView, View selectedItem, int position, long id ) {
		if (getApp().isConnected()){
			Object item = parentView.getItemAtPosition(position);
			if ( item instanceof Spot ){
				intent = new Intent(this, WavecheckSpotActivity.class);
				intent.putExtra("id", ((Spot)item).getId());
				intent.putExtra("name", ((Spot)item).getName());
				startActivity(intent);
			} else if ( item instanceof Zone ){
				intent = new Intent(this, WavecheckMapActivity.class);
				intent.putExtra("stateId", ((Zone)item).getState().getId());
				intent.putExtra("zoneId",  ((Zone)item).getId());
				startActivity(intent);
			}
		} else
			getApp().getMsgConnectionDisabled(this).show();
	}

	public void onNothingSelected(AdapterView<?> parentView) {}

	private class LoadZones extends AsyncTask<Integer, Void, List<Zone>> {

		@Override
		protected void onPreExecute() {
			if ( getApp().isConnected() ){
				progressDialog = new ProgressDialog(WavecheckIndexActivity.this);
				progressDialog.setTitle("WaveCheck");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,"Cancelar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// isCancelled and cancel refer to this LoadZones task, while finish closes
						// the activity.
						if (!isCancelled()) {
							cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(WavecheckIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<Zone> doInBackground(Integer... params) {
			List<Zone> result = null;
			try {
				if (!isCancelled())
					result = getDataManager().getStateReports(params.length > 0 ? params[0] : null, true);
			} catch (Exception e) {
				Log.e("WavecheckIndexActivity.LoadZones.doInBackground()", String.valueOf(e.getMessage()));
			}
			return result;
		}

		@Override
		protected void onCancelled(){
			if (progressDialog != null && progressDialog.isShowing()){
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					Log.w("WavecheckIndexActivity.onCancelled()", "Activity finished first then progressDialog.dismiss().");
				}
			}
		}

		@Override
		protected void onPostExecute(List<Zone> result) {
			if (progressDialog != null && progressDialog.isShowing()){
				try{
					progressDialog.dismiss();
				}catch(Exception e){
					Log.w("WavecheckIndexActivity.onCancelled()", "Activity finished first then progressDialog.dismiss().");
				}
			}
			if (result != null) {
				listViewItens.clear();
				// position counts the items added, so after its increment position - 1 is the
				// current spot's index. Example: zone A with two spots, then zone B with one spot,
				// gives indexes A 0, 1, 2, B 3, 4; when B's spot is nearest, position is 5 and
				// nearest becomes 4.
				int position = 0;
				for (Zone zone : result) {
					listViewItens.add(zone);
					position++;
					for (Spot spot : zone.getSpots()) {
						position++;
						if (spot.isNearest())
							nearest = position - 1;
						listViewItens.add(spot);
					}
				}
				listViewItens.notifyDataSetChanged();
				// An empty result leaves the spinner where it was.
				if (result.size() > 0)
					updateState(result.get(0).getState().getId());
				listView.setSelection(nearest);
				listView.requestFocus();
			} else
				getApp().getMsgConnectionFailure(WavecheckIndexActivity.this).show();
		}
	}
}
