/*
 * Shows a spot's forecast analysis and its author, taken from the extras that the spot screen's
 * comment button puts on the intent.
 */
package br.com.priteza.android;

import android.os.Bundle;
import android.widget.TextView;

public class WavecheckTextActivity extends DefaultActivity {
	private TextView comment;
	private TextView analisysBy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if( savedInstanceState == null ) savedInstanceState = new Bundle();
		// The layout id goes into the bundle handed to super.onCreate, so a null bundle is
		// replaced first.
		savedInstanceState.putInt( "contentView", R.layout.wavecheck_text );
		super.onCreate(savedInstanceState);
		
		Bundle params = getIntent().getExtras();
		
		comment = (TextView) findViewById( R.id.wavecheckText_comment );
		analisysBy = (TextView) findViewById( R.id.wavecheckText_analisysBy );
		
		comment.setText( params.getString( "comment" ) );
		analisysBy.setText( "Por " + params.getString( "analisysBy" ) );
	}
}
