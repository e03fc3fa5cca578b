/*
 * Main menu. Each of six buttons opens a section screen, but only when the app reports a
 * connection; otherwise the disabled-connection message is shown and nothing is started. Friends,
 * history and favourites also need a login, and they open LoginActivity in its place when there is
 * none.
 */
package br.com.priteza.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class HomeActivity extends DefaultActivity implements View.OnClickListener {
	private Button btnWavesCheck;
	private Button btnMakeWavesCheck;
	private Button btnNews;
	private Button btnFriends;
	private Button btnHistory;
	private Button btnFavorits;
	/**
	 * Last intent built by onClick; it is only read right after being set.
	 */
	private Intent intent;
	
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		// The layout id goes to the superclass inside the bundle, so it is put there before the
		// super call and before the button lookups.
		savedInstanceState.putInt("contentView", R.layout.home);
		
        super.onCreate(savedInstanceState);
        
        this.btnWavesCheck = (Button)this.findViewById(R.id.home_btnWavesCheck);
        this.btnWavesCheck.setOnClickListener(this);
        
        this.btnMakeWavesCheck = (Button)this.findViewById(R.id.home_btnMakeWavesCheck);
        this.btnMakeWavesCheck.setOnClickListener(this);
        
        this.btnNews = (Button)this.findViewById(R.id.home_btnNews);
        this.btnNews.setOnClickListener(this);
        
        this.btnFriends = (Button)this.findViewById(R.id.home_btnFriends);
        this.btnFriends.setOnClickListener(this);
        
        this.btnHistory = (Button)this.findViewById(R.id.home_btnHistory);
        this.btnHistory.setOnClickListener(this);
        
        this.btnFavorits = (Button)this.findViewById(R.id.home_btnFavorits);
        this.btnFavorits.setOnClickListener(this);
    }
	
	protected void onResume() {
		// Shows the footer web view again if something hid it, each time this screen comes back to
		// the front.
		if (this.getWebViewFooter().getVisibility() == View.GONE) {
			this.getWebViewFooter().setVisibility(View.VISIBLE);
		}
		
		super.onResume();
	}
    
    /**
     * The clicked view's id picks the destination; a click from any view without a case here does
     * nothing.
     */
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btnWavesCheck:
			if (this.getApp().isConnected()) {
				this.intent = new Intent(this, WavecheckIndexActivity.class);
				// Every destination uses the same request code, so the code alone does not tell which
				// screen returned.
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		case R.id.home_btnMakeWavesCheck:
			if (this.getApp().isConnected()) {
				this.intent = new Intent(this, MakewavecheckIndexActivity.class);
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		case R.id.home_btnNews:
			if (this.getApp().isConnected()) {
				this.intent = new Intent(this, NewsIndexActivity.class);
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		case R.id.home_btnFriends:
			if (this.getApp().isConnected()) {
				// Without a login the login screen opens instead. HomeActivity is not among the
				// callers that LoginActivity.setResult checks, so it answers here with its default
				// result code.
				if (this.getApp().hasLogin()) {
					this.intent = new Intent(this, FriendsIndexActivity.class);
				} else {
					this.intent = new Intent(this, LoginActivity.class);
				}
				
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		case R.id.home_btnHistory:
			if (this.getApp().isConnected()) {
				if (this.getApp().hasLogin()) {
					this.intent = new Intent(this, HistoryIndexActivity.class);
				} else {
					this.intent = new Intent(this, LoginActivity.class);
				}
				
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		case R.id.home_btnFavorits:
			if (this.getApp().isConnected()) {
				if (this.getApp().hasLogin()) {
					this.intent = new Intent(this, FavoritesSpotsIndexActivity.class);
				} else {
					this.intent = new Intent(this, LoginActivity.class);
				}
				
				this.startActivityForResult(this.intent, WavesApp.resultHomeActivity);
			} else {
				this.getApp().getMsgConnectionDisabled(this).show();
			}
			break;
		}
	}
}
