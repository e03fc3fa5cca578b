/*
 * Plays a video stream from the "url" extra in a VideoView when the app reports a connection;
 * otherwise it only shows the disabled-connection message and nothing plays.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class LiveActivity extends Activity {
	private VideoView video;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.live);
		
		WavesApp app = (WavesApp)this.getApplication();
		
		if (app.isConnected()) {
			this.video = (VideoView)this.findViewById(R.id.live_videoView);
			// Playback starts at once, with media controls attached to the view.
			this.video.setVideoURI(Uri.parse(this.getIntent().getExtras().getString("url")));
			this.video.setMediaController(new MediaController(this));
			this.video.start();
		} else {
			app.getMsgConnectionDisabled(this).show();
		}
	}
}
