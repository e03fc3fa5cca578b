/*
 * Shows the mobile news page in a WebView with JavaScript enabled. onCreate starts
 * NewsIndexLoadWebView, which checks connectivity, shows a cancellable progress dialog and posts
 * the load to the UI thread. Back steps through the WebView history before leaving. finish cancels
 * the task and, when HomeActivity started this screen for a result, returns the home result code.
 */
package br.com.priteza.android;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NewsIndexActivity extends DefaultActivity {
	private WebView webView;
	private NewsIndexLoadWebView loadWebView;
	private WavesApp app;
	private ProgressDialog progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		savedInstanceState.putInt("contentView", R.layout.news_index);
		super.onCreate(savedInstanceState);
		
		app = (WavesApp)getApplication();
		
		webView = (WebView)findViewById(R.id.newsIndex_webView);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		
		getBtnLogin().setVisibility(View.GONE);
		
		loadWebView = new NewsIndexLoadWebView();
		loadWebView.execute("http://waves.example/mobile/");
	}
	
	@Override
	public void finish(){
		if(loadWebView != null && !loadWebView.isCancelled()) {
			loadWebView.cancel(true);
			loadWebView = null;
		}
		
		// getCallingActivity is only non-null when started for a result, so the home code is
		// returned only to HomeActivity launched that way.
		if(getCallingActivity() != null && getCallingActivity().getShortClassName() != null && getCallingActivity().getShortClassName().equals(".HomeActivity"))	
			setResult(WavesApp.resultHomeActivity);
		
		super.finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while the page has history; only at the first page does the activity
		// handle it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
        }
		
        return super.onKeyDown(keyCode, event);
    }
	
	private void cancelProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("NewsIndexActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
	
	private class NewsIndexLoadWebView extends AsyncTask<String, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			// Without a connection a message is shown and the task cancelled, so doInBackground
			// skips the load and onCancelled runs.
			if(app.isConnected()) {
				progressDialog = new ProgressDialog(NewsIndexActivity.this);
				progressDialog.setTitle("Notícias");
				progressDialog.setMessage("Carregando notícias...");
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if(loadWebView != null && !loadWebView.isCancelled()) {
							loadWebView.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				app.getMsgConnectionDisabled(NewsIndexActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected Boolean doInBackground(final String... url) {
			if(url != null && !isCancelled()) {
				// Only the first URL is loaded, on the main thread as the WebView requires; the task
				// always reports true.
				runOnUiThread(new Runnable() {
					public void run() {
						webView.loadUrl(url[0]);
					}
				});
			}
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// doInBackground returns as soon as the load is queued, so the dialog closes then, not
			// when the page finishes.
			cancelProgressDialog();
		}

		@Override
		protected void onCancelled() {
			// Stops any page load already started before the dialog is closed.
			webView.stopLoading();
			cancelProgressDialog();
		}
	}
}
