/*
 * Shows one intervention banner before the home menu. onCreate starts LoadIntervention, whose
 * background step picks the first banner and whose result either goes straight to HomeActivity or
 * loads the banner into the WebView. A tap on the banner and the INTERVENTION_TIMEOUT timer both
 * lead to proceed, and finish cancels a load still running.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.priteza.android.bean.Ads;
import br.com.priteza.android.bean.Banner;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Mostra o banner de intervenção entre o splash e o menu principal. O toque no banner abre o
 * anúncio em AdsDeliveryActivity; sem banner segue direto para o menu.
 */
public class InterventionActivity extends Activity {

	/* tempo de exibição do banner */
	public static final int INTERVENTION_TIMEOUT = 5000;

	private WavesApp app;
	private WebView webView;
	private LoadIntervention load;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intervention);
		app = (WavesApp) getApplication();

		webView = (WebView) findViewById(R.id.intervention_webView);
		load = new LoadIntervention();
		load.execute();
	}

	@Override
	public void finish() {
		// A cancelled AsyncTask skips onPostExecute, so a screen already closing won't load the
		// banner or start a second HomeActivity.
		if (load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		super.finish();
	}

	private void proceed() {
		// O timer e o toque podem chegar os dois: só o primeiro abre o menu.
		if (!isFinishing()) {
			startActivity(new Intent(InterventionActivity.this, HomeActivity.class));
			finish();
		}
	}

	private class LoadIntervention extends AsyncTask<Void, Void, Banner> {

		@Override
		protected Banner doInBackground(Void... params) {
			// No connection, no ads or an empty banner list all give null, which onPostExecute
			// turns into an immediate proceed.
			if (!app.isConnected()) {
				return null;
			}
			Ads ads = app.getDataManager().getAdsIntervention();
			if (ads == null || ads.getBanners().isEmpty()) {
				return null;
			}
			// A impressão é registrada uma vez, quando o banner é carregado.
			Banner banner = ads.getBanners().get(0);
			app.getDataManager().setToAdsLogUrl(banner.getLogUrl());
			return banner;
		}

		@Override
		protected void onPostExecute(final Banner banner) {
			if (banner == null) {
				proceed();
				return;
			}
			// Every navigation from the page is caught here: it opens the banner's click URL in
			// AdsDeliveryActivity and then goes on to the menu, and returning true keeps the
			// WebView from loading the link itself.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intent = new Intent(InterventionActivity.this, AdsDeliveryActivity.class);
					intent.putExtra("url", banner.getClickUrl());
					startActivity(intent);
					proceed();
					return true;
				}
			});
			webView.loadDataWithBaseURL(banner.getFile(), "<html><body style=\"margin:0\"><a href=\""
					+ banner.getClickUrl() + "\"><img width=\"100%\" src=\"" + banner.getFile()
					+ "\"></a></body></html>", "text/html", "UTF-8", null);
			// Fires once, after INTERVENTION_TIMEOUT milliseconds, on the Timer's own thread.
			new Timer().schedule(new TimerTask() {
				public void run() {
					proceed();
				}
			}, INTERVENTION_TIMEOUT);
		}
	}
}
