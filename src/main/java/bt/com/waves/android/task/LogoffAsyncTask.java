package bt.com.waves.android.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import br.com.priteza.android.WavesApp;

/**
 * Runs the logoff: resets the button text, then clears the Facebook session, HTTP cookies and
 * stored credentials in the background.
 */
public class LogoffAsyncTask extends AsyncTask<Void, Void, Void> 
{	
	private Context context;	
	private Button btnLogin;	
	private WavesApp app;
			
	public LogoffAsyncTask(Context context, Button btnLogin, WavesApp app)
	{
		this.btnLogin = btnLogin;		
		this.context = context;
		this.app = app;
	}
	
	@Override
	protected void onPreExecute() 
	{
		// The user is logged off so he can Login now.
		btnLogin.setText("Login"); 
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		// A failing Facebook logout is only logged, so cookies and stored credentials are still
		// cleared.
		try
		{		
			// Logoff from other accounts				
			app.getFacebook().logout(context);			
		}
		catch(Exception e) {
			Log.e("HomeActivity", "Facebook logout",e);
		}		
		
		// Drop the session cookies held by the HTTP client
		WavesApp.getHttpClient().getCookieStore().clear();		
		
		// Clear and commit the preferences					
		SharedPreferences.Editor editor = app.getPreferences().edit();
		editor.putString("email", null);
		editor.putString("password", null);
		editor.putString("access_token", null);	
		editor.putLong("access_expires", 0);		
		editor.commit();
					
		return null;
	}	
}
