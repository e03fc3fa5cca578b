package br.com.priteza.android;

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
import android.widget.Button;
import android.widget.ListView;

import br.com.priteza.android.bean.HistoryReport;
import br.com.priteza.android.bean.HistoryReports;
import br.com.priteza.android.util.AdapterHistory;
import br.com.priteza.android.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class HistoryIndexActivity extends DefaultActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	private LoadXml loadXml;
	private ProgressDialog progressDialog;
	private ListView listView;
	private AdapterHistory adapter;
	private Intent intent;
	private HistoryReports historyReports;
	private DownloadTask download;
	private Button btnLoadMore;
	private LoadMoreReports loadMore;
	private RemoveReport removeReport;
	private static final int updateView = 123;
	private int itensLoaded;

	/* ======================================================================
	 * Android
	 * ====================================================================== */

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// DEFINE CONTENT VIEW (HEADER/M-MENU/FOOTER - view_default)
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();

		/*
		 * DEFINE A TELA A SER INSERIDA NO DEFAULT_VIEW (DEVE-SE INFORMAR O ID DA .XML)
		 */
		savedInstanceState.putInt("contentView", R.layout.history_index);

		super.onCreate(savedInstanceState);

		btnLoadMore = new Button(this);
		btnLoadMore.setText("Carregar mais");
		btnLoadMore.setTextColor(Color.WHITE);
		btnLoadMore.setBackgroundResource(R.drawable.barleft);
		btnLoadMore.setOnClickListener(this);
		btnLoadMore.setVisibility(View.INVISIBLE);
		// This converts 45dp to pixels. At density 1.5 that gives 67.5, which the int cast
		// truncates to 67.
		int sizeInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
		btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, sizeInPixels));

		/*
		 * LISTVIEW DEFINE OS RELATÓRIOS DE MONITORAMENTOS DO USUARIO
		 */
		listView = (ListView) findViewById(R.id.historyIndex_listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The footer is added here, before LoadXml.onPostExecute sets the adapter. On older
		// platform versions, addFooterView after setAdapter throws.
		listView.addFooterView(btnLoadMore);

		/*
		 * BUSCA OBJETOS
		 */
		Button btnEdit = getBtnLogin();

		btnEdit.setText("Editar");
		btnEdit.setOnClickListener(this);

		/*
		 * CARREGA OS DADOS EM BACKGROUND, BLOQUEANDO INTERAÇÃO COM A TELA
		 */
		loadXml = new LoadXml();
		loadXml.execute();
	}

	@Override
	public void finish() {

		// Every task is cancelled so none delivers results to a finishing activity. The fields are
		// then nulled to drop their references.
		if (loadXml != null && !loadXml.isCancelled()) {
			loadXml.cancel(true);
			loadXml = null;
		}

		if (loadMore != null && !loadMore.isCancelled()) {
			loadMore.cancel(true);
			loadMore = null;
		}

		if (download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		
		if (removeReport != null && !removeReport.isCancelled()) {
			removeReport.cancel(true);
			removeReport = null;
		}

		if (adapter != null) {
			adapter.stopDownloads();
			adapter.clear();
			adapter = null;
		}

		if (listView != null) {
			listView.destroyDrawingCache();
			listView = null;
		}

		// getCallingActivity is non-null only when this activity was started for a result. The home
		// result code is set only for HomeActivity.
		if (getCallingActivity() != null && getCallingActivity().getShortClassName().equals(".HomeActivity")) {
			/* RETORNA UM VALOR TO AS ATIVIDADE QUE CHAMOU ESTA */
			setResult(WavesApp.resultHomeActivity);
		}

		super.finish();
	}

	/* ======================================================================
	 * Listeners
	 * ====================================================================== */
	@Override
	public void onClick(View v) {

		// btnLoadMore is given no id, so it falls to the default branch.
		switch (v.getId()) {

			case R.id.head_btnLogin:

				/*
				 * DEFINE PERMISSÃO DE EDIÇÃO DA LISTA (sem lista carregada, não há o que editar)
				 */
				if (adapter == null) break;
				if (adapter.isEdit()) {

					adapter.setEdit(false);
					adapter.notifyDataSetChanged();

				} else {

					adapter.setEdit(true);
					adapter.notifyDataSetChanged();
				}

				break;

			case R.id.historyItem_imgRemoveReport:

				removeReport = new RemoveReport();
				// The remove icon's tag must hold its HistoryReport.
				removeReport.execute((HistoryReport) v.getTag());

				break;
				
			default:

				// If more reports are held in memory than are shown, more are shown without a
				// request. Otherwise the next server page is fetched while pages remain.
				if (itensLoaded < historyReports.getReports().size()) {

					loadMore = new LoadMoreReports();
					loadMore.execute();

				} else if (historyReports.getCurrentPage() < historyReports.getPages()) {

					int loadPage = (historyReports.getCurrentPage() + 1);
					loadMore = new LoadMoreReports();
					loadMore.execute(loadPage);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		/*
		 * RESULTADOS DE ÊXITO DO LOGIN CARREGA OS REPORTS. RESULTADOS DE ÊXITO DA
		 * edicao DO MONITORAMENTO
		 */
		if (resultCode == WavesApp.resultHistoryIndexActivity) {

			loadXml = new LoadXml();
			loadXml.execute();

		} else if (adapter != null) {

			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedItem, int position, long id) {

		HistoryReport historyReport = (HistoryReport) parentView.getItemAtPosition(position);

		// The footer was added with null data, so clicking it yields null and is ignored here.
		if (historyReport != null) { // PERMITE CLIQUES APENAS NOS ITENS DA LISTA

			if (getApp().isConnected()) {

				// Adapter downloads are stopped before leaving for the report screen.
				adapter.stopDownloads();

				intent = new Intent(this, HistoryReportActivity.class);

				intent.putExtra("reportId", historyReport.getId());

				startActivityForResult(intent, updateView);

			} else {
				getApp().getMsgConnectionDisabled(this).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The footer is shown only when the last row is visible and reports in memory or server
		// pages remain. totalItemCount > 0 keeps an empty list from showing it.
		if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount > 0)) {

			if (itensLoaded < historyReports.getReports().size() || historyReports.getCurrentPage() < historyReports.getPages()) {
				btnLoadMore.setVisibility(View.VISIBLE);
			}

		} else if (btnLoadMore.getVisibility() == View.VISIBLE) {

			btnLoadMore.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	/* ======================================================================
	 * Methods
	 * ====================================================================== */

	/**
	 * CORRIGE: android.view.WindowManager$BadTokenException Trata erro
	 * ocasionado pela finalização da activity antes do
	 * progressDialog.dismiss().
	 */
	private void cancelProgressDialog() {

		if (progressDialog != null && progressDialog.isShowing())
			try {
				progressDialog.dismiss();

			} catch (Exception e) {

				Log.w("HistoryIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
	}

	/* ======================================================================
	 * LoadXml AsyncTask
	 * ====================================================================== */
	private class LoadXml extends AsyncTask<Void, Void, HistoryReports> {

		@Override
		protected void onPreExecute() {

			if (getApp().isConnected()) {
				/*
				 * exibi mensagem de espera
				 */
				progressDialog = new ProgressDialog(HistoryIndexActivity.this);
				progressDialog.setTitle("Histórico");
				progressDialog.setMessage("Carregando seu histórico...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*
						 * ao clicar cancelar fecha a atividade atual e volta p/
						 * a anterior
						 */
						if (!loadXml.isCancelled()) {
							loadXml.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();

			} else {
				getApp().getMsgConnectionDisabled(HistoryIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected HistoryReports doInBackground(Void... params) {

			try {
				if (!isCancelled()) {
					// If this throws, historyReports keeps its previous value, which may be null.
					historyReports = getDataManager().getMyReports();
				}

			} catch (Exception e) {

				Log.e("HistoryIndexActivity.LoadXml.doInBackground()", String.valueOf(e.getMessage()));
			}

			if (historyReports == null) {

				return null;
			}

			// The first screen shows at most 20 reports. For example, with 35 fetched, 20 are
			// shown, itensLoaded is 20, and 15 wait for "Carregar mais".
			if (historyReports.getReports().size() < 20) {

				itensLoaded = historyReports.getReports().size();
				adapter = new AdapterHistory(HistoryIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, historyReports.getReports(), getApp());

			} else {

				itensLoaded = 20;
				// subList is copied into a new ArrayList, so the adapter's list is separate from
				// historyReports.getReports().
				adapter = new AdapterHistory(HistoryIndexActivity.this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<HistoryReport>(historyReports.getReports().subList(0, 20)), getApp());
			}

			return historyReports;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(HistoryReports historyReports) {

			cancelProgressDialog();

			if (historyReports != null) {

				listView.setAdapter(adapter);

			} else {

				// A null result while connected is treated as a missing login. LoginActivity is
				// opened with this screen's code, and that result reloads the list.
				if (getApp().isConnected()) {

					intent = new Intent(HistoryIndexActivity.this, LoginActivity.class);
					startActivityForResult(intent, WavesApp.resultHistoryIndexActivity);

				} else {
					getApp().getMsgConnectionFailure(HistoryIndexActivity.this).show();
				}
			}
		}
	}

	/* ======================================================================
	 * LoadMoreReports AsyncTask
	 * ====================================================================== */
	private class LoadMoreReports extends AsyncTask<Integer, Void, List<HistoryReport>> {

		@Override
		protected void onPreExecute() {

			if (getApp().isConnected()) {
				/*
				 * exibi mensagem de espera
				 */
				progressDialog = new ProgressDialog(HistoryIndexActivity.this);
				progressDialog.setTitle("Histórico");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						/*
						 * ao clicar cancelar fecha a atividade atual e volta p/
						 * a anterior
						 */
						if (!loadMore.isCancelled()) {
							loadMore.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();

			} else {
				getApp().getMsgConnectionDisabled(HistoryIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected List<HistoryReport> doInBackground(Integer... params) {

			List<HistoryReport> historyReportList = null;

			List<HistoryReport> itens = new ArrayList<HistoryReport>();

			// On a new page every item joins historyReports, but only the first 10 are shown and
			// counted. For example, a page of 25 adds 25, shows 10, and raises itensLoaded by 10.
			int limit = 10;

			if (params.length > 0) { // CARREGA PROXIMA PÁGINA

				try {
					if (!isCancelled()) {
						historyReportList = getDataManager().getMyReports(params[0]).getReports();
						historyReports.setCurrentPage(params[0]);
					}

				} catch (Exception e) {

					Log.e("HistoryIndexActivity.LoadMoreReports", "Falha na conexão - doInBackground(): " + e.getMessage(), e);
				}

				if (historyReportList != null) {

					int limitMax = historyReportList.size();

					for (int x = 0; x < limitMax; x++) { // ADICIONA OS ITENS DA NOVA PÁGINA

						historyReports.getReports().add(historyReportList.get(x));

						if (x < limit) {
							itensLoaded++; // ATUALIZA VARIABLE QUE FORNECE A QTD DE ITENS
							itens.add(historyReportList.get(x));
						}
					}
				}
			} else { // CARREGA MAIS UM LOTE + X DE ITENS

				// Goes on from the first report not shown until all in memory are shown or the task is
				// cancelled.
				while (itensLoaded < historyReports.getReports().size() && !isCancelled()) {

					itens.add(historyReports.getReports().get(itensLoaded++)); // ATUALIZA A QTD DE ITENS
				}
			}

			// An empty batch becomes null, so onPostExecute shows the failure message.
			if (itens.size() <= 0) {
				itens = null;
			}

			return itens;
		}

		@Override
		protected void onCancelled() {

			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(List<HistoryReport> historyReportList) {

			cancelProgressDialog();

			if (historyReportList != null) {
				adapter.load(historyReportList);
				adapter.notifyDataSetChanged();
			} else {
				getApp().getMsgConnectionFailure(HistoryIndexActivity.this).show();
			}
		}
	}
	
	/* ======================================================================
	 * RemoveReport AsyncTask
	 * ====================================================================== */
	private class RemoveReport extends AsyncTask<HistoryReport, Void, HistoryReport> {

		@Override
		protected HistoryReport doInBackground(HistoryReport... params) {

			HistoryReport historyReport = null;

			try {
				// The report is returned, and so removed from the adapter, only if the server call
				// does not throw.
				getDataManager().removeReport(params[0].getId());
				historyReport = params[0];

			} catch (Exception e) {

				Log.e("HistoryIndexActivity.RemoveReport", "Falha na conexão - doInBackground(): " + e.getMessage(), e);
			}

			return historyReport;
		}

		@Override
		protected void onPostExecute(HistoryReport historyReport) {

			if (historyReport != null) {

				adapter.remove(historyReport);
				adapter.notifyDataSetChanged();
				
			} else {
				getApp().getMsgConnectionFailure(HistoryIndexActivity.this).show();
			}
		}
	}
}
