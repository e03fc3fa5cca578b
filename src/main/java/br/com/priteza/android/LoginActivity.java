/*
 * Facebook login screen. Tapping the Facebook image first loads any saved token and expiry from
 * preferences into the app's Facebook client. If that session is still valid, the screen returns
 * at once. Otherwise it asks Facebook for authorization. On success it loads the account,
 * refreshes the favourite spots and saves the new token and expiry, and then it returns. In both
 * success paths the screen sends the caller a result code that matches who started it.
 */
package br.com.priteza.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class LoginActivity extends DefaultActivity implements View.OnClickListener {
	private ImageView imgFacebook;
	private AlertDialog.Builder dialogBuilder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		savedInstanceState.putInt("contentView", R.layout.login);
		
		super.onCreate(savedInstanceState);

		this.imgFacebook = (ImageView)this.findViewById(R.id.login_imgFacebook);
		this.imgFacebook.setOnClickListener(this);
		
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle("Atenção");
        this.dialogBuilder.setCancelable(true);
        this.dialogBuilder.create();
        
        this.getBtnLogin().setVisibility(View.GONE);
	}
	
	public void finish() {
		super.finish();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_imgFacebook:
			// The defaults null and 0 mean that nothing was saved; the token and the expiry are
			// each applied only when present.
			String accessToken = this.getApp().getPreferences().getString("access_token", null);
			long expires = this.getApp().getPreferences().getLong("access_expires", 0);
			
			if (accessToken != null) {
				this.getApp().getFacebook().setAccessToken(accessToken);
				this.getApp().setAccount(this.getDataManager().getAccount(accessToken));
			}
			
			if (expires != 0) {
				this.getApp().getFacebook().setAccessExpires(expires);
			}
			
			if (!this.getApp().getFacebook().isSessionValid()) {
				// if session not valid, request new authorization
				this.getApp().getFacebook().authorize(
					this,
					new String[] {
						"user_events",
				        "read_stream",
				        "publish_stream",
				        "email"
					},
					new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							getApp().setAccount(getDataManager().getAccount(getApp().getFacebook().getAccessToken()));
							getApp().updateMyFavoritesSpots();
							
							SharedPreferences.Editor editor = getApp().getPreferences().edit();
							editor.putString("access_token", getApp().getFacebook().getAccessToken());
							editor.putLong("access_expires", getApp().getFacebook().getAccessExpires());
							// commit writes the preferences synchronously, so the token is stored
							// before the screen finishes.
							editor.commit();

							setResult();
							finish();
						}

						// Errors and cancels are only logged; the screen stays open so the user
						// can tap again.
						public void onFacebookError(FacebookError e) {
							Log.e("Facebook error", e.getMessage(), e);
						}

						public void onError(DialogError e) {
							Log.e("Error", e.getMessage(), e);
						}

						public void onCancel() {
							Log.i("onCancel", "foi cancelado...");
						}
					}
				);
			} else {
				this.setResult();
				this.finish();
			}
			break;
		}
	}
	
	public void setResult() {
		// Tells the caller that login succeeded, with the code it waits for (declared in WavesApp);
		// the header and the other screens wait for 100.
		String caller = getCallingActivity() != null ? getCallingActivity().getShortClassName() : "";
		// The caller's short class name chooses the code. Started from FriendsIndexActivity, the
		// code is resultFriendsIndexActivity; started without a result request, the caller is
		// empty and the default code is used.
		this.setResult(".WavecheckSpotActivity".equals(caller) ? WavesApp.RESULT_WAVECHECK_SPOT_ACTIVITY
				: ".MakewavecheckSpotActivity".equals(caller) ? WavesApp.resultMakewavecheckSpotActivity
				: ".HistoryIndexActivity".equals(caller) ? WavesApp.resultHistoryIndexActivity
				: ".FriendsIndexActivity".equals(caller) ? WavesApp.resultFriendsIndexActivity : WavesApp.RESULT_LOGIN_ACTIVITY);
	}

	/**
	 * Forwards every activity result to the Facebook client, so it can finish an authorization it
	 * ran in another activity and call the listener.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.getApp().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
	 
}
