package br.com.priteza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.priteza.android.util.DataAccessManager;

/**
 * Activity adicionar um pico.
 * 
 */
public class AddNewSpotActivity extends Activity implements View.OnClickListener {

	/** App com métodos globais **/
	private WavesApp app;
	
	/** Acesso aos dados **/
	private DataAccessManager dataManager;
	
	/** AsyncTask para adicionar um novo pico **/
	private AddNewSpot upload;
	
	/** Caixa de mensagens **/
	private AlertDialog.Builder builderMsg;
	
	/** Barra de progressos **/
	private ProgressDialog progressDialog;
	
	/** Campo para preencher o nome do pico **/
	private EditText editText;
	
	/** Botão de conferma dos dados do pico **/
	private Button btnConfirmar;
	
	/**
	 * Cria uma nova Activity para adicionar um pico.
	 *
	 * @param savedInstanceState - (Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnewspot);
		
		app = (WavesApp) getApplication();
		dataManager = app.getDataManager();
		
		btnConfirmar = ((Button) findViewById(R.id.addNewSpot_btnConfirmar));
		btnConfirmar.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.addNewSpot_editText);
	}
	
	/**
	 * Finaliza a Activity.
	 */
	@Override
	public void finish () {
		
		// The upload is cancelled and released only if it has not already been cancelled, so a
		// second finish() does nothing to it.
		if(upload != null) {
			if (!upload.isCancelled()) {
				upload.cancel(true);
				upload = null;
			}
		}
		super.finish();
	}
	
	/**
	 * Valida se o campo foi preenchido.
	 *
	 * @return - [(boolean) true = dados válidos; (boolean) false = não foram prencidos todos os campos].
	 */
	private boolean fieldValidate() {
		
		// Only empty text fails. A name made only of spaces passes and is uploaded as typed.
		if(editText.getText() == null || editText.getText().toString().equals("")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Toda vez que a visão recebe um click ela valida o tipo de click.
	 * Se for no botão de confirmar faz o upload.
	 *
	 * @param v - View recebe um click.
	 */
	@Override
	public void onClick(View v) {
		
		if (fieldValidate()) {
			// Each click starts a new task. The field always points at the most recent one, and
			// finish() and the dialog's cancel button act only on that one.
			upload = new AddNewSpot();
			upload.execute(editText.getText().toString());
			
		} else {
			
			builderMsg = new AlertDialog.Builder(this);
			builderMsg.setTitle("Atenção");
			builderMsg.setMessage("O nome do pico é obrigatório!");
			builderMsg.create();
			
			builderMsg.show();
		}
	}
	
	/**
	 * Fecha a barra de progressos.
	 */
	private void cancelProgressDialog() {
		
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				
				// dismiss() can throw if the activity's window is already gone. The error is
				// logged rather than allowed to crash.
				try { progressDialog.dismiss();	} catch (Exception e) {
					Log.w("AddNewSpotActivity.cancelProgressDialog()", 
					"Activity finished first then progressDialog.dismiss().");
				}
			}
		}
	}
	
	/**
	 * Classe Assíncrona para adicionar uma pico.
	 * 
	 */
	private class AddNewSpot extends AsyncTask<String, Void, Boolean> {

		/**
		 * Verifica conectividade e inicializa barra de progressos.
		 */
		@Override
        protected void onPreExecute() {
			
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(AddNewSpotActivity.this);
				progressDialog.setTitle("Adicionar Pico");
				progressDialog.setMessage("Fazendo upload...");
				
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cancel button stops the upload and closes the screen. It does
						// nothing once the task is already cancelled.
						if (!upload.isCancelled()) {
							upload.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
				
			} else {
				app.getMsgConnectionDisabled(AddNewSpotActivity.this).show();
				// Cancelling here means the background step skips the upload, and onCancelled runs
				// instead of onPostExecute.
				this.cancel(true);
			}
		}
		
		/**
		 * Envia o nome do pico para ser adicionado, se a tarefa não foi cancelada.
		 *
		 * @param params - nome do pico a ser adiconado.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			
			// Stays false when the task was cancelled or the upload threw.
			Boolean bReturn = false;
			
			if (!this.isCancelled()) {
				
				try {	bReturn = dataManager.addNewSpot(params[0]); } catch (Exception e) {
					
					bReturn = false;
					Log.w("AddNewSpotActivity.id.addNewSpot_doInBackground()", String.valueOf(e.getMessage())); 
				}
			}
			return bReturn;
		}
		
		/**
		 * Cancela a tarefa.
		 */
		@Override
		protected void onCancelled() {
			// Only the progress bar is closed. No message is shown for a cancelled upload.
			cancelProgressDialog();
		}
		
		/**
		 * Mensagem de retorno para o cliente.
		 * 
		 * @param result - (boolean) True se o pico foi adicionado.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			
			cancelProgressDialog();
		
			if (result == true) {
				
				builderMsg = new AlertDialog.Builder(AddNewSpotActivity.this);
				builderMsg.setTitle("Adiconar pico");
				builderMsg.setMessage("Pico adiconado com sucesso!");
				builderMsg.create();
				
				builderMsg.show(); 
				
			} else {
				
				// On failure, connectivity is checked again to choose between a generic retry
				// message and the connection-failure message.
				if(app.isConnected()) {
					builderMsg = new AlertDialog.Builder(AddNewSpotActivity.this);
					builderMsg.setTitle("Atenção");
					builderMsg.setMessage("Não foi possível criar o novo pico.\nTente mais tarde.");
					builderMsg.create();
					
					builderMsg.show();
					
				} else {
					app.getMsgConnectionFailure(AddNewSpotActivity.this).show();
				}
			}
		}
	}
}
