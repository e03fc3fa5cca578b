/*
 * Collects a surf report for one spot and submits it in the background through AddNewReport. The
 * report holds a wave size from the seek bar, a formation and a wind intensity from two sets of
 * radio buttons, wave and wind directions from the spinners, free text and an optional photo.
 * onCreate reads the spot name and id from the launching intent and makes this activity the
 * listener of every input. onClick starts a submission only after fieldsValidated passes; success
 * opens HistoryReportActivity, while a failure while connected opens LoginActivity, and its result
 * code re-runs the submission. The photo's file path survives recreation through the saved
 * instance state, and finish cancels pending tasks and deletes that file.
 */
package br.com.priteza.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.priteza.android.util.BitmapScaler;
import br.com.priteza.android.util.DownloadTask;
import br.com.priteza.android.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MakewavecheckSpotActivity extends DefaultActivity implements View.OnClickListener,
																		  SeekBar.OnSeekBarChangeListener,
																		  CompoundButton.OnCheckedChangeListener {
	/**
	 * Camera output file for the current photo; replaced on each retake and deleted in finish.
	 */
	private File file;
	private Bitmap photo;
	private Intent intent;
	private String spotName;
	/**
	 * reportId is set by makeWaveCheck on the background thread; a value above 0 means the report
	 * was created and is passed to the history screen.
	 */
	private int spotId, reportId;
	private TextView txtTop, txtDate;
	private EditText editText;
	private Calendar calendar;
	private Button btnConfirm;
	private SeekBar seekBar;
	private ImageView imgCam;
	private AddNewReport add;
	/**
	 * Codes sent to the server; both start as "NONE" until a radio button sets them.
	 */
	private String formation, windIntensity;
	/**
	 * Raw seek bar progress, 0 to 225; it is rounded down to a multiple of 25 only when submitted.
	 */
	private int waveSize;
	private CheckBox checkBoxFacebook, checkBoxWaves;
	private DownloadTask download;
	private RadioButton rbBad, rbRegular, rbGood, rbNone, rbWeak, rbStrong;
	private AlertDialog.Builder dialogBuilder;
	private Spinner spinnerWave, spinnerWind;
	private ProgressDialog progressDialog;
	
	/**
	 * capturedPhoto tags the camera request; finishThisIntent tags the history screen, whose
	 * return reaches the final else in onActivityResult and closes this activity.
	 */
	private static final int capturedPhoto = 100, finishThisIntent = 200;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		// The layout id must be in the bundle before super.onCreate, because that bundle is what
		// the superclass receives.
		savedInstanceState.putInt("contentView", R.layout.makewavecheck_spot);
		super.onCreate(savedInstanceState);
		
		// The launching intent must carry extras with "name" and "id".
		spotName = getIntent().getExtras().getString("name");
		spotId = getIntent().getExtras().getInt("id");
         
        calendar = new GregorianCalendar();
        formation = "NONE";
        windIntensity = "NONE";
       
        // One adapter serves both spinners; position 0 counts as no direction in fieldsValidated.
        ArrayAdapter<String>adapter = new ArrayAdapter<String>(this, 
        		                                               R.layout.item_directions, 
        		                                               R.id.itemDirections_txtDirection, getApp().getDirections());
        
        // Built once and shown again on every failed validation in onClick.
        dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle("Atenção");
    	dialogBuilder.setMessage("Preencha os campos obrigatórios.");
    	dialogBuilder.create();
		
		txtTop = (TextView)findViewById(R.id.makewavecheckSpot_txtTop);
		txtTop.setText(spotName);
		txtDate = (TextView)findViewById(R.id.makewavecheckSpot_txtDate);
		txtDate.setText(Util.getDate(calendar) + "   " + Util.getTime(calendar));
		spinnerWave = (Spinner)findViewById(R.id.makewavecheckSpot_spinnerWave);
		spinnerWave.setAdapter(adapter);
		spinnerWind = (Spinner)findViewById(R.id.makewavecheckSpot_spinnerWind);
		spinnerWind.setAdapter(adapter);
		rbBad = (RadioButton)findViewById(R.id.makewavecheckSpot_rbBad);
		rbBad.setOnClickListener(this);
		rbGood = (RadioButton)findViewById(R.id.makewavecheckSpot_rbGood);
		rbGood.setOnClickListener(this);
		rbNone = (RadioButton)findViewById(R.id.makewavecheckSpot_rbNone);
		rbNone.setOnClickListener(this);
		rbRegular = (RadioButton)findViewById(R.id.makewavecheckSpot_rbRegular);
		rbRegular.setOnClickListener(this);
		rbStrong = (RadioButton)findViewById(R.id.makewavecheckSpot_rbStrong);
		rbStrong.setOnClickListener(this);
		rbWeak = (RadioButton)findViewById(R.id.makewavecheckSpot_rbWeak);
		rbWeak.setOnClickListener(this);
		seekBar = (SeekBar)findViewById(R.id.makewavecheckSpot_seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		// With max 225 and rounding to steps of 25, the value sent ranges over 0, 25, … 225.
		seekBar.setMax(225);
		editText = (EditText)findViewById(R.id.makewavecheckSpot_editText);
		btnConfirm = (Button)findViewById(R.id.makewavecheckSpot_btnConfirm);
		btnConfirm.setOnClickListener(this);
		imgCam = (ImageView)findViewById(R.id.makewavecheckSpot_imgCam);
		imgCam.setOnClickListener(this);
		imgCam.setMaxHeight(100);
		imgCam.setMaxWidth(100);
		checkBoxFacebook = (CheckBox)findViewById(R.id.makewavecheckSpot_checkBoxFacebook);
		checkBoxFacebook.setOnCheckedChangeListener(this);
		checkBoxWaves = (CheckBox)findViewById(R.id.makewavecheckSpot_checkBoxWaves);
		checkBoxWaves.setOnCheckedChangeListener(this);
		
		getBtnLogin().setVisibility(View.GONE);
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();
        
    	/* verifica se o GPS está ativo */
        if(!getApp().startGPS()){
           AlertDialog.Builder builder = new AlertDialog.Builder(this);
           DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
           @Override
			      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
      			    dialog.cancel();
      			    finish();
      		    }
            // Returning true consumes every key while the dialog is open, not only Back.
            return true;
          }};
          builder.setOnKeyListener(keyListener);
          builder.setTitle("GPS não está ativo")
		         .setMessage("É necessário ativar o GPS. Deseja ativar?")
	           .setCancelable(true)
			       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
             @Override
		       public void onClick(DialogInterface dialog, int id) {
			             startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		            }
		           })
		         .setNegativeButton("Não", new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			             finish();
		            }
	           });
           AlertDialog alert = builder.create();
           alert.show();
        }
    }
	
	@Override
	public void finish(){
		// Every path that closes this screen, including dialog buttons and the final branch of
		// onActivityResult, passes through here, so the task is cancelled and the photo file
		// removed each time.
		if(add != null && !add.isCancelled()) {
			add.cancel(true);
			add = null;
		}
		
		if(file != null && file.exists()) {
			file.delete();
			file = null;
		}
		
		if(download != null && !download.isCancelled()) {
			download.cancel(true);
			download = null;
		}
		
		super.finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updated for user and programmatic changes alike, so waveSize always mirrors the bar.
		waveSize = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		    case R.id.makewavecheckSpot_imgCam:
			       // A retake discards the previous bitmap and file before a new file, named by
			       // the current time in milliseconds, is made.
			       photo = null;
			       if(file != null) {
				          if(file.exists()) {
					            file.delete();
				           }
				          file = null;
			         }
			       file = new File(getApp().getWavesPath(), System.currentTimeMillis() + ".jpg");
			       intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			       // The camera app writes the full image into this file, and onActivityResult
			       // reads it back from there.
			       intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			       startActivityForResult(intent, MakewavecheckSpotActivity.capturedPhoto);
			       break;
		    case R.id.makewavecheckSpot_rbBad:
			       // Each radio handler acts only when its button is now checked, clearing the
			       // other two of its set so one code is kept.
			       if(rbBad.isChecked()) {
				          formation = "RUIM";
				          rbRegular.setChecked(false);
				          rbGood.setChecked(false);
			      }
			      break;
			  case R.id.makewavecheckSpot_rbRegular:
				      if(rbRegular.isChecked()) {
				           formation = "REGULAR";
				           rbBad.setChecked(false);
				           rbGood.setChecked(false);
			        }
		    	  break;
		     case R.id.makewavecheckSpot_rbGood:
				       if(rbGood.isChecked()) {
					        formation = "BOA";
					        rbBad.setChecked(false);
					        rbRegular.setChecked(false);
				      }
				      break;
			   case R.id.makewavecheckSpot_rbNone:
				       if(rbNone.isChecked()) {
					         windIntensity = "NONE";
					         rbWeak.setChecked(false);
					         rbStrong.setChecked(false);
				      }
				      break;
	        case R.id.makewavecheckSpot_rbWeak:
			        if(rbWeak.isChecked()) {
				          windIntensity = "WEAK";
				          rbNone.setChecked(false);
				          rbStrong.setChecked(false);
			         }
			      break;
		     case R.id.makewavecheckSpot_rbStrong:
			        if(rbStrong.isChecked()) {
				           windIntensity = "STRONG";
				           rbNone.setChecked(false);
				           rbWeak.setChecked(false);
			       }
			     break;
		     case R.id.makewavecheckSpot_btnConfirm:
			    if(fieldsValidated()) {
				      // Kept in a field so finish and the progress dialog's cancel button can
				      // cancel it.
				      add = new AddNewReport();
				      add.execute();
			     } else {
				      dialogBuilder.show();
			      }
			    break;
		     default:
			    break;
		}
	}
	
	@SuppressLint("ShowToast")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the photo path written by onSaveInstanceState and rescales it, because a
		// recreated activity loses the bitmap taken before.
		final String path = savedInstanceState.getString("path");
		if(path != null && !path.equals("")) {
			file = new File(path);
			try {
				BitmapScaler scaler = new BitmapScaler(file, 640);
				photo = scaler.getScaled();
				imgCam.setImageBitmap(photo);
			} catch (IOException e) {
				Log.e("MakewavecheckSpotActivity.onActivityResult", e.getMessage(), e);
			}
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(file != null) {
			outState.putString("path", file.getAbsolutePath());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The login's result code for this screen submits the report again. Any other outcome that is not a successful
		// capture finishes this activity. That includes a cancelled capture and the return from
		// the history screen.
		if(resultCode == WavesApp.resultMakewavecheckSpotActivity) {
			add = new AddNewReport();
			add.execute();
		} else if(requestCode == capturedPhoto && resultCode != RESULT_CANCELED) {
			if(file != null) {
				try {
					BitmapScaler scaler = new BitmapScaler(file, 640);
					photo = scaler.getScaled();
				} catch (IOException e) {
					Log.e("MakewavecheckSpotActivity.onActivityResult", e.getMessage(), e);
				}
				
			    if(photo != null)
				    imgCam.setImageBitmap(photo);
			 }
		} else {
			finish();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Sets the box that changed to its own new state; any id other than the Facebook box is
		// handled as the Waves box.
		if(buttonView.getId() == R.id.makewavecheckSpot_checkBoxFacebook)
			checkBoxFacebook.setChecked(isChecked);
		else
			checkBoxWaves.setChecked(isChecked);
	}
	
	/**
	 * Runs the submission: connectivity check and dialog on the UI thread, server calls in the
	 * background, then navigation by result.
	 */
	private class AddNewReport extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (getApp().isConnected()) {
				progressDialog = new ProgressDialog(MakewavecheckSpotActivity.this);
				progressDialog.setTitle("Make WaveCheck");
				progressDialog.setMessage("Fazendo seu WaveCheck...");
				// The cancel button both stops the task and closes the activity.
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						if(!add.isCancelled()) {
							add.cancel(true);
							finish();
						}
					}
				});
				progressDialog.show();
			} else {
				// Cancelling here makes the isCancelled checks in doInBackground skip the server
				// calls, and onCancelled runs instead of onPostExecute.
				getApp().getMsgConnectionDisabled(MakewavecheckSpotActivity.this).show();
				cancel(true);
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... idle) {
			try {
				// The Facebook token is sent only when its box is ticked; otherwise null goes to
				// the server.
				String access_token = null;
				
				if(checkBoxFacebook.isChecked())
					access_token = getApp().getFacebook().getAccessToken();
				
				if(!isCancelled()) {
					// Integer division rounds the size down, e.g. 137 / 25 * 25 = 125. Spinner
					// labels are turned into direction codes by getDirection.
					reportId = getDataManager().makeWaveCheck(spotId, 
												    		  waveSize / 25 * 25, 
												    		  formation, 
												    		  windIntensity, 
												    		  editText.getText().toString(), 
												    		  getDirection(spinnerWave.getSelectedItem().toString()), 
												    		  getDirection(spinnerWind.getSelectedItem().toString()), 
												    		  checkBoxWaves.isChecked(), 
												    		  access_token);
				}
				
				// With a photo, the upload result becomes the task result; without one, a created
				// report alone counts as success.
				if(reportId > 0) {
					if(reportId > 0 && photo != null && !isCancelled()) {
						return getDataManager().uploadReportPhoto(reportId, photo);
					} else {
						return true;
					}
				} else
					return false;
			} catch (Exception e) {
				// Any exception becomes false, which onPostExecute treats as needing login if
				// still connected.
				Log.e("MakewavecheckSpotActivity.AddNewReport.doInBackground()", String.valueOf(e.getMessage()));
				return false;
			}
		}
		
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean makeWavecheck) {
			cancelProgressDialog();
			
			if(makeWavecheck) {
				// Started with finishThisIntent, so returning from history closes this screen.
				intent = new Intent(MakewavecheckSpotActivity.this, HistoryReportActivity.class);
				intent.putExtra("header", txtTop.getText());
				intent.putExtra("reportId", reportId);
				startActivityForResult(intent, finishThisIntent);
			} else {
				// A failure while still connected is treated as needing login. LoginActivity is
				// started with this screen's request code.
				if (getApp().isConnected()) {
					intent = new Intent(MakewavecheckSpotActivity.this, LoginActivity.class);
					startActivityForResult(intent, WavesApp.resultMakewavecheckSpotActivity);
				} else
					getApp().getMsgConnectionFailure(MakewavecheckSpotActivity.this).show();
			}
		}
	}
	
	private boolean fieldsValidated() {
		// A submission needs a wave size above 0, one formation and a direction in both spinners,
		// whose first entry is blank. Wind intensity is optional.
		return waveSize > 0 && (rbBad.isChecked() || rbRegular.isChecked() || rbGood.isChecked()) && spinnerWave.getSelectedItemPosition() > 0 && spinnerWind.getSelectedItemPosition() > 0;
	}

	/* Irá retornar o codigo da direção solicitada */
	private String getDirection(String direction) {
		// Maps the Portuguese labels to compass codes, e.g. "O - Oeste" to "W" and "L - Leste" to
		// "E". Any other text, including the blank first entry, gives "NONE".
		return "N - Norte".equals(direction) ? "N" : "NO - Noroeste".equals(direction) ? "NW" : "O - Oeste".equals(direction) ? "W"
			 : "SO - Sudoeste".equals(direction) ? "SW" : "S - Sul".equals(direction) ? "S" : "SE - Sudeste".equals(direction) ? "SE" : "L - Leste".equals(direction) ? "E"
			 : "NE - Nordeste".equals(direction) ? "NE" : "NONE";
	}
	
	private void cancelProgressDialog() {
		// dismiss can throw once the activity is gone, so the failure is only logged.
		if(progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("MakewavecheckSpotActivity.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss().");
			}
		}
	}
}
