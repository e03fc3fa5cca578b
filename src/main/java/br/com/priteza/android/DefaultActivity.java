package br.com.priteza.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import br.com.priteza.android.util.DataAccessManager;

import bt.com.waves.android.task.LogoffAsyncTask;
import bt.com.waves.android.task.SearchSpotAsyncTask;

import com.google.android.maps.MapActivity;

/**
 * JavaScript is enabled on the footer WebView below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DefaultActivity extends MapActivity {

	/** Acesso aos dados **/
	private DataAccessManager dataManager;
	
	/** App com métodos gloabais **/
	private WavesApp app;

	/** Evento botão de login **/
	private Button btnLogin;
	
	/** Caixa de mensagens **/
	private AlertDialog.Builder builderMsg;
	
	private SearchSpotAsyncTask searchSpotAsyncTask;
	
	/**
	 * Viu de atualizações do feed dinâmico.
	 */
	private WebView webViewFooter;
	
	/**
	 * EditText para pesquisar um pico.
	 */
	private EditText edtTextSearchSpot;
	
	public WavesApp getApp() {
		return app;
	}

	public Button getBtnLogin() {
		return btnLogin;
	}
	
	public WebView getWebViewFooter() {
		return webViewFooter;
	}

	public EditText getEdtTextSearchSpot() {
		return edtTextSearchSpot;
	}

	public DataAccessManager getDataManager() {
		return dataManager;
	}

	public AlertDialog.Builder getBuilderMsg() {
		return builderMsg;
	}

	/**
	 * True only for the exact host or one of its subdomains. A host that merely ends in the same
	 * letters without the dot does not match. A URL with no host returns false.
	 */
	private static boolean isWavesHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("priteza.com.br") || host.endsWith(".priteza.com.br");
	}

	/**
	 * Cria uma nova Activity, preparando o cabeçalho e rodapé para ser utilizado.
	 * 
	 * @param savedInstanceState - (Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing key yields 0, which leaves the layout unset.
		int contentView = savedInstanceState.getInt("contentView");
		
		if(contentView > 0 )
			setContentView(contentView);
		
		final Window window = this.getWindow();
		// Keeps the soft keyboard hidden when the screen opens, even though the header has a
		// search field.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		app = (WavesApp) getApplication();
		this.dataManager = app.getDataManager();
		
		//------------- Cabeçalho -------------
		View view = findViewById(R.id.head_btnLogin);
		
		// Header, footer and search views are optional. Each block runs only when the current
		// layout contains a view of the expected type.
		if(view != null) {
			if(view instanceof Button) {
				
				btnLogin = (Button)view;
				
				btnLogin.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {

						if (app.isConnected()) {
							if (app.hasLogin()) {

								// Logged in: the button logs off. Otherwise it opens the login
								// screen and waits for a result.
								new LogoffAsyncTask(DefaultActivity.this, btnLogin, app).execute();

							} else {
								Intent intent = new Intent(DefaultActivity.this, LoginActivity.class);
								DefaultActivity.this.startActivityForResult(intent, WavesApp.RESULT_LOGIN_ACTIVITY);
							}

						} else {
							app.getMsgConnectionDisabled(DefaultActivity.this).show();
						}
					}
				});
				
				// The button label starts as "Logout" when a login already exists.
				if (app.hasLogin())
					btnLogin.setText("Logout");
			}
		}
		
		//------------ Rodapé -----------------
		view = findViewById(R.id.footer_webView);
		
		if(view != null) {
			
			if(view instanceof WebView) {
				
				webViewFooter = (WebView) view;

				webViewFooter.setWebChromeClient(new WebChromeClient());

				webViewFooter.setWebViewClient(new WebViewClient() {


					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						// Links outside the allowed host are opened by an external app through
						// ACTION_VIEW. The footer loads only pages on the allowed host itself.
						if (!isWavesHost(url)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							return true;

						} else {
							view.loadUrl(url);
						}
						// Always true, because every URL is handled by one of the two branches.
						return true;
					}
				});

				webViewFooter.setVerticalScrollBarEnabled(false);
				webViewFooter.setHorizontalScrollBarEnabled(false);

				// The footer comes over http: a script put in it reads no file of the device.
				webViewFooter.getSettings().setAllowFileAccess(false);
				webViewFooter.getSettings().setAppCacheEnabled(true);
				webViewFooter.getSettings().setDomStorageEnabled(true);
				webViewFooter.getSettings().setJavaScriptEnabled(true);
				webViewFooter.getSettings().setGeolocationEnabled(true);
				webViewFooter.loadUrl("http://app.priteza.com.br/system/skins/mobile/app/waves/footer/home.jsp");
			}
		}
		
		//------------- Pesquisa do cabeçalho --------------
		view = findViewById(R.id.head_editText);
		
		if(view != null) {
			
			if(view instanceof EditText) {
				
				edtTextSearchSpot = (EditText) view;
				edtTextSearchSpot.setMaxLines(1);

				edtTextSearchSpot.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						// Searches need at least 3 characters. Shorter input shows a warning
						// instead.
						if(v.getText().length() >= 3) {

							// && binds before ||, so the Enter key counts only when an event is
							// present, while the next, search and send actions count even without
							// an event.
							if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
									|| actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_SEND) {

								searchSpotAsyncTask = new SearchSpotAsyncTask(DefaultActivity.this, app);
								searchSpotAsyncTask.execute(v.getText().toString().trim());
								// The field is cleared after the trimmed text has been handed to
								// the search task.
								v.setText("");
							}

						} else {

							if(builderMsg == null) {
								builderMsg = new AlertDialog.Builder(DefaultActivity.this);
							}

							builderMsg.setTitle("Atenção");
							builderMsg.setMessage("Digite no mínimo 3 caracteres.");
							builderMsg.create();
							builderMsg.show();
						}
						// Returning false leaves the editor's default action handling in place.
						return false;
					}
				});

				edtTextSearchSpot.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if(v.getId() == R.id.head_editText) {
							// Clears the field on every focus change, both gaining and losing
							// focus.
							edtTextSearchSpot.setText("");
						}					
					}
				});
			}
		}
	}

	/**
	 * Cancela a pesquisa em andamento e finaliza a Activity.
	 */
	@Override
	public void finish() {
		
		if(searchSpotAsyncTask != null) {
			if(!searchSpotAsyncTask.isCancelled()) {
				searchSpotAsyncTask.cancel(true);
				searchSpotAsyncTask = null;
			}
		}
		
		super.finish();
	}
	
	/**
	 * Atualiza o texto do botão de login conforme o estado do login.
	 * 
	 * @param requestCode - (int) Código da Activity voltada
	 * @param resultCode - (int) Código confirmando a mudança de estado.
	 * @param data - (Intent) Informações enviadas pela Activity antiga.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The label is refreshed only when the returned result code is the login's. Any other
		// result leaves it unchanged.
		if(resultCode == WavesApp.RESULT_LOGIN_ACTIVITY) {
			if(app.hasLogin()) {
				btnLogin.setText("Logout");
				
			} else {
				btnLogin.setText("Login");
			}
		}
	}

	/**
	 * O mapa não exibe rotas.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
