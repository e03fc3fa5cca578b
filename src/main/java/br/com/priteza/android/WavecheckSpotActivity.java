package br.com.priteza.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.UserReport;
import br.com.priteza.android.util.AdapterGallery;
import br.com.priteza.android.util.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class WavecheckSpotActivity extends DefaultActivity implements View.OnClickListener {

	private Gallery spotGallery;
	private ImageView imgTree;
	private ImageView imgCloud;
	private TextView txtWave;
	private TextView txtWind;
	private TextView txtTime;
	private TextView txtTemperature;
	private TextView txtComment;
	private TextView txtMoon;
	private TextView txtSun;
	private TextView txtSpotName;
	private TextView txtSpotDate;
	private Button btnGrafic;
	private Button btnCommentBy;
	private Button btnMap;
	private Button btnBoard;
	private Button btnLive;
	private Intent intent;
	private Spot spot;
	private ImageView imgFavorite;
	private LoadReport loadReport;
	private ProgressDialog progressDialog;
	private boolean isFavorite;
	private AdapterGallery images;
	private Report report;
	private ImageView imgSurfer;
	private ImageView imgWave;
	
	private List<DownloadTask> downloads;
	
	private DownloadTask download;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout id is put into the bundle before super.onCreate runs, so it travels with the
		// bundle handed to the base class. A null bundle is replaced first so the put cannot
		// throw.
		if( savedInstanceState == null ) savedInstanceState = new Bundle();
		savedInstanceState.putInt( "contentView", R.layout.wavecheck_spot );

		super.onCreate(savedInstanceState);
		
		images = new AdapterGallery( this, android.R.layout.simple_gallery_item );
		
		// The launching intent must carry "id" and "name" extras. Only these two Spot fields exist
		// until LoadReport fills the screen.
		Bundle params = getIntent().getExtras();
		spot = new Spot();
		spot.setId( params.getInt( "id" ) );
		spot.setName( params.getString( "name" ) );
		
		downloads = new ArrayList<DownloadTask>();
		
		spotGallery = (Gallery)findViewById( R.id.wavecheckSpot_spotGallery );
		imgFavorite = (ImageView) findViewById( R.id.wavecheckSpot_imgFavorite );
		imgFavorite.setOnClickListener( this );
		txtWave = (TextView) findViewById( R.id.wavecheckSpot_txtWave );
		txtWind = (TextView) findViewById( R.id.wavecheckSpot_txtWind );
		txtTime = (TextView) findViewById( R.id.wavecheckSpot_txtTime );
		txtTemperature = (TextView) findViewById( R.id.wavecheckSpot_txtTemperature );
		txtComment = (TextView) findViewById( R.id.wavecheckSpot_txtComment );
		txtSun = (TextView) findViewById( R.id.wavecheckSpot_txtSun );
		txtMoon = (TextView) findViewById( R.id.wavecheckSpot_txtMoon );
		txtSpotName = (TextView) findViewById( R.id.wavecheckSpot_txtSpotName );
		txtSpotDate = (TextView) findViewById( R.id.wavecheckSpot_txtSpotDate );
		btnGrafic = (Button) findViewById( R.id.wavecheckSpot_btnGrafic );
		btnGrafic.setOnClickListener( this );
		btnBoard = (Button) findViewById( R.id.wavecheckSpot_btnBoard );
		btnBoard.setOnClickListener( this );
		btnCommentBy = (Button) findViewById( R.id.wavecheckSpot_btnCommentBy );
		btnCommentBy.setOnClickListener( this );
		btnMap = (Button) findViewById( R.id.wavecheckSpot_btnMap );
		btnMap.setOnClickListener( this );
		imgWave = (ImageView) findViewById( R.id.wavecheckSpot_imgWave );
		imgTree = (ImageView) findViewById( R.id.wavecheckSpot_imgTree );
		imgSurfer = (ImageView) findViewById( R.id.wavecheckSpot_imgSurfer );
		imgCloud = (ImageView) findViewById( R.id.wavecheckSpot_imgCloud );	
		btnLive = (Button)findViewById( R.id.wavecheckSpot_btnLive );
		btnLive.setOnClickListener( this );
		
		spotGallery.setAdapter( images );
		// The gallery is screen-wide with height in the 693:520 ratio, e.g. width 480 gives 480 *
		// 520 / 693 = 360 after integer division.
		spotGallery.setLayoutParams( new LinearLayout.LayoutParams( getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getWidth() * 520 / 693 ) );
		
		isFavorite = false;
		// isFavorite decides whether a tap on the star removes or adds the spot, so it must match
		// the app's favorites list before any click.
		if( getApp().getMyFavoritesSpots().size() > 0 ) {
			for( int i = 0; i < getApp().getMyFavoritesSpots().size(); i++ ) {
				if( getApp().getMyFavoritesSpots().get( i ).getId() == spot.getId() ) {
					imgFavorite.setImageResource( R.drawable.favoriteon );
					isFavorite = true;
					break;
				}
			}
		}
		
		// The report is fetched off the main thread; every screen field and most buttons depend on
		// its result.
		loadReport = new LoadReport();
		loadReport.execute( spot.getId() );
	}
	
	@Override
	public void finish() {
		/* BEGIN. Cancela as tarefas ainda em execução */
		if( loadReport != null && !loadReport.isCancelled() ) {
			loadReport.cancel( true );
			loadReport = null;
		}
		
		// The field only holds the last DownloadTask started. The list below holds all of them, so
		// every one gets cancelled.
		if( download != null &&  !download.isCancelled() ) {
			download.cancel( true );
			download = null;
		}
		
		if( downloads != null && downloads.size() > 0 ) {
			for( DownloadTask download : downloads ) {
				if( !download.isCancelled() ) {
					download.cancel( true );
				}
			}
			
			downloads.clear();
			// After finish the list is null, so nothing may add downloads from this point on.
			downloads = null;
		}
		/* END. Cancela as tarefas ainda em execução */
		
		if( getCallingActivity() != null ) {
			// Only a caller whose short class name is exactly this string gets the favorites result code.
			if( getCallingActivity().getShortClassName().equals( ".FavoritesSpotsIndexActivity" ) ) {
				setResult( WavesApp.resultFavoritesSpotsIndexActivity );
			}
		}
		
		super.finish();
	}
	
	/**
	 * Método responsavel por criar botões de bolteins feito pelos internautas
	 */
	private void createButtonUserReport() {
		// variavel que guardará o espaçamento para cima e para baixo do titulo
		int padding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics() );

		// variavel que guardará o espaçamento à esquerda do titulo
		int left = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics() );
		
		/* BEGIN. Peça de codigo responsavel em criar uma titulo internautas */
		TextView tv = new TextView( this );
		tv.setTextColor( Color.BLACK );
		tv.setTypeface( null, Typeface.BOLD );
		tv.setText( "Boletins dos internautas" );
		tv.setPadding( left, padding, 0, padding );
		/* END. Peça de codigo responsavel em criar uma titulo internautas */
		
		// linearlayout que receberá todos os botões
		LinearLayout layout = (LinearLayout) findViewById( R.id.wavecheckSpot_linearLayout );
		
		/* Adiciona a titulo internautas caso ouver outros bolteins de internautas */
		layout.addView( tv, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
		
		// Atributos de botão
		ImageView img;
		// These are reused for each row; each iteration reassigns them to the views of its own
		// inflated row.
		TextView txtUserName;
		TextView txtReportDate;
		ImageView imgGraph;
		UserReport userReport;

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/* BEGIN. Peça de codigo executada para gerar cada botão */
		for (int i = 0; i < report.getReports().size(); i++) {
			/* Objeto é instanciado com oque será usado para preencher */
			userReport = report.getReports().get( i );

			/* BEGIN. O botão é criado a partir de um layout inflado e recebe as informações do boletim */
			View btnUserReport = inflater.inflate(R.layout.btn_userreport, null, false);
			
			/* Instancia da imagem do perfil */
			img = (ImageView) btnUserReport.findViewById(R.id.btnUserReport_img);
			/* Guarda a posição da imagem na lista */
			img.setTag( i );
			
			/* Caso a imagem não esteja em cache, será baixada */
			if( !getApp().containsKey( userReport.getPhoto() ) ) {
				/* Inicia uma classe para baixar imagem */
				download = new DownloadTask( i, img, R.drawable.waves, getApp() );
				// Each row image gets its position as both tag and task index, plus the waves
				// drawable as placeholder.
				download.execute( userReport.getPhoto() );
				
				/* A lista é alimentada com o baixador de imagens */
				downloads.add( download );
			} else {
				/* Como a imagem já está na memoria da aplicação não precisamos fazer o download novamente */
				img.setImageBitmap( getApp().getImageFromCache( userReport.getPhoto() ) );
			}
			
			// The user name, date and bar all carry the report id as tag. They fall to the default
			// branch of onClick, which opens that report's history.
			txtUserName = (TextView) btnUserReport.findViewById( R.id.btnUserReport_txtUserName );
			txtUserName.setText( userReport.getUser() );
			txtUserName.setOnClickListener( this );
			txtUserName.setTag( userReport.getId() );
			
			txtReportDate = (TextView) btnUserReport.findViewById( R.id.btnUserReport_txtReportDate );
			txtReportDate.setText( userReport.getDate() );
			txtReportDate.setOnClickListener( this );
			txtReportDate.setTag( userReport.getId() );

			imgGraph = (ImageView) btnUserReport.findViewById( R.id.btnUserReport_imgGraph );
			imgGraph.setOnClickListener( this );
			imgGraph.setTag( userReport.getId() );
			
			// getWaveSize must be a decimal integer string, or parseInt throws. The value is taken
			// as dp and converted to pixels.
			int w = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt( userReport.getWaveSize() ), getApplicationContext().getResources().getDisplayMetrics() );
			
			// The bar width is capped at 200 px; e.g. 150 dp at density 1.5 is 225 px and becomes
			// 200. A zero width becomes 10 so the bar stays visible.
			if( w > 200 ) w = 200;
			if( w == 0 ) w = 10;
					
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( w, 50 );
			layoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			layoutParams.addRule( RelativeLayout.CENTER_VERTICAL );
			
			imgGraph.setLayoutParams( layoutParams );
			imgGraph.setScaleType( ImageView.ScaleType.FIT_XY );
			imgGraph.setAdjustViewBounds( true );
			imgGraph.setPadding( 0, 0, 0, 0 );
			
			// Any colour other than "red" or "green", including an unexpected value, shows the
			// yellow bar.
			if( userReport.getWaveSizeColor().equals( "red" ) ) {
				imgGraph.setImageResource( R.drawable.wavecheckbarred );
			} else if( userReport.getWaveSizeColor().equals( "green" ) ) {
				imgGraph.setImageResource( R.drawable.wavecheckbargreen );
			} else {
				imgGraph.setImageResource( R.drawable.wavecheckbaryellow );
			}
			
			/* Adição do botão criado a tela, para aparecer */
			layout.addView( btnUserReport );
			/* END. O botão é criado a partir de um layout inflado e recebe as informações do boletim */
		}
		/* END. Peça de codigo executada para gerar cada botão */
	}
	
	/**
	 * Método responsavel por baixar imagens do spot
	 */
	private void downloadSpotImages() {
		// Precondition: report is loaded and has at least one image, checked in onPostExecute.
		int qtdImages = report.getImages().size();
		String url;
		int width;
		int height;
		
		ImageView imgSpot;
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		/* A largura máxima é de 640px, a altura segue a proporção 693x520 */
		if( width > 640 ) width = 640;
		// Example: a 720 px screen is capped to 640, and 640 * 520 / 693 = 480, so images are
		// requested at 640x480.
		height = width * 520 / 693;
		
		for( int i = 0; i < qtdImages; i++ ) {
			url = report.getImages().get( i );
			// Everything after the last underscore is replaced by the size suffix. For example
			// "spot_1_100x75.jpg" becomes "spot_1_640x480.jpg". Each URL must contain an
			// underscore or substring throws.
			url = url.substring( 0, url.lastIndexOf( "_" ) ) + "_" + width + "x" + height + ".jpg";
			
			imgSpot = new ImageView( this );
			imgSpot.setLayoutParams( new Gallery.LayoutParams( width, height ) );
			
			if( !getApp().containsKey( url ) ) {
				imgSpot.setTag( i );
				// Spot images pass 0 instead of the placeholder used for profile photos.
				download = new DownloadTask( i, imgSpot, 0, getApp() );
				download.execute( url );
				downloads.add( download );
				
				images.add( imgSpot );
			} else {
				imgSpot.setImageBitmap( getApp().getImageFromCache( url ) );
				
				images.add( imgSpot );
			}
			
			images.setNotifyOnChange( true );
			// Clears any gallery background once images are added.
			spotGallery.setBackgroundColor( Color.TRANSPARENT );
		}
	}
	
	// executa quando um item da tela é clicado
	public void onClick(View v) {
		// Every branch except the favorite star reads report. That field is set only after
		// LoadReport's background work returns, so until then, or when it failed, they do nothing.
		if( report == null && v.getId() != R.id.wavecheckSpot_imgFavorite ) return;
		switch( v.getId() ) {
		case R.id.wavecheckSpot_imgFavorite:
			if( getApp().isConnected() ) {
				if( getApp().hasLogin() ) {
					if( isFavorite ) {
						(new RemoveFavoriteSpot()).execute( spot.getId() );
					} else {
						(new AddFavoriteSpot()).execute( spot.getId() );
					}
				} else {

					intent = new Intent( this, LoginActivity.class );
					// After login, onActivityResult checks this screen's result code to refresh the star.
					startActivityForResult( intent, WavesApp.RESULT_WAVECHECK_SPOT_ACTIVITY );
				}
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		case R.id.wavecheckSpot_btnLive:
			if( getApp().isConnected() ) {
				String url = "rtsp://media.tidecam.example";
				String link = report.getLiveValue().replace( "http://media.tidecam.example", "" );
				url = url + link.substring( link.indexOf( "/" ), link.lastIndexOf( "/" ) );
				
				intent = new Intent( this, LiveActivity.class );
				intent.putExtra( "url", url );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		case R.id.wavecheckSpot_btnBoard:
			if( getApp().isConnected() ) {
				intent = new Intent( this, WavecheckTideActivity.class );
				
				// The tide id is the text after the first '='; e.g. "tide?id=42" gives 42. Without
				// '=', indexOf gives -1, so the whole string is parsed. A parse failure leaves
				// tideId at 0.
				int inicio = report.getTide().indexOf( "=" ) + 1;
				int tideId = 0;
				try { tideId = Integer.parseInt( report.getTide().substring( inicio, report.getTide().length() ) ); } catch(NumberFormatException e) {}
				intent.putExtra( "tideId", tideId );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		case R.id.wavecheckSpot_btnGrafic:
			if( getApp().isConnected() ) {
				intent = new Intent( this, WavecheckForecastActivity.class );

				// Same '=' split as the tide link, but the id stays a String and is passed
				// unparsed.
				int inicio = report.getForecastChart().indexOf( "=" ) + 1;
				String id = report.getForecastChart().substring( inicio, report.getForecastChart().length() );
				
				intent.putExtra( "id", id );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		case R.id.wavecheckSpot_btnMap:
			if( getApp().isConnected() ) {
				intent = new Intent( this, WavecheckForecastMapActivity.class );
				intent.putExtra( "urlMap", report.getForecastMap() );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		case R.id.wavecheckSpot_btnCommentBy:
			if( getApp().isConnected() ) {
				intent = new Intent( this, WavecheckTextActivity.class );
				intent.putExtra( "analisysBy", report.getForecastAnalisysBy() );
				intent.putExtra( "comment", report.getForecastAnalisys() );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		default:
			if( getApp().isConnected() ) {
				intent = new Intent( this, HistoryReportActivity.class );
				// Views routed here must carry an Integer tag, as the user-report rows do.
				intent.putExtra( "reportId", (Integer) v.getTag() );
				startActivity( intent );
			} else {
				getApp().getMsgConnectionDisabled( this ).show();
			}
			break;
		}
	}

	// executa quando uma activity chamada retorna algum valor
	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// Only resultCode is compared, so any activity returning that code triggers this rescan. The
		// request code is not checked.
		if( resultCode == WavesApp.RESULT_WAVECHECK_SPOT_ACTIVITY ) {
			if( getApp().getMyFavoritesSpots().size() > 0 ) {
				for( int i = 0; i < getApp().getMyFavoritesSpots().size(); i++ ) {
					if( getApp().getMyFavoritesSpots().get( i ).getId() == spot.getId() ) {
						imgFavorite.setImageResource( R.drawable.favoriteon );
						isFavorite = true;
						break;
					}
				}
			}
		}
	}
	
	/* Caso progressDialog esteja em execução, seja visivel, será dispensado */
	private void cancelProgressDialog() {
		// dismiss can throw once the activity window is gone. The failure is only logged so
		// cleanup never crashes the finish path.
		if( progressDialog != null && progressDialog.isShowing() ) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w( "WavecheckSpotActivity.LoadReport.cancelProgressDialog()", "Activity finished first then progressDialog.dismiss()." );
			}
		}
	}
	
	/* BEGIN. Peça de codigo executada em uma outra thread, em outro local, como a interface da tela utiliza a principal,
	 * caso ouver algum código muito grande, poderá consumir muito tempo e a tela ficará travada, para isso usa-se asynctask */
	private class AddFavoriteSpot extends AsyncTask<Integer, Void, Void> {
		/* Executa no início da AsynsTask, é possivel alterar a interface da tela */
		@Override
		protected void onPreExecute() {
			// The star switches on before the server call starts, so the icon shows the new state
			// even while the request runs.
			imgFavorite.setImageResource( R.drawable.favoriteon );
		}
		/* Executa no centro da AsyncTask, não é possivel alterar a interface da tela, esse espaço é usado para trabalhar processos pesados */
		@Override
		protected Void doInBackground(Integer... params) {
			if( params.length > 0 ) {
				// The flag, the app's favorites list and the server are updated in that order on
				// the background thread.
				isFavorite = true;
				getApp().addFavoriteSpot( spot );
				getDataManager().addFavoriteSpot( params[0] );
			}
			
			return null;
		}
	}
	
	/* BEGIN. Peça de codigo executada em uma outra thread, em outro local, como a interface da tela utiliza a principal,
	 * caso ouver algum código muito grande, poderá consumir muito tempo e a tela ficará travada, para isso usa-se asynctask */
	private class LoadReport extends AsyncTask<Integer, Void, Report> {
		/* Executa no início da AsynsTask, é possivel alterar a interface da tela */
		@Override
		protected void onPreExecute() {
			/* Caso o dispositivo estiver conctado a internet */
			if( getApp().isConnected() ) {
				// The dialog is only shown when connected; without a connection the task cancels
				// itself before fetching.
				progressDialog = new ProgressDialog( WavecheckSpotActivity.this );
				progressDialog.setTitle( "WaveCheck" );
				progressDialog.setMessage( "Carregando dados..." );
				/* Caso clique em cancelar */
				progressDialog.setButton( DialogInterface.BUTTON_POSITIVE, "Cancelar", new DialogInterface.OnClickListener() {
					/* Método que analiza qual botão foi clicado */
					@Override
					public void onClick(DialogInterface dialog, int which) {
						/* Caso não esteja cancelada a thread , será parado e esta atividade sera terminada */
						if( !loadReport.isCancelled() ) {
							// Cancelling first means finish sees the task as cancelled and skips
							// its own cancel of it.
							loadReport.cancel( true );
							finish();
						}
					}
				} );
				progressDialog.show();
			/* Caso o dispositivo não estive conectado a internet */
			} else {
				getApp().getMsgConnectionDisabled( WavecheckSpotActivity.this ).show();
				/* Thread é cancelada */
				cancel( true );
			}
		}
		/* Executa no centro da AsyncTask, não é possivel alterar a interface da tela, esse espaço é usado para trabalhar processos pesados */
		@Override
		protected Report doInBackground(Integer... params) {
			// Any failure in the fetch is only logged. report is then returned as is and may be
			// null, which onPostExecute shows as a connection failure.
			try {
				/* Caso a thread não tenha sido cancelada */
				if( !isCancelled() ) report = getDataManager().getSpotReport( params[0] );
			} catch( Exception e ) {
				Log.e( "WavecheckSpotActivity.LoadReport.doInBackground()", String.valueOf(e.getMessage()) );
			}

			return report;
		}
		
		/* Executa quando esta thread for cancelada */
		@Override
		protected void onCancelled() {
			cancelProgressDialog();
		}

		/* Executa após quando a thread for concluida */
		@Override
		protected void onPostExecute(Report report) {
			cancelProgressDialog();
			
			if( report != null ) {
				// Wave image thresholds: below 50, 50 to 99, 100 to 149, and 150 or more.
				if( report.getWaveSizeValue() < 50) {
					imgWave.setImageResource( R.drawable.wave0 );
				} else if( report.getWaveSizeValue() < 100 ) {
					imgWave.setImageResource( R.drawable.wave05 );
				} else if(report.getWaveSizeValue() < 150) {
					imgWave.setImageResource( R.drawable.wave15 );
				} else if( report.getWaveSizeValue() >= 150 ) {
					imgWave.setImageResource( R.drawable.wave20 );
				}
				
				// Values matching none of these names leave the image from the layout unchanged.
				// The same holds for weather and temperature below.
				if( report.getWindIntensityValue().equalsIgnoreCase( "NONE" ) ) {
					imgTree.setImageResource( R.drawable.none );
				} else if( report.getWindIntensityValue().equalsIgnoreCase( "REGULAR" ) ) {
					imgTree.setImageResource( R.drawable.regular );
				} else if( report.getWindIntensityValue().equalsIgnoreCase( "STRONG" ) ) {
					imgTree.setImageResource( R.drawable.strong );
				} else if( report.getWindIntensityValue().equalsIgnoreCase( "VERYSTRONG" ) ) {
					imgTree.setImageResource( R.drawable.verystrong );
				} else if( report.getWindIntensityValue().equalsIgnoreCase( "WEAK" ) ) {
					imgTree.setImageResource( R.drawable.weak );
				}

				if( report.getWeatherValue().equalsIgnoreCase( "CLOUDS" ) ) {
					imgCloud.setImageResource( R.drawable.clouds );
				} else if( report.getWeatherValue().equalsIgnoreCase( "CLOUDY" ) ) {
					imgCloud.setImageResource( R.drawable.cloudy );
				} else if( report.getWeatherValue().equalsIgnoreCase( "RAINNING" ) ) {
					imgCloud.setImageResource( R.drawable.rainning );
				} else if( report.getWeatherValue().equalsIgnoreCase( "SMOG" ) ) {
					imgCloud.setImageResource( R.drawable.smog );
				} else if( report.getWeatherValue().equalsIgnoreCase( "STORMY" ) ) {
					imgCloud.setImageResource( R.drawable.stormy );
				} else if( report.getWeatherValue().equalsIgnoreCase( "SUNNY" ) ) {
					imgCloud.setImageResource( R.drawable.sunny );
				}

				if( report.getTemperatureValue().equalsIgnoreCase( "LONG" ) ) {
					imgSurfer.setImageResource( R.drawable.long0 );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "COLD" ) ) {
					imgSurfer.setImageResource( R.drawable.cold );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "HOT" ) ) {
					imgSurfer.setImageResource( R.drawable.hot );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "NORMAL" ) ) {
					imgSurfer.setImageResource( R.drawable.normal );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "NOSUIT" ) ) {
					imgSurfer.setImageResource( R.drawable.nosuit );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "SHORT" ) ) {
					imgSurfer.setImageResource( R.drawable.short0 );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "TICK" ) ) {
					imgSurfer.setImageResource( R.drawable.tick );
				} else if( report.getTemperatureValue().equalsIgnoreCase( "CHEST" ) ) {
					imgSurfer.setImageResource( R.drawable.chest );
				}
				
				txtSpotName.setText( report.getSpot().getName() );
				txtSpotDate.setText( report.getDate() );
				txtWave.setText(report.getWaveSize() + " - " + report.getWaveFormation() + " - " + report.getWaveDirection() );
				txtWind.setText( report.getWindIntensity() );
				txtTime.setText( report.getWeather() + "\nÍndice UV: " + report.getWeatherIUV() );
				txtTemperature.setText( report.getTemperature() );
				txtComment.setText( report.getComment().trim() );
				txtSun.setText( "sol nascente - " + report.getSunrise() + "\npor-do-sol - " + report.getSunset() );
				txtMoon.setText( report.getPreviusMoonDate() + " " + report.getPreviusMoon() + "\n" + report.getNextMoonDate() + " " + report.getNextMoon() );

				// The live button stays visible only when a non-empty live link exists; onClick's
				// live branch parses that link.
				if( report.getLiveValue() == null || report.getLiveValue().equals( "" ) ) {
					btnLive.setVisibility( Button.GONE );
				}
				
				if( report.getReports().size() > 0 ) {
					createButtonUserReport();
				}
				
				if( report.getImages().size() > 0 ) {
					downloadSpotImages();
				}
			} else {
				getApp().getMsgConnectionFailure( WavecheckSpotActivity.this ).show();
			}
		}
	}
	/* END. Peça de codigo executada em uma outra thread, em outro local, como a interface da tela utiliza a principal,
	 * caso ouver algum código muito grande, poderá consumir muito tempo e a tela ficará travada, para isso usa-se asynctask */
	
	private class RemoveFavoriteSpot extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The star switches off before the server call, mirroring AddFavoriteSpot.
			imgFavorite.setImageResource( R.drawable.favoriteoff );
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if( params.length > 0 ) {
				isFavorite = false;
				getApp().removeFavoriteSpot( params[0] );
				getDataManager().removeFavoriteSpot( params[0] );
			}
			
			return null;
		}
	}
}
