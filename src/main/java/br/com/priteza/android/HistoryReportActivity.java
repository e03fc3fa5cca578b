/*
 * Shows a single report fetched by the id passed in the intent extras under "reportId". onCreate
 * finds the views, sizes the image area and starts LoadReport. That task shows a progress dialog
 * and fetches the report through the data manager off the main thread. It then fills each label,
 * or hides it when its value is empty, and starts a DownloadTask for the first image. finish
 * cancels both tasks before leaving and sends a result code back only to HistoryIndexActivity.
 */
package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.priteza.android.bean.Report;
import br.com.priteza.android.util.DownloadTask;

public class HistoryReportActivity extends DefaultActivity {
	/**
	 * Running fetch task, started once in onCreate; finish and the dialog's cancel button stop it.
	 */
	private LoadReport load;
	/**
	 * Written by doInBackground on the worker thread and returned as the task's result; stays null
	 * when the fetch throws or is skipped.
	 */
	private Report report;
	private ProgressDialog progressDialog;
	/**
	 * Image download started in onPostExecute; stays null when the report has no usable first
	 * image.
	 */
	private DownloadTask download;
	private Bundle params;
	private ImageView img;
	/**
	 * Caption views; each is hidden together with its matching txt value view when that value is
	 * missing.
	 */
	private TextView windDirection;
	private TextView waveDirection;
	private TextView formation;
	private TextView waveSize;
	private TextView comment;
	private TextView wind;
	
	/**
	 * Value views filled from the report; spot name, date and user name have no caption and are
	 * hidden alone.
	 */
	private TextView txtSpotName;
	private TextView txtReportDate;
	private TextView txtUserName;
	private TextView txtFormation;
	private TextView txtWaveSize;
	private TextView txtWaveDirection;
	private TextView txtWind;
	private TextView txtWindDirection;
	private TextView txtComment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		// The layout id travels to the superclass inside the bundle, so it has to be put there
		// before the super call; the view lookups below come after it.
		savedInstanceState.putInt("contentView", R.layout.history_report);
        super.onCreate(savedInstanceState);
        
        params = this.getIntent().getExtras();
        
        this.windDirection = (TextView)this.findViewById(R.id.historyReport_windDirection);
        this.waveDirection = (TextView)this.findViewById(R.id.historyReport_waveDirection);
        this.formation = (TextView)this.findViewById(R.id.historyReport_formation);
        this.waveSize = (TextView)this.findViewById(R.id.historyReport_waveSize);
        this.comment = (TextView)this.findViewById(R.id.historyReport_comment);
        this.wind = (TextView)this.findViewById(R.id.historyReport_wind);
        
        this.txtSpotName  = (TextView)this.findViewById(R.id.historyReport_txtSpotName);
        this.txtReportDate = (TextView)this.findViewById(R.id.historyReport_txtReportDate);
        this.txtUserName = (TextView)this.findViewById(R.id.historyReport_txtUserName);
        this.txtFormation  = (TextView)this.findViewById(R.id.historyReport_txtFormation);
        this.txtWaveSize = (TextView)this.findViewById(R.id.historyReport_txtWaveSize);
        this.txtWaveDirection  = (TextView)this.findViewById(R.id.historyReport_txtWaveDirection);
        this.txtWind = (TextView)this.findViewById(R.id.historyReport_txtWind);
        this.txtWindDirection  = (TextView)this.findViewById(R.id.historyReport_txtWindDirection);
        this.txtComment = (TextView)this.findViewById(R.id.historyReport_txtComment);
        
        
        this.img = (ImageView)this.findViewById(R.id.historyReport_img);
        
        // The image area spans the full screen width with a 4:3 height, and integer division
        // rounds down: a 720-pixel-wide screen gives 720 x 540.
        RelativeLayout.LayoutParams layoutParams = 
    		new RelativeLayout.LayoutParams(
    			this.getWindowManager().getDefaultDisplay().getWidth(), 
    			this.getWindowManager().getDefaultDisplay().getWidth() * 480 / 640
    		);
        
        layoutParams.addRule(RelativeLayout.BELOW, R.id.historyReport_header);
        
        this.img.setLayoutParams(layoutParams);
        
        this.getBtnLogin().setVisibility(View.GONE);
        
        this.load = new LoadReport();
        // The report id from the extras goes to doInBackground as its only parameter.
        this.load.execute(params.getInt("reportId"));
	}
	
	@Override
	public void finish() {
		// The load task is cancelled before the screen goes away, so onCancelled runs instead of
		// onPostExecute and the views of a finished screen are not filled; cancel(true) also
		// interrupts the worker thread.
		if (this.load != null && !this.load.isCancelled()) {
			this.load.cancel(true);
			this.load = null;
		}
		
		// The image download is stopped the same way, if one was started.
		if (this.download != null && !this.download.isCancelled()) {
			this.download.cancel(true);
			this.download = null;
		}
		
		if (
			this.getCallingActivity() != null &&
			this.getCallingActivity().getShortClassName().equals(".HistoryIndexActivity")
		) {
			// The history result code is returned only when HistoryIndexActivity started this screen for a
			// result. Otherwise getCallingActivity() is null.
			this.setResult(WavesApp.resultHistoryIndexActivity);
			
		}
		
		super.finish();
	}
	
	/**
	 * Dismisses the dialog only when it exists and is showing; dismiss can throw once the activity
	 * window is gone, and that case is only logged.
	 */
	private void cancelProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception ex) {
				Log.w(
					"HistoryReportActivity.cancelProgressDialog()",
					"Activity finished first then progressDialog.dismiss()."
				);
			}
		}
	}
	
	/**
	 * Fetches the report for the id given to execute; onPostExecute then updates the views on the
	 * main thread, or onCancelled runs instead after any cancel.
	 */
	private class LoadReport extends AsyncTask<Integer, Void, Report> {

		@Override
		protected void onPreExecute() {
			// Without a connection the task cancels itself before doInBackground runs; the
			// isCancelled check there skips the fetch, and onCancelled replaces onPostExecute, so
			// no failure message follows the disabled-connection one.
			if (getApp().isConnected()) {
				progressDialog = new ProgressDialog(HistoryReportActivity.this);
	    		progressDialog.setTitle("Report");
	    		progressDialog.setMessage("Carregando report...");
	    		progressDialog.setButton(
	    			DialogInterface.BUTTON_POSITIVE, 
	    			"Cancelar", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog button cancels the load and closes the screen; finish
							// then sees the task already cancelled and leaves it alone.
							if (!load.isCancelled()) {
								load.cancel(true);
								finish();
							}
						}	
					}
	    		);
	    		progressDialog.show();
			} else {
				getApp().getMsgConnectionDisabled(HistoryReportActivity.this).show();
				this.cancel(true);
			}
		}

		@Override
		protected Report doInBackground(Integer... params) {
			// With no id, or when the fetch throws, report stays null and null is returned.
			if (params.length > 0) {
				try {
					if (!isCancelled()) {
						report = getDataManager().getUserReport(params[0]);
					}
				} catch (Exception ex) {
					Log.e("HistoryReportActivity.LoadReport.doInBackground()", String.valueOf(ex.getMessage()));
				}
			}
			
			if(report!=null)
				Log.i("REPORT",report.toString());
			return report;
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		@Override
		protected void onPostExecute(Report result) {
			cancelProgressDialog();
			
			// A null result means the fetch failed, and the connection-failure message is shown
			// instead of the fields.
			if (result != null) {
				boolean imgLoaded = false;
				if (
					result.getImages().size() > 0 &&
					result.getImages().get(0) != null &&
					!result.getImages().get(0).equals("")
				) {
					// The requested image is the screen width capped at 640, with a 4:3 height: an
					// 800-pixel screen asks for 640 x 480, a 480-pixel one for 480 x 360.
					int w = getWindowManager().getDefaultDisplay().getWidth();
	                
					if (w > 640) {
						w = 640;
					}
					
	                int h = w * 480 / 640;
	                
	                String img = result.getImages().get(0);
	                
	                if (img != null && !img.equals("")) {
	                	// Everything from the last underscore on is replaced by the wanted size,
	                	// so "abc_100x75.jpg" becomes "abc_640x480.jpg" on a wide screen.
	                	img = img.substring(0, img.lastIndexOf("_")) + "_" + w + "x" + h + ".jpg";
	                	
	                	// The image view is tagged with 1, the same number passed first to
	                	// DownloadTask.
	                	HistoryReportActivity.this.img.setTag(1);
	                	
	                	download = new DownloadTask(
	                		1,
	                		HistoryReportActivity.this.img,
	                		0,
	                		getApp()
	                	);
	                    
	                    download.execute(img);
	                    
	                    imgLoaded = true;
	                }
				}
				
				// With no usable first image the image area is hidden.
				if (!imgLoaded) {
					img.setVisibility(View.GONE);
				}
				
				// username
				if (
					getApp().getAccount() != null &&
					getApp().getAccount().getName() != null
				) {
					// The name shown belongs to the logged-in account, not to anything in the
					// report.
					txtUserName.setText(getApp().getAccount().getName());
				} else {
					txtUserName.setVisibility(View.GONE);
				}
				
				// spot
				if (
					result.getSpot() != null &&
					result.getSpot().getName() != null &&
					!result.getSpot().getName().equals("")
				) {
					txtSpotName.setText(result.getSpot().getName());
				} else {
					txtSpotName.setVisibility(View.GONE);
				}
				
				// date
				if (
					result.getDate() != null &&
					!result.getDate().equals("")
				) {
					txtReportDate.setText(result.getDate());
				} else {
					txtReportDate.setVisibility(View.GONE);
				}
				
				// waveFormation
				if (
					result.getWaveFormation() != null &&
					!result.getWaveFormation().equals("")
				) {
					txtFormation.setText(result.getWaveFormation());
				} else {
					formation.setVisibility(View.GONE);
					txtFormation.setVisibility(View.GONE);
				}
				
				// waveSize
				if (result.getWaveSizeValue() > 0) {
					txtWaveSize.setText(result.getWaveSizeValue() / 100.0f + " m");
				} else {
					waveSize.setVisibility(View.GONE);
					txtWaveSize.setVisibility(View.GONE);
				}
				
				// waveDirection
				if (
					result.getWaveDirection() != null &&
					!result.getWaveDirection().equals("")
				) {
					txtWaveDirection.setText(result.getWaveDirection());
				} else {
					waveDirection.setVisibility(View.GONE);
					txtWaveDirection.setVisibility(View.GONE);
				}
				
				// wind
				if (
					result.getWindIntensity() != null &&
					!result.getWindIntensity().equals("")
				) {
					txtWind.setText(result.getWindIntensity());
				} else {
					wind.setVisibility(View.GONE);
					txtWind.setVisibility(View.GONE);
				}
				
				// windDirection
				if (
					result.getWindDirection() != null &&
					!result.getWindDirection().equals("")
				) {
					txtWindDirection.setText(result.getWindDirection());
				} else {
					windDirection.setVisibility(View.GONE);
					txtWindDirection.setVisibility(View.GONE);
				}
				
				// comment
				if (
					result.getComment() != null &&
					!result.getComment().equals("")
				) {
					txtComment.setText(result.getComment());
				} else {
					comment.setVisibility(View.GONE);
					txtComment.setVisibility(View.GONE);
				}
			} else {
				getApp().getMsgConnectionFailure(HistoryReportActivity.this).show();
			}
		}
		
	}
}
