package br.com.priteza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.State;
import br.com.priteza.android.bean.Zone;
import br.com.priteza.android.util.AdapterMakeWavecheck;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Tela do item 'Make WaveCheck' do Menu Principal.
 */
public class MakewavecheckIndexActivity extends Activity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		TextView.OnEditorActionListener, View.OnFocusChangeListener {

	// Referencia a aplicação que possui informações acessíveis á todas as activities.
	private WavesApp app;

	// ListView que conterá a listagem de estados e regiões.
	private ListView listView;

	// Lista de zonas, spots e itens nulos, para adicionar como item nulo na
	// ListView.
	private ArrayAdapter<Object> listViewItens;

	// Editor usado para pesquisar spots.
	private EditText editText;

	// Spinner para selecionar os estados.
	private Spinner spinner;

	// Caixa de mensagem para a exibição dos spots encontrados após a pesquisa.
	private AlertDialog.Builder builderSearch;

	// Caixa de mensagem para informar que o usuário não digitou o
	// mínimo de caracteres para pesquisar por um spot.
	private AlertDialog.Builder builderMsg;

	// Caixa de mensagem exibida enquanto são carregados spots, regiões ou
	// estados.
	private ProgressDialog progressDialog;

	// Intent para a próxima tela (spot, login ou novo spot).
	private Intent intent;

	// Acesso aos dados de spots, regiões e estados.
	private DataAccessManager dataManager;

	// Task usada para obter as regiões e spots de um estado.
	private LoadZones load;

	// Task para procurar um spot.
	private SearchSpot searchSpot;

	// Task de download, cancelada ao fechar a tela.
	private DownloadTask download;

	// Registra a posição atual do spinner - UF (Unidade Federativa).
	private Integer currentStatePosition;

	// Registra a posição na lista do spot mais próximo do usuário.
	private int nearest;

	// Registra a lista de spots encontrados na pesquisa.
	private List<Spot> spots;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makewavecheck_index);
		// Referencia a aplicação que possui informações acessíveis á todas as
		// activities.
		app = (WavesApp) this.getApplication();
		// Acesso aos dados de spots, regiões e estados.
		dataManager = app.getDataManager();
		// Instancia e o EditText usado para pesquisar spots.
		editText = (EditText) findViewById(R.id.makeWavecheckIndex_editText);
		editText.setOnEditorActionListener(this);
		editText.setOnFocusChangeListener(this);
		// Keeps the search box on a single line.
		editText.setMaxLines(1);
		// Instancia e configura o Spinner usado para selecionar os estados.
		spinner = (Spinner) findViewById(R.id.makeWavecheckIndex_spinner);
		spinner.setOnItemSelectedListener(this);
		// Instancia a ListView que conterá a listagem de estados, regiões e
		// spots.
		listView = (ListView) this.findViewById(R.id.makeWavecheckIndex_listView);
		listView.setOnItemClickListener(this);
		// Adiciona os estados ao spinner.
		this.inicializeSpinner();
		// Configura o adaptador da ListView.
		listViewItens = new AdapterMakeWavecheck(this,
				android.R.layout.simple_list_item_multiple_choice,
				new ArrayList<Object>());
		// The list starts empty and is filled by LoadZones.onPostExecute.
		listView.setAdapter(listViewItens);
	}

	/*
	 * Ação executada quando a aplicação entrar novamente em foco (visibilidade).
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Se o GPS estiver desativado, mostra uma tela perguntando se deseja ativar.
		if (!app.startGPS()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
						MakewavecheckIndexActivity.this.finish();
					}
					// Returning true consumes every key while the dialog is open. BACK both
					// cancels the dialog and closes this screen.
					return true;
				}
			};
			builder.setOnKeyListener(listener);
			builder.setTitle("GPS não está ativo")
					.setMessage("É necessário ativar o GPS. Deseja ativar?")
					.setCancelable(true)
					.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Opens the location settings screen, where the user can
									// enable the GPS; the dialog is left open.
									startActivity(new Intent(
											android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							})
					.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			// Carrega os estados, região e spots.
			if (load == null) {
				load = new LoadZones();
				load.execute();
			}
		}
	}

	/*
	 * Ação executada quando a aplicação for fechada pelo sistema ou usuário
	 * (botão voltar).
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// Gerência do LoadZones.
		if (load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		// Gerência do SearchSpot.
		if (searchSpot != null && !searchSpot.isCancelled()) {
			searchSpot.cancel(true);
			searchSpot = null;
		}
		// Gerência do DownloadTask.
		if (download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		// getCallingActivity() is non-null only when this screen was started for a result. The home
		// result code is set only when the caller's short class name is ".HomeActivity".
		if (getCallingActivity() != null
				&& getCallingActivity().getShortClassName() != null
				&& getCallingActivity().getShortClassName().equals(
						".HomeActivity"))
			setResult(WavesApp.resultHomeActivity);
		super.finish();
	}

	/**
	 * Insere no Spinner os nomes dos estados.
	 */
	private void inicializeSpinner() {
		List<String> sts = new ArrayList<String>();
		// Spinner positions follow the order of app.getStates(); updateState and onItemSelected
		// both rely on that index match.
		for (State s : app.getStates()) {
			sts.add(s.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinnertextview, sts);
		spinner.setAdapter(adapter);
	}

	/**
	 * Muda o item tanto na spinner view como na global.
	 */
	private void updateState(int stateId) {
		// If no state has this id, the spinner and currentStatePosition are left unchanged.
		for (int i = 0; i < app.getStates().size(); i++) {
			if (app.getStates().get(i).getId() == stateId) {
				spinner.setSelection(i);
				currentStatePosition = i;
				break;
			}
		}
	}

	/**
	 * Ocorre um OnClick em um spot ou no item vazio, e faz algo em determinados itens.
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View selectedItem,
			int position, long id) {
		if (app.isConnected()) {
			Object o = parentView.getItemAtPosition(position);
			if (o != null) {
				// Zone headers are neither Spot nor null, so clicks on them do nothing.
				if (o instanceof Spot) {
					if (app.hasLogin()) {
						intent = new Intent(this, MakewavecheckSpotActivity.class);
						intent.putExtra("id", ((Spot)o).getId());
						intent.putExtra("name", ((Spot)o).getName());
					} else {
						intent = new Intent(this, LoginActivity.class);
					}
					this.startActivity(intent);
				}
			} else {
				if (app.hasLogin()) {
					// Chama a tela para adicionar um spot novo.
					intent = new Intent(this, AddNewSpotActivity.class);
				} else {
					// Mostra a tela de login.
					intent = new Intent(this, LoginActivity.class);
				}
				startActivity(intent);
			}
		} else {
			// With no connection, no item click opens another screen.
			app.getMsgConnectionDisabled(this).show();
		}
	}

	/**
	 * Realiza uma ação de acordo com o item selecionado no estado.
	 */
	public void onItemSelected(AdapterView<?> parentView, View selectedItem,
			int position, long id) {
		// currentStatePosition stays null until a load has set the spinner. This ignores the
		// selection event fired when the spinner is first populated. Because updateState's own
		// setSelection reports the same position, it does not start another load.
		if (currentStatePosition != null) {
			if (position != currentStatePosition) {
				load = new LoadZones();
				load.execute(app.getStates().get(position).getId());
			}
		}
	}

	/**
	 * Quando nada for selecionado na spinner.
	 */
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	/**
	 * Verifica se alguma ação ocorreu durante a digitação no EditText.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// This runs for every editor action, not just ENTER. Any action with fewer than 3
		// characters shows the warning. With 3 or more, only an ENTER key event starts a search.
		if (v.getText().length() >= 3) {
			// Se o usuário pressionou "ENTER".
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Procura pelo pico digitado.
				searchSpot = new SearchSpot();
				// The text is trimmed after the length check, so "  a" passes the check but
				// searches for "a".
				searchSpot.execute(v.getText().toString().trim());
				// Limpa o texto digitado no editor.
				v.setText("");
			}
		} else {
			// Exibe uma mensagem informando que deve digitar no mínimo 3 caracteres.
			if (builderMsg == null) {
				builderMsg = new AlertDialog.Builder(this);
			}
			builderMsg.setTitle("Atenção");
			builderMsg.setMessage("Digite no mínimo 3 caracteres.");
			builderMsg.create();
			builderMsg.show();
		}
		// Returning false leaves the event to the default editor handling.
		return false;
	}

	/**
	 * Quando o foco do editor mudar, limpa o conteúdo.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clears the text both when focus is gained and when it is lost.
		if (v.getId() == R.id.makeWavecheckIndex_editText) {
			editText.setText("");
		}
	}
	
	private void cancelProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				// dismiss can throw if the activity window is already gone; the error is only
				// logged.
				try {
					progressDialog.dismiss();
				} catch(Exception e) {
					Log.w("MakewavecheckIndexActivity.cancelProgressDialog()", 
								"Activity finished first then progressDialog.dismiss().");
				}
			}
		}
	}

	/**
	 * Task que carrega as regiões e spots de um estado.
	 */
	private class LoadZones extends AsyncTask<Integer, Void, List<Zone>> {

		/**
		 * Exibe um ProgressDialog para carregar as listas de regiões e spots.
		 */
		@Override
		protected void onPreExecute() {
			if (app.isConnected()) {
				// Instancia a classe que mostrará uma caixa de dialog para o usuário enquanto é
				// carregado os dados do servidor.
				progressDialog = new ProgressDialog(MakewavecheckIndexActivity.this);
				progressDialog.setTitle("Make WaveCheck");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Cancelar",
						new DialogInterface.OnClickListener() {
							/**
							 * Caso o usuário pressionar o botão positivo para cancelar a
							 * atualização dos dados.
							 */
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling the initial or state load also closes this screen,
								// unlike cancelling a search.
								if (!load.isCancelled()) {
									load.cancel(true);
									finish();
								}
							};
						});
				// Após configurar a caixa de dialog, mostra ela na tela.
				progressDialog.show();
			} else {
				// Se o status da conexão for desativado(disabled), mostra uma
				// mensagem informando
				// para o usuário ativar a conexão.
				app.getMsgConnectionDisabled(MakewavecheckIndexActivity.this).show();
				// Cancela essa thread AsyncTask, e a próxima volta à tela carrega de novo.
				this.cancel(true);
				load = null;
			}
		}

		/**
		 * Obtém as regiões e spots de um estado.
		 */
		@Override
		protected List<Zone> doInBackground(Integer... params) {
			List<Zone> zones = null;
			try {
				// A task cancelled in onPreExecute (no connection) still reaches doInBackground,
				// so this check skips the request. After cancellation onCancelled runs instead of
				// onPostExecute.
				if (!this.isCancelled()) {
					// Obtem lista de regiões e spots.
					zones = dataManager.getStateReports(((params.length > 0) ? params[0] : null), 
							false);
				}
			} catch (Exception e) {
				// On failure zones stays null, and onPostExecute shows the connection failure
				// message.
				Log.e("MakewavecheckIndexActivity.LoadZones.doInBackground()",
						String.valueOf(e.getMessage()));
			}
			if (zones != null) {
				// Item nulo no fim da lista para adicionar um spot novo.
				zones.add(null);
			}
			return zones;
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		/**
		 * Gera uma nova lista para mostrar na ListView com as regiões e spots.
		 */
		@Override
		protected void onPostExecute(List<Zone> zones) {
			cancelProgressDialog();
			if (zones != null) {
				// Limpa a lista antiga de região e picos.
				listViewItens.clear();
				int position = 0;
				for (Zone r : zones) {
					// Adiciona uma região.
					listViewItens.add(r);
					position++;
					if(r != null) {
						// Adiciona os picos para aquela região.
						for (Spot s : r.getSpots()) {
							position++;
							if (s.isNearest()) {
								// Registra a posição do spot mais próximo do usuário.
								nearest = position - 1;
							}
							listViewItens.add(s);
						}
					}
				}
				// Atualiza a lista de região e picos na tela.
				listViewItens.notifyDataSetChanged();
				// If the server returned no zones, the list holds only the null marker, so the
				// state cannot be read from the first entry and the spinner is left as it is.
				if (zones.size() > 0 && zones.get(0) != null) {
					// Mostra na Spinner UI o estado selecionado.
					updateState(zones.get(0).getState().getId());
				}
				// nearest is the adapter index of the nearest spot. Example: zone at 0 with spots
				// at 1 and 2; if the second spot is nearest, position reaches 3 and nearest
				// becomes 2. If no spot is flagged, the value from an earlier load (initially 0)
				// stays.
				listView.setSelection(nearest);
			} else {
				// Mostra msg de falha na conexão com o servidor.
				app.getMsgConnectionFailure(MakewavecheckIndexActivity.this).show();
			}
		}
	}

	/**
	 * Task para fazer uma pesquisa de um spot na barra de pesquisas.
	 */
	private class SearchSpot extends AsyncTask<String, Void, String[]> {

		// Texto pesquisado.
		private String search;

		/**
		 * Cria um ProgressDialog, enquanto procura por um spot com o texto
		 * digitado.
		 */
		@Override
		protected void onPreExecute() {
			if (app.isConnected()) {
				// Instancia a classe que mostrará uma caixa de dialog para o
				// usuário enquanto é
				// carregado os dados do servidor.
				progressDialog = new ProgressDialog(
						MakewavecheckIndexActivity.this);
				progressDialog.setTitle("Waves");
				progressDialog.setMessage("Procurando pico...");
				progressDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						"Cancelar",
						new DialogInterface.OnClickListener() {
							/**
							 * Caso o usuário pressionar o botão positivo para
							 * cancelar a atualização dos dados.
							 */
							public void onClick(DialogInterface dialog,
									int which) {
								if (!searchSpot.isCancelled())
									searchSpot.cancel(true);
							};
						});
				// Após configurar a caixa de dialog, mostra ela na tela.
				progressDialog.show();
			} else {
				// Se o status da conexão for desativado(disabled), mostra uma
				// mensagem informando
				// para o usuário ativar a conexão.
				app.getMsgConnectionDisabled(MakewavecheckIndexActivity.this).show();
				// Cancela essa thread AsyncTask.
				this.cancel(true);
			}
		}

		/**
		 * Procura spots pelo texto digitado.
		 */
		@Override
		protected String[] doInBackground(String... text) {
			String[] message = null;
			try {
				if (!this.isCancelled()) {
					// spots is kept in a field so that the index picked in the result dialog maps
					// to the same entry, since the names are built in the same order.
					search = text[0];
					spots = dataManager.searchSpot(search, app.getLatitude(), 
							app.getLongitude(), false);
					message = new String[spots.size()];
					for(int i = 0; i < message.length; i++) {
						message[i] = spots.get(i).getName();
					}
				}
			} catch (Exception e) {
				Log.e("MakewavecheckIndexActivity.SearchSpot",
						"Falha de conexão - doInBackground(): " + e.getMessage(), e);
			}
			return message;
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		/**
		 * Exibe uma mensagem com todos os spots encontrados de acordo com a
		 * pesquisa.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			cancelProgressDialog();
			if (result != null) {
				if (builderSearch == null) {
					// The builder is created once and reused for each search; the wrapper applies
					// the SearchChoice style to the result dialog.
					builderSearch = new AlertDialog.Builder(new ContextThemeWrapper(
							MakewavecheckIndexActivity.this, R.style.SearchChoice));
				}
				builderSearch.setTitle("Resultados encontrados para \"" + search + "\"");
				// -1 means no item starts checked.
				builderSearch.setSingleChoiceItems(result, -1, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (app.hasLogin()) {
									intent = new Intent(getApplicationContext(),
											MakewavecheckSpotActivity.class);
									// Uses the same "id" and "name" extras as a spot clicked in
									// the list.
									intent.putExtra("id", spots.get(which).getId());
									intent.putExtra("name", spots.get(which).getName());
								} else {
									intent = new Intent(MakewavecheckIndexActivity.this,
											LoginActivity.class);
								}
								startActivity(intent);
							}
						});
				builderSearch.create();
				builderSearch.show();
			} else {
				// Mostra msg de falha na conexão com o servidor.
				app.getMsgConnectionFailure(MakewavecheckIndexActivity.this).show();
			}
		}
	}
}
