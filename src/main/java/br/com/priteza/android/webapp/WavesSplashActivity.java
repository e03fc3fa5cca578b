/*
 * Splash screen shown before WavesWebViewActivity. Every resume asks the application to start
 * location updates. If no provider is enabled, a dialog offers the location settings; otherwise a
 * Timer calls proceed after SPLASH_TIMEOUT. Pausing cancels the timer, so the wait starts again at
 * the next resume, and a tap proceeds at once. proceed opens the web view activity and finishes
 * the splash, and a second call does nothing.
 */
package br.com.priteza.android.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import br.com.priteza.android.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This Activity is responsible to display the Application Splash
 * screen for SPLASH_TIMEOUT milliseconds.
 *  
 */
public class WavesSplashActivity extends Activity {
    
    /**
     * Milliseconds: 5000 is five seconds.
     */
    public static final int SPLASH_TIMEOUT = 5000;
    
    private WavesApplication app;
    // Waits SPLASH_TIMEOUT from the last resume; cancelled when the splash pauses
    private Timer timer;
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        app = (WavesApplication) getApplication();
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from Settings tests the providers again and takes
        // the timer path if one was turned on. Updates started here outlive the splash;
        // WavesWebViewActivity.finish stops them.
        if (!app.canStartLocation()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back on the dialog closes the splash without going on to the web app.
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        finish();
                    }
                    // Returning true consumes every key, back included, so the dialog does no key
                    // handling of its own.
                    return true;
                }
            });
            builder.setTitle("GPS não ativo")
                   .setMessage("É necessário ativar o GPS. Deseja ativar?")
                   .setCancelable(true)
                   .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           // Opening Settings pauses the splash; the check in onResume runs again
                           // on return.
                           startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                       }
                   })
                   .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                           dialog.cancel();
                           // Goes on to the web app without location.
                           WavesSplashActivity.this.proceed();
                       }
                   });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Waits for SPLASH_TIMEOUT milliseconds before continuing to the next step
            timer = new Timer();
            // The task runs on the Timer's own thread, not the UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    proceed();
                }
            }, SPLASH_TIMEOUT);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, which is why onResume makes a new one
            // each time.
            timer.cancel();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so one tap proceeds once and not for every move event.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            /* Proceed to the next activity when the user
             * tap the screen somewhere. */
            proceed();
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Stops the splash and proceed to the {@link WavesWebViewActivity}.
     */
    private void proceed() {
        // After finish, isFinishing is true, so a tap followed by the timer, or two taps, start
        // the web view activity only once.
        if (!isFinishing()) {
            startActivity(new Intent(this, WavesWebViewActivity.class));
            finish();
        }
    }
}
