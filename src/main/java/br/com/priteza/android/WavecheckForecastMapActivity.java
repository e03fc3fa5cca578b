/*
 * Shows forecast map images in a WebView for the location passed in the "urlMap" extra. onCreate
 * wires nine buttons and starts MapLoad, which fetches a Map bean off the main thread; its
 * onPostExecute parses the start time into calendar, builds the directory and date strings and
 * loads the wave image. The wave, wind and period buttons change the map kind at the current time,
 * while the six shift buttons move calendar through update, which rebuilds the strings and
 * reloads. typeOfMap, directory, date and hourOfDay are shared state read by makeURL, and they
 * hold values only after MapLoad delivers a non-null Map.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import br.com.priteza.android.bean.Map;
import br.com.priteza.android.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WavecheckForecastMapActivity extends DefaultActivity implements View.OnClickListener {

	private WebView webView;
	private ProgressDialog progressDialog;
	private MapLoad load;

	/**
	 * Time of the map currently shown; update shifts it and re-reads its fields.
	 */
	private Calendar calendar;
	private int year;
	private int month;
	private int day;
	private int hourOfDay;
	private int minute;

	private String reference;
	/**
	 * Last map kind given to makeURL, so a time shift keeps showing the same kind.
	 */
	private String typeOfMap;
	/**
	 * Year and month as "yyyyMM", the folder part of the image URL; date is "yyyyMMdd". Both are
	 * rebuilt whenever the time changes.
	 */
	private String directory;
	private String date;

	private TextView txt;

	private Button btnWave;
	private Button btnWind;
	private Button btnPeriod;
	private Button btnMinus12h;
	private Button btnMinus6h;
	private Button btnMinus3h;
	private Button btnPlus3h;
	private Button btnPlus6h;
	private Button btnPlus12h;

	private Map map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id travels to DefaultActivity under the "contentView" key, so it must be in
		// the bundle before super.onCreate runs.
		if (savedInstanceState == null)
			savedInstanceState = new Bundle();
		savedInstanceState.putInt("contentView", R.layout.wavecheck_forecastmap);
		super.onCreate(savedInstanceState);

		// The only argument MapLoad receives; it names which map set to fetch.
		reference = getIntent().getExtras().getString("urlMap");

		calendar = new GregorianCalendar();

		webView = (WebView) findViewById(R.id.wavecheckForecastMap_webView);
		webView.setWebViewClient(new WebViewClient());

		btnWave = (Button) findViewById(R.id.wavecheckForecastMap_btnWave);
		btnWave.setOnClickListener(this);

		btnWind = (Button) findViewById(R.id.wavecheckForecastMap_btnWind);
		btnWind.setOnClickListener(this);

		btnPeriod = (Button) findViewById(R.id.wavecheckForecastMap_btnPeriod);
		btnPeriod.setOnClickListener(this);

		btnMinus12h = (Button) findViewById(R.id.wavecheckForecastMap_btnMinus12h);
		btnMinus12h.setOnClickListener(this);

		btnMinus6h = (Button) findViewById(R.id.wavecheckForecastMap_btnMinus6h);
		btnMinus6h.setOnClickListener(this);

		btnMinus3h = (Button) findViewById(R.id.wavecheckForecastMap_btnMinus3h);
		btnMinus3h.setOnClickListener(this);

		btnPlus3h = (Button) findViewById(R.id.wavecheckForecastMap_btnPlus3h);
		btnPlus3h.setOnClickListener(this);

		btnPlus6h = (Button) findViewById(R.id.wavecheckForecastMap_btnPlus6h);
		btnPlus6h.setOnClickListener(this);

		btnPlus12h = (Button) findViewById(R.id.wavecheckForecastMap_btnPlus12h);
		btnPlus12h.setOnClickListener(this);

		txt = (TextView) findViewById(R.id.wavecheckForecastMap_txt);

		load = new MapLoad();
		load.execute(reference);
	}

	@Override
	public void finish() {
		// Cancelling here means AsyncTask runs onCancelled rather than onPostExecute, so no views
		// are touched after the activity finishes.
		if (load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		super.finish();
	}

	public void onClick(View v) {
		String url;
		// Every button needs map, directory and date, which are set only after MapLoad has
		// delivered a non-null result; until then the buttons do nothing.
		if (map == null)
			return;
		switch (v.getId()) {
			case R.id.wavecheckForecastMap_btnWave:
				if (getApp().isConnected()) {
					// makeURL stores the kind passed in typeOfMap, so a later shift button keeps
					// this kind.
					url = makeURL(directory, map.getPrefix(), map.getWave(),
							date, hourOfDay);
					webView.loadDataWithBaseURL(url, makeHTML(url), "text/html",
							"UTF-8", null);
				} else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnWind:
				if (getApp().isConnected()) {
					url = makeURL(directory, map.getPrefix(), map.getWind(),
							date, hourOfDay);
					webView.loadDataWithBaseURL(url, makeHTML(url), "text/html",
							"UTF-8", null);
				} else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnPeriod:
				if (getApp().isConnected()) {
					url = makeURL(directory, map.getPrefix(), map.getPeriod(),
							date, hourOfDay);
					webView.loadDataWithBaseURL(url, makeHTML(url), "text/html",
							"UTF-8", null);
				} else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			// Shifts are in milliseconds: 43200000 is 12 h, 21600000 is 6 h and 10800000 is 3 h.
			case R.id.wavecheckForecastMap_btnMinus12h:
				if (getApp().isConnected())
					update("minus", 43200000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnMinus6h:
				if (getApp().isConnected())
					update("minus", 21600000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnMinus3h:
				if (getApp().isConnected())
					update("minus", 10800000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnPlus3h:
				if (getApp().isConnected())
					update("plus", 10800000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnPlus6h:
				if (getApp().isConnected())
					update("plus", 21600000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
			case R.id.wavecheckForecastMap_btnPlus12h:
				if (getApp().isConnected())
					update("plus", 43200000);
				else
					getApp().getMsgConnectionDisabled(this).show();
				break;
		}
	}

	/**
	 * Builds server + directory + "/" + where + "_" + kind + "_" + date + two-digit hour + ".gif".
	 * The hour is zero-padded, so time 6 gives "06" and time 18 gives "18". A null kind keeps the
	 * previously stored typeOfMap.
	 */
	private String makeURL(String directory, String where, String typeOfMap,
			String date, int time) {
		if (typeOfMap != null)
			this.typeOfMap = typeOfMap;
		String t;
		if (time < 10)
			t = "0" + time;
		else
			t = "" + time;
		return map.getServer() + directory + "/" + where + "_" + this.typeOfMap
				+ "_" + date + t + ".gif";
	}

	/**
	 * Wraps the image in a page whose width is 100% so it fits the screen; the alt text is the
	 * URL, so a failed load shows the address. Callers pass the same URL as the base URL.
	 */
	private String makeHTML(String url) {
		String s = ("\t\t<img width=\"100%\" src=\"" + url + "\" alt=\"" + url + "\">");
		return "<html>"
				+ "\t<head>"
				+ "\t\t<meta name=\"viewport\" content=\"width=device-width; height=device-height;\">"
				+ "\t\t<title>MAPS</title>" + "\t</head>"
				+ "\t<body style=\"margin:0; padding:0\">" + s + "\t</body></html>";
	}

	/**
	 * Moves calendar by value milliseconds and redraws. Any type other than "minus" or "plus" only
	 * redraws. Working in milliseconds lets the date roll correctly: 21:00 plus 6 h becomes 03:00
	 * on the next day, and date and directory follow.
	 */
	private void update(String type, long value) {
		if ("minus".equals(type))
			calendar.setTimeInMillis(calendar.getTimeInMillis() - value);
		else if ("plus".equals(type))
			calendar.setTimeInMillis(calendar.getTimeInMillis() + value);

		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added for the label and the URL.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

		date = "" + year;
		directory = "" + year;
		String mon;
		if (month < 10) {
			mon = "0" + month;
			directory += "0" + month;
			date += "0" + month;
		} else {
			mon = "" + month;
			directory += month;
			date += month;
		}
		String d;
		if (day < 10) {
			d = "0" + day;
			date += "0" + day;
		} else {
			d = "" + day;
			date += day;
		}
		String h;
		if (hourOfDay < 10)
			h = "0" + hourOfDay;
		else
			h = "" + hourOfDay;
		// The minute field is not re-read here; the shifts are whole hours, so it still matches
		// calendar.
		String m;
		if (minute < 10)
			m = "0" + minute;
		else
			m = "" + minute;
		txt.setText(Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))
				+ "   " + d + "/" + mon + "/" + year + "\t" + h + ":" + m);

		// Reuses the kind last stored by makeURL, which starts as the wave kind set in
		// onPostExecute.
		String url = makeURL(directory, map.getPrefix(), typeOfMap, date,
				hourOfDay);
		Log.i("url", "" + url);
		webView.loadDataWithBaseURL(url, makeHTML(url), "text/html", "UTF-8",
				null);
	}

	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// dismiss can throw once the activity window is gone, so the error is only logged.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("WavecheckForecastMapActivity.MapLoad.cancelProgressDialog()",
						"Activity finished first then progressDialog.dismiss().");
			}
		}
	}

	/**
	 * Fetches the Map for reference in the background. When offline, onPreExecute cancels before
	 * any work runs, and the cancel path closes the dialog through onCancelled.
	 */
	private class MapLoad extends AsyncTask<String, Void, Map> {
		@Override
		protected void onPreExecute() {
			if (getApp().isConnected()) {
				progressDialog = new ProgressDialog(
						WavecheckForecastMapActivity.this);
				progressDialog.setTitle("WaveCheck");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancels the task and closes the screen; finish then sees the
								// task is already cancelled and skips its own cancel.
								if (!load.isCancelled()) {
									load.cancel(true);
									finish();
								}
							}
						});
				progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(
						WavecheckForecastMapActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected Map doInBackground(String... params) {
			// Stays null when the task was cancelled or the fetch threw, and onPostExecute then
			// shows the connection failure message.
			Map result = null;
			try {
				if (!isCancelled())
					result = getDataManager().getMap(params[0]);
			} catch (Exception e) {
				Log.e("WavecheckForecastMapActivity.MapLoad.doInBackground()",
						String.valueOf(e.getMessage()));
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(Map result) {
			cancelProgressDialog();
			if (result != null) {
				map = result;
				// getStart() is read by fixed positions as "dd/MM/yyyy HH:mm": day 0-2, month 3-5,
				// year 6-10, hour 11-13, minute 14-16.
				year = Integer.parseInt(map.getStart().substring(6, 10));
				// Calendar.set takes a zero-based month, so one is subtracted here and added back
				// before building the strings.
				month = Integer.parseInt(map.getStart().substring(3, 5)) - 1;
				day = Integer.parseInt(map.getStart().substring(0, 2));
				hourOfDay = Integer.parseInt(map.getStart().substring(11, 13));
				minute = Integer.parseInt(map.getStart().substring(14, 16));
				calendar.set(year, month, day, hourOfDay, minute);
				date = "" + year;
				directory = "" + year;
				month++;
				String mon;
				if (month < 10) {
					mon = "0" + month;
					directory += "0" + month;
					date += "0" + month;
				} else {
					mon = "" + month;
					directory += month;
					date += month;
				}
				String d;
				if (day < 10) {
					d = "0" + day;
					date += "0" + day;
				} else {
					d = "" + day;
					date += day;
				}
				String h;
				if (hourOfDay < 10)
					h = "0" + hourOfDay;
				else
					h = "" + hourOfDay;
				String m;
				if (minute < 10)
					m = "0" + minute;
				else
					m = "" + minute;
				txt.setText(Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK))
						+ "   " + d + "/" + mon + "/" + year + "\t" + h + ":" + m);

				// The first image is always the wave kind, which also sets typeOfMap for later
				// shifts.
				String url = makeURL(directory, map.getPrefix(), map.getWave(),
						date, hourOfDay);
				Log.i("url", "" + url);
				webView.loadDataWithBaseURL(url, makeHTML(url),
						"text/html", "UTF-8", null);
			} else
				getApp().getMsgConnectionFailure(WavecheckForecastMapActivity.this)
						.show();
		}
	}
}
