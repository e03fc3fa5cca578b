/*
 * Loads forecast data on a background task for the id passed in the intent extra "id". When the
 * data arrives, it fills the frame layout with a chart, a draggable vertical red line and a
 * date-time label. Touching anywhere over the line view moves it to the touch x. update then maps
 * that x to a time between the first and last samples and shows the matching sample's wave and
 * wind values. The fields width, height and forecastData are set by the task and read by Graphic
 * and update, so those views are built only after onPostExecute has stored them.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.priteza.android.bean.ForecastData;
import br.com.priteza.android.util.ChartDrawer;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WavecheckForecastActivity extends Activity {
	/**
	 * Read in onPostExecute, after loading, so the frame has been laid out; until then it stays 0.
	 */
	private int width;											//width of FrameLayout wavecheckForecastFrameLayout
	private int height;											//height of FrameLayout wavecheckForecastFrameLayout
	/**
	 * Reused on every update, which only resets its time in milliseconds.
	 */
	private Calendar calendar;									//calendar, used to show date time every moment the red line is moved
	private WavesApp app;                                       //waves application
	private LoadForecast load;		                    		//task - load forecast 
	private DataAccessManager dataManager;
	/**
	 * Assigned from the background thread in doInBackground and read later on the UI thread by the
	 * chart and update.
	 */
	private ForecastData forecastData;							//object that hold the forecast data
	
	private FrameLayout wavecheckForecastFrameLayout;			//frame layout to draw forecast long
	private TextView wavecheckForecastTxtWvh;					//text box on the top - wave high
	private TextView wavecheckForecastTxtWvp;					//text box on the top - wave period
	private TextView wavecheckForecastTxtWvd;					//text box on the top - wave direction
	private TextView wavecheckForecastTxtWns;					//text box on the top - wind speed
	private TextView wavecheckForecastTxtWnd;					//text box on the top - wind direction
	private TextView wavecheckForecastTxtDateTime;				//text box on the bottom - date time
	private ProgressDialog progressDialog;
	
	/*
	 * -------------------------------------------------------------------------------------------
	 * CLASS ACTIVITY
	 * -------------------------------------------------------------------------------------------
	 */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wavecheck_forecast);
		this.app = (WavesApp)getApplication();
		this.dataManager = app.getDataManager();
        
		//get calendar
		calendar = new GregorianCalendar();
		
		//initial controls
		wavecheckForecastFrameLayout = (FrameLayout) findViewById(R.id.wavecheckForecastFrameLayout);
		wavecheckForecastTxtWvh = (TextView) findViewById(R.id.wavecheckForecastTxtWvh);
		wavecheckForecastTxtWvp = (TextView) findViewById(R.id.wavecheckForecastTxtWvp);
		wavecheckForecastTxtWvd = (TextView) findViewById(R.id.wavecheckForecastTxtWvd);
		wavecheckForecastTxtWns = (TextView) findViewById(R.id.wavecheckForecastTxtWns);
		wavecheckForecastTxtWnd = (TextView) findViewById(R.id.wavecheckForecastTxtWnd);
		// Built in code rather than taken from the layout, and added to the frame last so it draws
		// above the chart and the line.
		wavecheckForecastTxtDateTime = new TextView(this);
		wavecheckForecastTxtDateTime.setTextColor(Color.BLACK);
		wavecheckForecastTxtDateTime.setGravity(Gravity.BOTTOM);
		
		//start load forecast data
		load = new LoadForecast();
		// The intent must carry extras with the "id" string, otherwise getExtras() returns null
		// here.
		load.execute(getIntent().getExtras().getString("id"));
	}
	
	@Override
	public void finish() {
		if (load != null && !load.isCancelled()) {
			load.cancel(true);
			load = null;
		}
		super.finish();
	}
	
	/*
	 * -----------------------------------------------------------------------------------------
	 * PRIVATE METHODS
	 * -----------------------------------------------------------------------------------------
	 */		
	private String getDir(float wvd) {
		// Splits degrees into eight 45-degree sectors centred on the compass points. For example,
		// 100 passes none of the tests down to 67.5 and gives "L", while both 10 and 350 give "N".
		// A value exactly on a boundary falls into the lower sector, so 67.5 gives "NE".
		return (wvd > 337.5 ? "N" : (wvd > 292.5 ? "NO" : (wvd > 247.5 ? "O" : (wvd > 202.5 ? "SO" : (wvd > 157.5 ? "S" : (wvd > 112.5 ? "SE" : (wvd > 67.5 ? "L" : (wvd > 22.5 ? "NE" : "N"))))))));
	}
	
	private void update(float x) {
		// m is the time covered by one pixel: the span from the first to the last sample divided
		// by the frame width. For example, 518,400,000 ms (six days) over 720 px gives 720,000 ms
		// per pixel.
		double m = (forecastData.getForecast().getData().get(forecastData.getForecast().getData().size()-1).getTime() - forecastData.getForecast().getData().get(0).getTime()) / width;
		//calculate the date time
		calendar.setTimeInMillis((long) (forecastData.getForecast().getData().get(0).getTime() + (x*m)));
		wavecheckForecastTxtDateTime.setText(Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) + " (" + calendar.get(Calendar.DAY_OF_MONTH) + ") - " + calendar.get(Calendar.HOUR_OF_DAY) + " horas");
		wavecheckForecastTxtDateTime.setPadding(5, 0, 0, 5);
		wavecheckForecastTxtDateTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		//calculate index
		int index = (int) Math.floor((x*m)/(forecastData.getForecast().getData().get(1).getTime() - forecastData.getForecast().getData().get(0).getTime()));
		//keep the index inside the data range when the line is dragged past the edges
		index = Math.max(0, Math.min(index, forecastData.getForecast().getData().size() - 1));
		//update txt view's
		wavecheckForecastTxtWvh.setText((forecastData.getForecast().getData().get(index).getWvh() / 100f) + " m");
		wavecheckForecastTxtWvp.setText(forecastData.getForecast().getData().get(index).getWvp() + " s");
		wavecheckForecastTxtWvd.setText(getDir(forecastData.getForecast().getData().get(index).getWvd()));
		// Speed is multiplied by 3.6 (m/s to km/h) and floored, so 5.5 becomes 19.8 and shows as
		// 19 km/h.
		wavecheckForecastTxtWns.setText((int) Math.floor((3.6 * forecastData.getForecast().getData().get(index).getWns())) + " km/h");
		wavecheckForecastTxtWnd.setText(getDir(forecastData.getForecast().getData().get(index).getWnd()));
	}
	
	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("WavecheckForecastActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
	
	private class Graphic extends View {
		/**
		 * The drawer captures width, height and forecastData when Graphic is constructed, so it
		 * must be created after onPostExecute sets them.
		 */
		private ChartDrawer drawer = new ChartDrawer(width, height, forecastData);
		
		public Graphic(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// save/restore keeps any transform or clip the drawer applies from affecting later
			// drawing on this canvas.
			canvas.save();
			drawer.draw(canvas);
			canvas.restore();
		}
	}
	
	/*
	 *-----------------------------------------------------------------------------
	 * RED LINE
	 *-----------------------------------------------------------------------------
	 */
	private class RedLine extends View {
		private Paint paint = new Paint();
		/**
		 * Only the x coordinates change on touch; the y ends stay at the values given to the
		 * constructor.
		 */
		private float startX;
		private float startY;
		private float stopX;
		private float stopY;
		
		public RedLine(Context context, float startX, float startY, float stopX, float stopY) {
			super(context);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);
			
			this.startX = startX;
			this.startY = startY;
			this.stopX = stopX;
			this.stopY = stopY;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			canvas.save();
			paint.setColor(Color.RED);
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			canvas.restore();
		}
		
		/**
		 * Added to a FrameLayout without layout params, this view fills the frame, so a touch
		 * anywhere over it moves the line. Returning true claims the gesture so move events keep
		 * arriving.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			startX = event.getX();
			stopX = event.getX();
			//update red line position and invalidate
			update(startX);
			invalidate();
			return true;
		}
	}
	
	/*
	 * -----------------------------------------------------------------------------------------
	 * LOAD FORECAST ASYNC TASK
	 * -----------------------------------------------------------------------------------------
	 * 
	 * Class that represent asynchron task used to load the forecast data
	 */		
	private class LoadForecast extends AsyncTask<String, Void, ForecastData> {
		
		@Override
		protected void onPreExecute() {
			// Offline, no dialog is shown and the task cancels itself, so onCancelled runs instead
			// of onPostExecute.
			if (app.isConnected()) {				
				progressDialog = new ProgressDialog(WavecheckForecastActivity.this);
				progressDialog.setTitle("WaveCheck");
				progressDialog.setMessage("Carregando dados...");
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!load.isCancelled()) {
							load.cancel(true);
							finish();
						}				
					}
				});
				progressDialog.show();
			} else {
				app.getMsgConnectionDisabled(WavecheckForecastActivity.this).show();
				cancel(true);
			}			
		}		
		
		@Override
		protected ForecastData doInBackground(String... params) {
			try {
				if (!isCancelled()) {
					// If the call throws, forecastData keeps its earlier value, null on the first
					// load, and the null return leads onPostExecute to show the failure message.
					forecastData = dataManager.getForecastData(params[0]);
				}
			} catch (Exception e) {
				Log.e("WavecheckForecastActivity.WavecheckForecastLoad.doInBackground()", String.valueOf(e.getMessage()));
			}
			return forecastData;
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(ForecastData result) {
			cancelProgressDialog();
			if (result != null) {
				// The sizes are read here because the chart drawer and update need the frame's
				// real pixel size.
				width = wavecheckForecastFrameLayout.getWidth();
				height = wavecheckForecastFrameLayout.getHeight();
				Graphic graphic = new Graphic(WavecheckForecastActivity.this);
				graphic.setDrawingCacheEnabled(true);
				//initiate frame layout
				wavecheckForecastFrameLayout.addView(graphic);
				// The line starts in the middle of the frame and spans its full height, and
				// update(width/2) fills the text views for that starting position.
				wavecheckForecastFrameLayout.addView(new RedLine(WavecheckForecastActivity.this, width/2, 0, width/2, height));
				wavecheckForecastFrameLayout.addView(wavecheckForecastTxtDateTime);	
				//update
				update(width/2);
			} else {
				app.getMsgConnectionFailure(WavecheckForecastActivity.this).show();
			}
		}
	}
}
