/*
 * Shows the splash layout, then opens InterventionActivity after SPLASH_TIMEOUT ms, on a touch, or
 * when the user declines turning on GPS. Each resume asks app.startGPS(): on false a dialog offers
 * the location settings, going on, or Back to close; on true a Timer schedules proceed. onPause
 * cancels that timer, and proceed checks isFinishing so triggers after the first do nothing.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Splash de inicialização do aplicativo. 
 *
 */

public class SplashActivity extends Activity {

    /*tempo para modificar para InterventionActivity*/
    public static final int SPLASH_TIMEOUT = 5000;
    
    private WavesApp app;

    // Waits SPLASH_TIMEOUT from the last resume; cancelled when the splash pauses.
    private Timer timer;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
		app = (WavesApp) getApplication();        
    }

	@Override
	protected void onResume() {
		super.onResume();
        // After the user returns from the settings screen, onResume runs again and repeats this
        // check.
        if(!app.startGPS()) {	    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		// Back closes both the dialog and the splash; returning true consumes every other key
    		// as well.
    		DialogInterface.OnKeyListener kl = new DialogInterface.OnKeyListener() {						
    			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    				if(keyCode == KeyEvent.KEYCODE_BACK) {
    					dialog.cancel();
    					finish();
    				}
    				return true;
    			}
    		};
    		builder.setOnKeyListener(kl);
    	    builder.setTitle("GPS não ativo")
    	           .setMessage("É necessário ativar o GPS. Deseja ativar?")
    	           .setCancelable(true)
    	           .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	        	       public void onClick(DialogInterface dialog, int id) {
	        	    	   startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	        	       }
    	           })
    	           .setNegativeButton("Não", new DialogInterface.OnClickListener() {
	        	       public void onClick(DialogInterface dialog, int id) {
	        	    	   dialog.cancel();
	        	    	   proceed();
	        		   }
    	           });
        	final AlertDialog alert = builder.create();
        	alert.show();
        }
        else {
	        // The timer thread calls proceed after SPLASH_TIMEOUT ms. Each resume with GPS on
	        // schedules a new one, and onPause cancels it.
	        timer = new Timer();
	        timer.schedule(new TimerTask() {
	            public void run() {
	                // Runs on the Timer's own thread, not the UI thread.
	                proceed();
	            }
	        }, SPLASH_TIMEOUT);	        
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Null until a resume with GPS on has created a timer.
		if(timer != null) {
			timer.cancel();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press starts the next screen, not the move or release of the same touch.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			proceed();
		}
		return super.onTouchEvent(event);
	}
	
	private void proceed() {
		if(!isFinishing()) {
			startActivity(new Intent(SplashActivity.this, InterventionActivity.class));
			finish();
		}
	}
}
