/*
 * Loads one tide record by id on a background task, then draws it as a tide chart across the width
 * of a frame layout, with a red vertical cursor that reads out the time and level under the
 * finger. LoadTide fetches the record into the shared tide field and, on success, adds a Graphic
 * view and a RedLine view. The Graphic constructor fills firstTide, lastTide and dt, which
 * getLevel, every draw step and the cursor's touch handler rely on. One shared Calendar is reused
 * by drawing and by the cursor text, and levels between known points are eased with a half cosine.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.priteza.android.bean.Tide;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WavecheckTideActivity extends Activity {
	private WavesApp app;
	private LoadTide loadTide;
	private Tide tide;
	private Calendar calendar;
	private ProgressDialog progressDialog;
	private FrameLayout wavecheckTideFrameLayout;
	private TextView wavecheckTideTxtName;
	private TextView wavecheckTideTxtDate;
	private Tide firstTide;
	private Tide lastTide;

	/**
	 * Milliseconds of tide time per horizontal pixel, set by the Graphic constructor; it comes
	 * from long division, so any remainder is dropped, e.g. a 86,400,000 ms span over 480 px gives
	 * 180,000.
	 */
	private float dt;
	/**
	 * Frame layout size captured in onPostExecute, after layout, and used as the chart's drawing
	 * area.
	 */
	private int height;
	private int width;
	private DataAccessManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wavecheck_tide);

		app = (WavesApp) getApplication();
		dataManager = app.getDataManager();
		calendar = new GregorianCalendar();

		Bundle extras = getIntent().getExtras();
		// Bundle.getInt gives 0 when the key is absent.
		int tideId = extras.getInt("tideId");

		wavecheckTideFrameLayout = (FrameLayout) findViewById(R.id.wavecheckTideFrameLayout);
		wavecheckTideTxtName = (TextView) findViewById(R.id.wavecheckTideTxtName);
		wavecheckTideTxtName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		wavecheckTideTxtDate = (TextView) findViewById(R.id.wavecheckTideTxtDate);
		wavecheckTideTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		loadTide = new LoadTide();
		loadTide.execute(tideId);
	}

	@Override
	public void finish() {
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the dialog is
		// dismissed and no views are added to a finishing activity.
		if (loadTide != null && !loadTide.isCancelled()) {
			loadTide.cancel(true);
			loadTide = null;
		}
		super.finish();
	}

	/**
	 * Pads to two digits, e.g. 7 becomes "07"; minuteToString does the same.
	 */
	private String hourToString(int h) {
		return h < 10 ? "0" + h : String.valueOf(h);
	}

	private String minuteToString(int m) {
		return m < 10 ? "0" + m : String.valueOf(m);
	}

	/**
	 * Returns 0 for any time outside the first-to-last range; dates must be ascending for the
	 * search below.
	 */
	private float getLevel(long t) {
		float level = 0;
		if ((t >= firstTide.getDate()) && (t <= lastTide.getDate())) {
			if (t == firstTide.getDate()) {
				level = firstTide.getLevel();
			} else if (t == lastTide.getDate()) {
				level = lastTide.getLevel();
			} else {
				// Finds the first point later than t; since t is below the last date, p stays
				// within the list.
				int p = 1;
				while (p < tide.getTides().size() && tide.getTides().get(p).getDate() <= t) {
					p++;
				}
				float tf = (1f * (t - tide.getTides().get(p - 1).getDate()) / (tide.getTides().get(p).getDate() - tide.getTides().get(p - 1).getDate()));
				// Goes from 0 at tf=0 to 1 at tf=1 with a flat slope at both ends, so the curve
				// levels off at each high and low; e.g. from 0.2 m to 1.4 m, tf=0.25 gives
				// vf≈0.146 and 0.376 m, tf=0.5 gives 0.8 m.
				float vf = (float) ((Math.cos(tf * Math.PI + Math.PI) + 1) / 2);
				level = tide.getTides().get(p - 1).getLevel() + ((tide.getTides().get(p).getLevel() - tide.getTides().get(p - 1).getLevel()) * vf);
			}
		}
		return level;
	}

	private void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// A failing dismiss is logged as a warning and swallowed.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("WavecheckTideActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}

	private class LoadTide extends AsyncTask<Integer, Void, Tide> {
		@Override
		protected void onPreExecute() {
			// Without a connection the task cancels itself, so onCancelled runs; the isCancelled
			// check in doInBackground skips the fetch if it is still called.
			if (app.isConnected()) {
				progressDialog = new ProgressDialog(WavecheckTideActivity.this);
				progressDialog.setTitle("WaveCheck");
				progressDialog.setMessage("Carregando dados...");
				// The Cancel button stops the load and closes the activity.
				progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!loadTide.isCancelled()) {
							loadTide.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				app.getMsgConnectionDisabled(WavecheckTideActivity.this).show();
				cancel(true);
			}
		}

		@Override
		protected Tide doInBackground(Integer... params) {
			try {
				if (!this.isCancelled()) {
					// Written to the outer field so Graphic can read it; after an exception the
					// field's current value is returned, null on a first load, which leads
					// onPostExecute to the failure message.
					tide = dataManager.getTide(params[0]);
				}
			} catch (Exception e) {
				Log.e("WavecheckTideActivity.WaveCheckTideLoadTide.doInBackground()", String.valueOf(e.getMessage()));
			}
			return tide;
		}

		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(Tide tide) {
			cancelProgressDialog();
			if (tide != null) {
				height = wavecheckTideFrameLayout.getHeight();
				width = wavecheckTideFrameLayout.getWidth();

				// Must be built before RedLine is touched, since its constructor sets firstTide,
				// lastTide and dt.
				Graphic graphic = new Graphic(WavecheckTideActivity.this);
				graphic.setDrawingCacheEnabled(true);
				wavecheckTideFrameLayout.addView(graphic);
				// The cursor starts at the horizontal centre and spans the full height.
				wavecheckTideFrameLayout.addView(new RedLine(WavecheckTideActivity.this, width / 2, 0, width / 2, height));

				wavecheckTideTxtName.setText(tide.getName());

				// The header starts at the first known point's time and level.
				calendar.setTimeInMillis(tide.getTides().get(0).getDate());
				wavecheckTideTxtDate.setText(Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) + " (" + calendar.get(Calendar.DAY_OF_MONTH) + ") " + hourToString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + minuteToString(calendar.get(Calendar.MINUTE)) + " - " + tide.getTides().get(0).getLevel() + " m");
			} else {
				app.getMsgConnectionFailure(WavecheckTideActivity.this).show();
			}
		}
	}

	private class RedLine extends View {
		private Paint paint = new Paint();
		private float startX, startY, stopX, stopY;

		public RedLine(Context context, float startX, float startY, float stopX, float stopY) {
			super(context);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(3);
			this.startX = startX;
			this.startY = startY;
			this.stopX = stopX;
			this.stopY = stopY;
		}

		protected void onDraw(Canvas canvas) {
			canvas.save();
			paint.setColor(Color.RED);
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			canvas.restore();
		}

		public boolean onTouchEvent(MotionEvent event) {
			startX = event.getX();
			stopX = event.getX();
			// Maps the finger's x back to a time, e.g. x=240 with dt=180,000 is 12 hours after the
			// first point.
			calendar.setTimeInMillis((long) (firstTide.getDate() + startX * dt));
			// Rounds to one decimal: 0.376 becomes 4.26, floored to 4, shown as 0.4.
			float l = (float) (getLevel(calendar.getTimeInMillis()) * 10 + 0.5);
			wavecheckTideTxtDate.setText(Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) + " (" + calendar.get(Calendar.DAY_OF_MONTH) + ") " + hourToString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + minuteToString(calendar.get(Calendar.MINUTE)) + " - " + (Math.floor(l) / 10) + " m");
			invalidate();
			return true;
		}
	}

	private class Graphic extends View {
		private Paint paint = new Paint();
		private int maxGraphicValue;
		private double minGraphicValue;
		/**
		 * A tenth of the height read when the view is built, so height must already be set; it
		 * sizes the day labels.
		 */
		private int week_height = height / 10;

		public Graphic(Context context) {
			super(context);

			firstTide = tide.getTides().get(0);
			lastTide = tide.getTides().get(WavecheckTideActivity.this.tide.getTides().size() - 1);
			dt = (lastTide.getDate() - firstTide.getDate()) / width;

			// Fixed vertical scale from -0.5 m at the bottom to 2 m at the top.
			maxGraphicValue = 2;
			minGraphicValue = -0.5d;
		}

		/**
		 * Later steps paint over earlier ones, so the filled curve covers the grid and the point
		 * markers are drawn last.
		 */
		protected void onDraw(Canvas canvas) {
			canvas.save();
			drawBackGround(canvas);
			drawNight(canvas);
			drawLines(canvas);
			drawText(canvas);
			drawGraphic(canvas);
			drawLevel(canvas);
			canvas.restore();
		}

		private void drawBackGround(Canvas canvas) {
			paint.setColor(Color.rgb(224, 239, 252));
			canvas.drawRect(0, 0, width, height, paint);
		}

		private void drawNight(Canvas canvas) {
			paint.setColor(Color.rgb(210, 232, 251));
			// Reads "HH:mm" from fixed positions into fractional hours, e.g. "05:45" becomes 5.75.
			float sunrise = Integer.parseInt(tide.getSunRise().substring(0, 2), 10) + ((float) Integer.parseInt(tide.getSunRise().substring(3, 5), 10) / 60);
			float sunset = Integer.parseInt(tide.getSunSet().substring(0, 2), 10) + ((float) Integer.parseInt(tide.getSunSet().substring(3, 5), 10) / 60);

			// Shades each pixel column whose time lies before sunrise or after sunset, using the
			// same two times for every day shown.
			for (int i = 0; i < width; i++) {
				long px = (long) (firstTide.getDate() + i * dt);
				calendar.setTimeInMillis(px);
				float h = calendar.get(Calendar.HOUR_OF_DAY) + ((float) calendar.get(Calendar.MINUTE)) / 60;

				if ((h < sunrise) || (h > sunset)) {
					canvas.drawLine((float) (i + 0.5), 0, (float) (i + 0.5), height, paint);
				}
			}
		}

		private void drawLines(Canvas canvas) {
			paint.setColor(Color.rgb(95, 172, 241));
			canvas.drawLine(0, 0, width, 0, paint);
			// Lines every 0.25 measured on a 0 to maxGraphicValue scale: with height 400, i=0.5
			// lands at y=299.5.
			for (double i = 0; i < maxGraphicValue; i += 0.25) {
				canvas.drawLine(0, (float) (height - ((i * height) / maxGraphicValue + 0.5)), width, (float) (height - ((i * height) / maxGraphicValue + 0.5)), paint);
			}
		}

		private void drawText(Canvas canvas) {
			calendar.setTimeInMillis(firstTide.getDate());
			// Rounds down to the last midnight or noon, e.g. 15:40 becomes 12:00 and 09:10 becomes
			// 00:00.
			calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - (calendar.get(Calendar.HOUR_OF_DAY) % 12));
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			while (calendar.getTimeInMillis() < lastTide.getDate()) {
				float i = (calendar.getTimeInMillis() - firstTide.getDate()) / dt;

				float hi = 0;
				int fontsize = (int) (week_height / 1.8);

				// At noon the day label is centred on the line and the line starts below the label
				// band, at height/8.
				if (calendar.get(Calendar.HOUR_OF_DAY) == 12) {
					paint.setColor(Color.rgb(95, 172, 236));
					paint.setTextSize(fontsize);
					hi = ((float) (0.25 * height) / maxGraphicValue);
					String str = Util.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)) + " (" + calendar.get(Calendar.DAY_OF_MONTH) + ")";
					canvas.drawText(str, (int) (i - (paint.measureText(str) / 2)), (fontsize / 2) + (week_height / 2) - 1, paint);
				}

				paint.setColor(Color.rgb(95, 172, 241));
				canvas.drawLine(i, hi, i, height, paint);

				// Steps to the next midnight or noon.
				calendar.add(Calendar.HOUR_OF_DAY, 12);
			}
		}

		private void drawGraphic(Canvas canvas) {
			paint.setColor(Color.rgb(0, 191, 255));
			for (int i = 0; i < width; i++) {
				long t = (long) (firstTide.getDate() + i * dt);
				float l = getLevel(t);
				// Maps level to y on the -0.5 to 2 scale: 0.75 m with height 400 gives
				// 400-200=200; the column is filled from there to the bottom.
				float v = (float) (height - (((l - minGraphicValue) * height) / (maxGraphicValue - minGraphicValue)));
				canvas.drawLine(i, v, i, height, paint);
			}
		}

		private void drawLevel(Canvas canvas) {
			paint.setColor(Color.rgb(0, 95, 163));
			for (int i = 0; i < tide.getTides().size(); i++) {
				// A cross marks each known point, snapped to a pixel centre by flooring and adding
				// 0.5.
				float xp = (float) (Math.floor((tide.getTides().get(i).getDate() - firstTide.getDate()) / dt) + 0.5f);
				float yp = (float) (Math.floor(height - (((tide.getTides().get(i).getLevel() - minGraphicValue) * height) / (maxGraphicValue - minGraphicValue))) + 0.5f);

				canvas.drawLine(xp - 5, yp, xp + 5, yp, paint);
				canvas.drawLine(xp, yp - 5, xp, yp + 5, paint);

				String s1 = tide.getTides().get(i).getLevel() + " m";

				calendar.setTimeInMillis(tide.getTides().get(i).getDate());
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				String s2 = hourToString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + minuteToString(calendar.get(Calendar.MINUTE));

				// ultima maré
				if (i == tide.getTides().size() - 1) {
					// For the last point, a previous point lower than the one before means the
					// last is a high, so its labels go above and 50 px to the left; otherwise
					// below; this needs at least three points.
					if (tide.getTides().get(i - 1).getLevel() < tide.getTides().get(i - 2).getLevel()) {
						canvas.drawText(s1, xp - 50, yp - 3, paint);
						canvas.drawText(s2, xp - 50, yp - 25, paint);
					} else {
						canvas.drawText(s1, xp + 3, yp + 27, paint);
						canvas.drawText(s2, xp + 3, yp + 5, paint);
					}
				} else {
					// A point higher than the next is a high and gets its level and time above the
					// cross; a low gets them below.
					if (tide.getTides().get(i).getLevel() > tide.getTides().get(i + 1).getLevel()) {
						canvas.drawText(s1, xp + 3, yp - 3, paint);
						canvas.drawText(s2, xp + 3, yp - 25, paint);
					} else {
						canvas.drawText(s1, xp + 3, yp + 27, paint);
						canvas.drawText(s2, xp + 3, yp + 5, paint);
					}
				}
			}
		}
	}
}
