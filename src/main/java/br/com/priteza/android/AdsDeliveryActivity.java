package br.com.priteza.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

/**
 * Activity que carrega uma página em um WebView.
 * 
 */
public class AdsDeliveryActivity extends Activity implements View.OnClickListener {

	/** Chama métodos gloabais do aplicativo **/
	private WavesApp app;
	
	/** Barra de progressos **/
	private ProgressDialog progressDialog;
	
	/** Assynctask que carrega a página **/
	private LoadUrl loadUrl;
	
	/** Navegador **/
	private WebView webView;
	
	/** Botão para voltar **/
	private ImageView imgHeader;
	
	/**
	 * Cria uma nova Activity para carregar uma página em um novo layout.
	 * O carregamento valida se o cliente possui conectividade com internet, 
	 * se não possuir, é apresenta a mensagem de erro para o cliente.
	 *
	 * @param savedInstanceState - (Bundle)
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adsdelivery);
		
		app = (WavesApp) getApplication();
		
		/* Configura o wv */
		webView = (WebView) findViewById(R.id.adsDelivery_webView);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("Waves Android App 1.0");

		imgHeader = (ImageView) findViewById(R.id.adsDelivery_imgHeader);
		imgHeader.setOnClickListener(this);
		
		/* Inicia o loadUrl e executa o WebLoad com a url de destino. */
		loadUrl = new LoadUrl();
		// The caller must pass the page address in the "url" extra.
		loadUrl.execute(getIntent().getExtras().getString("url"));
	}
	
	/**
	 * Finaliza uma Activity.
	 */
	@Override
	public void finish () {
		
		// The loader is cancelled and released only if it has not already been cancelled.
		if(loadUrl != null) {
			
			if (!loadUrl.isCancelled()) {
				loadUrl.cancel(true);
				loadUrl = null;
			}
		}
		super.finish();
	}
	
	/**
	 * Habilita a tecla de voltar do celular para voltar uma página do WebView.
	 * 
	 * @param keyCode - (int) Código da tecla pressionada no celular.
	 * @param event - (KeyEvent) encapsula uma ação do teclado.
	 * @return - (boolean) Se a tecla foi aceita ou não.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean accepted = false;

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// Back navigates the page history while there is one. When there is none, it falls
				// through to the default case and the normal back behaviour closes the activity.
				if (webView.canGoBack()) {
					webView.goBack();
					accepted = true;
					break;
				}
			default:
				accepted = super.onKeyDown(keyCode, event);
		}
		return accepted;
	}
	
	/**
	 * Ao executar qualquer evento de click no botão, no caso apenas o botão de voltar,
	 * a Activity finaliza.
	 * 
	 * @param v - View que está recebendo o click.
	 */
	@Override
	public void onClick(View v) {
		// The header image is the only view registered with this listener.
		AdsDeliveryActivity.this.finish();
	}
	
	/**
	 * Finaliza barra de progressos.
	 */
	private void cancelProgressDialog() {
		
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				
				// dismiss() can throw when the activity finishes before the dialog. The error is
				// only logged.
				try { progressDialog.dismiss();	} catch (Exception e) {
					Log.w("AdsDeliveryActivity.cancelProgressDialog()", 
					"Activity finished first then progressDialog.dismiss().");
				}
			}
		}
	}

	/**
	 * Assynctask que carrega uma url.
	 * 
	 */
	private class LoadUrl extends AsyncTask<String, Void, Boolean> {

		/**
		 * Antes de carregar a página, 
		 * este método apresenta a barra de progressos para o cliente.
		 * Se o cliente estiver sem conexão com internet, 
		 * este método apresenta a mensagem de conexão desabilitada e cancela a tarefa.
		 */
		@Override
		protected void onPreExecute() {
			
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(AdsDeliveryActivity.this);
				progressDialog.setTitle("Aguarde");
				progressDialog.setMessage("Carregando site...");
				
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling from the dialog also closes the screen. It does nothing if
						// the task is already cancelled.
						if (!loadUrl.isCancelled()) {
							loadUrl.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
				
			} else {
				app.getMsgConnectionDisabled(AdsDeliveryActivity.this).show();
				// With no connection the task is cancelled before the background step runs, and
				// onCancelled handles cleanup.
				this.cancel(true);
			}
		}

		/**
		 * Método que executa a requisição da página.
		 * Se houver algum erro, 
		 * apresenta no Logcat a mensagem de falha de conexão.
		 *
		 * @param params - url da página.
		 */
		@Override
		protected Boolean doInBackground(final String... params) {

			// Starts as true, so only an exception raised by handing the load on reports a failure.
			boolean bReturn = true;

			if (!this.isCancelled()) {
				try {
					// The WebView is used on the main thread only
					runOnUiThread(new Runnable() {
						public void run() {
							webView.loadUrl(params[0]);
						}
					});
					
				} catch (Exception e) {
					Log.e("AdsDeliveryActivity.LoadUrl",
					"Falha de conexão - doInBackground(): " + e.getMessage(), e);
					bReturn = false;
				}
			}
			return bReturn;
		}
		
		/**
		 * Cancela a barra de progressos e para o carregamento da página 
		 * enquanto estiver em espera, para não continuar consumindo a conexão do celular.
		 */
		@Override
		protected void onCancelled() {
			// Stops any page still loading, so it does not keep using the connection after
			// cancelling.
			webView.stopLoading();
			cancelProgressDialog();
		}

		/**
		 * Apresenta para o cliente, mensagem de erro de conexão se o carregamento da página não for efetuado.
		 * 
		 * @param load - (boolean) São valores boleanos.
		 */
		@Override
		protected void onPostExecute(Boolean load) {

			cancelProgressDialog();

			// The connection-failure message is shown only when the background step caught an
			// exception.
			if (load != true) {
				app.getMsgConnectionFailure(AdsDeliveryActivity.this).show();
			}
		}
	}

}
