/*
 * Shows friends' reported spots on a map. onCreate puts the layout id into the bundle before the
 * parent's onCreate runs, reads three lists from the intent extras and starts LoadMap. LoadMap
 * shows a cancellable progress dialog when connected. It builds the overlay in the background,
 * adds it to the map on the UI thread, then centers and zooms on it. cancelProgressDialog closes
 * the dialog both on completion and on cancellation.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.util.FriendReportOverlay;

import com.google.android.maps.MapView;

import java.util.List;

public class FriendsMapActivity extends DefaultActivity {

	private LoadMap load;
	private ProgressDialog progressDialog;
	private MapView map;

	private List<String> friendsNames;
	private List<Spot> spots;
	private List<Bitmap> friendsPictures;

	/* ======================================================================
	 * Android Methods
	 * ====================================================================== */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// DEFINE CONTENT VIEW (HEADER/M-MENU/FOOTER - view_default)
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();

		// DEFINE A TELA A SER INSERIDA NO DEFAULT_VIEW (DEVE-SE INFORMAR O ID DA .XML)
		savedInstanceState.putInt("contentView", R.layout.friends_map);

		super.onCreate(savedInstanceState);

		// LINK COM A TELA
		map = (MapView) findViewById(R.id.friendsMap_map);
		
		map.setBuiltInZoomControls(true);

		// LISTAS RECEBIDAS VIA INTENT
		friendsPictures = (List<Bitmap>) getIntent().getExtras().getSerializable("friendsPictures");
		friendsNames = (List<String>) getIntent().getExtras().getSerializable("friendsNames");
		spots = (List<Spot>) getIntent().getExtras().getSerializable("spots");

		load = new LoadMap();
		load.execute();
	}

	/* ======================================================================
	 * Methods
	 * ====================================================================== */

	/**
	 * CORRIGE: android.view.WindowManager$BadTokenException Trata erro ocasionado pela
	 * finalização da activity antes do progressDialog.dismiss().
	 */
	private void cancelProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing())
			try {
				progressDialog.dismiss();

			} catch (Exception e) {

				Log.w("FriendsMapActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
	}

	/* ======================================================================
	 * Load data via AsyncTask
	 * ====================================================================== */
	private class LoadMap extends AsyncTask<Void, Void, FriendReportOverlay> {

		@Override
		protected void onPreExecute() {

			// When offline, no dialog is created and the task is cancelled before doInBackground,
			// so only onCancelled runs and cancelProgressDialog finds nothing to close.
			if (getApp().isConnected()) {
				/*
				 * exibi mensagem de espera
				 */
				progressDialog = new ProgressDialog(FriendsMapActivity.this);
				progressDialog.setTitle("Mapa dos Amigos");
				progressDialog.setMessage("Carregando mapa...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/* ao clicar cancelar fecha a atividade atual e volta p/ a anterior */
						if (!load.isCancelled()) {
							load.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(FriendsMapActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected FriendReportOverlay doInBackground(Void... params) {

			FriendReportOverlay friendReportOverlay = null;

			// Checking isCancelled here skips building the overlay when Cancelar was pressed
			// before the background work started.
			if (friendsNames != null && spots != null && friendsPictures != null && !isCancelled()) {

				friendReportOverlay = new FriendReportOverlay(FriendsMapActivity.this, map, friendsNames, spots, friendsPictures, getApplicationContext().getResources().getDrawable(R.drawable.friend));

				// The map draws its overlays on the main thread, so the overlay is added there.
				final FriendReportOverlay overlay = friendReportOverlay;
				runOnUiThread(new Runnable() {
					public void run() {
						map.getOverlays().add(overlay);
					}
				});
			}

			// The overlay is returned at once, whether or not the posted Runnable has added it to
			// the map yet.
			return friendReportOverlay;
		}

		@Override
		protected void onCancelled() {

			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(FriendReportOverlay friendReportOverlay) {

			cancelProgressDialog();

			if (friendReportOverlay != null) {

				map.getController().setCenter(friendReportOverlay.getCenter());

				// Zooming to three times the overlay's span leaves a margin around the spots. For
				// example, a latitude span of 2,000,000 (two degrees in E6 units) requests
				// 6,000,000.
				map.getController().zoomToSpan((friendReportOverlay.getLatSpanE6() * 3), (friendReportOverlay.getLonSpanE6() * 3));

			} else {
				// A null overlay here means a list from the intent was null or the task was
				// cancelled at the check in doInBackground.
				getApp().getMsgConnectionFailure(FriendsMapActivity.this).show();
			}
		}

	}
}
