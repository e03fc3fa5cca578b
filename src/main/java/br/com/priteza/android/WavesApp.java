/*
 * Holds the state every screen shares: one pooled HTTP client with a retry policy, a data access
 * manager built on it, a bitmap cache, the favorite spots, lazily loaded state and direction
 * lists, and the current account. onCreate wires these in order, and the favorites refresh runs in
 * the background once the client has its cookie store. The position comes from the newest
 * last-known fix of the passive, GPS and network providers. When there is no fix, or the fix is
 * over an hour old, this object registers for a single GPS update. Only one activity at a time is
 * kept as the audio activity.
 */
package br.com.priteza.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import br.com.priteza.android.bean.Account;
import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.State;
import br.com.priteza.android.util.DataAccessManager;
import br.com.priteza.android.util.MyCookieStore;

import com.facebook.android.Facebook;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Classe responsável por inicializar o facebook.
 * Armazena todas preferencias, estados e direcoes.
 *
 */
public class WavesApp extends Application implements LocationListener{

	public static final int RESULT_LOGIN_ACTIVITY = 100;
	public static final int RESULT_WAVECHECK_SPOT_ACTIVITY = 200;
	public static final int resultFriendsIndexActivity = 2;
	public static final int resultFavoritesSpotsIndexActivity = 3;
	public static final int resultMakewavecheckSpotActivity = 4;
	public static final int resultHistoryIndexActivity = 5;
	public static final int resultHomeActivity = 6;
	public static final int resultWavecheckIndexActivity = 7;
	public static final int resultWavecheckMapActivity = 8;
	public static final int resultWavecheckSpotActivity_Login = 9;
	public static final int resultWavecheckTextActivity = 10;

	private ConnectivityManager connectivityManager;
	/**
	 * True while this object is registered for GPS updates, so startGPS does not register twice;
	 * onLocationChanged and onStatusChanged set it back to false.
	 */
	private boolean GPSstarted;
	private LocationManager locationManager;
	/**
	 * Last position picked by getLocation, or overwritten by startGPS and onLocationChanged.
	 */
	private Location location;
	
	//Facebook
	private static final String facebookAppId = "YOUR_FACEBOOK_APP_ID";
	private Facebook facebook;
	//Cache
	private HashMap<String, Bitmap> cacheImages;
	private DataAccessManager dataManager;
	private List<State> states;
	private List<String> directions;
	private List<Spot> myFavoritesSpots;
	private AlertDialog.Builder msgConnectionDisabled;
	/**
	 * The "waves" directory on external storage, made in onCreate; getWavesPath returns its path.
	 */
	private File file;
	/**
	 * At most one activity is held here; setAsAudioActivity finishes the previous one before
	 * replacing it.
	 */
	private Activity audioActivity;
	

	private SharedPreferences preferences;
	private Account account;
	/**
	 * Static, so every part of the app shares one client, one connection pool and one cookie
	 * store, built once in the static block below.
	 */
	private static final AbstractHttpClient httpClient;
	private static final HttpRequestRetryHandler retryHandler;
	static{
		SchemeRegistry schemeRegistry = new SchemeRegistry();
	    // Only the plain http scheme on port 80 is registered with the connection manager.
	    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	    HttpParams managerParams = new BasicHttpParams();
	    // The pool allows 5 connections in total and 5 per route, so a single host can use the
	    // whole pool. A request waits up to 5000 ms for a free connection.
	    ConnManagerParams.setMaxTotalConnections(managerParams, 5);
	    ConnManagerParams.setMaxConnectionsPerRoute(managerParams, new ConnPerRouteBean(5));
	    ConnManagerParams.setTimeout(managerParams, 5000);

	    // The thread-safe manager lets background tasks and the UI thread use the same client at
	    // once.
	    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(managerParams, schemeRegistry);
	    HttpParams clientParams = new BasicHttpParams();
	    
	    HttpConnectionParams.setConnectionTimeout(clientParams, 3000); // 3 seg. para estabelecer a conexao
	    HttpConnectionParams.setSoTimeout(clientParams, 5000); // 5 seg. para receber os dados
	    httpClient = new DefaultHttpClient(cm, clientParams);
	    httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Waves App 3.0 - Android" );
	    // The parent handler allows up to 3 retries and, because of the false argument, does not
	    // retry a request that was already sent in full. The override logs every IOException, lets
	    // the parent decide, then waits 2 s on the calling thread. For example, a request that
	    // keeps timing out runs 4 times with up to 3 pauses, or about 6 s of sleeping on top of
	    // the timeouts.
	    retryHandler = new DefaultHttpRequestRetryHandler( 3, false ) {
			@Override
			public boolean retryRequest( IOException exception, int executionCount, HttpContext context ) {
				Log.i( "http-exception", exception.getClass().getSimpleName() + ":" + exception.getMessage() );
				boolean retry = super.retryRequest( exception, executionCount, context );
				if ( !retry ) {
					return false;
				}
				// Aguarda antes de tentar de novo, exceto quando o servidor nao respondeu
				if ( !( exception instanceof NoHttpResponseException ) ) {
					try {
						Thread.sleep( 2000 );
					} catch ( InterruptedException e ) {}
				}
				return true;
			}
		};
		
		httpClient.setHttpRequestRetryHandler( retryHandler );
	}

	@Override
	public void onCreate() {
		super.onCreate();
		GPSstarted = false;
		// Taken from the application context so the manager does not hold on to any activity.
		connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		dataManager = new DataAccessManager(WavesApp.httpClient, this);
		
		facebook = new Facebook(facebookAppId);
		//Cache
		cacheImages = new HashMap<String, Bitmap>();
		myFavoritesSpots = new ArrayList<Spot>();
		//Preferencias
		preferences = getSharedPreferences("wavesPreferences", Context.MODE_PRIVATE);
		// The cookie store is backed by the shared preferences, so login cookies last across
		// restarts. It must be set before updateMyFavoritesSpots, because hasLogin in that task
		// reads these cookies.
		WavesApp.httpClient.setCookieStore(new MyCookieStore(preferences));
		String access_token = preferences.getString("access_token", null);
		// A saved Facebook token is restored, so the Facebook object is usable without logging in
		// again.
		if ( access_token != null ) {
			facebook.setAccessToken(access_token);
		}
		// The refresh is asynchronous, so the favorites list stays empty until it finishes. It
		// stays empty for good when the device is offline or there is no login.
		updateMyFavoritesSpots();
		file = new File(Environment.getExternalStorageDirectory() + "/waves");
		// The directory is made on the first run; later runs find it and skip this.
		if(!file.exists()){
			file.mkdir();
		}
	}
	
	@Override
	public void onLowMemory() {
		// The lists are dropped, not emptied, so that their getters load them again
		states = null;
		directions = null;
		// Favorites are emptied and not set to null, because addFavoriteSpot, removeFavoriteSpot
		// and onPostExecute use the field without a null check. They come back only when
		// updateMyFavoritesSpots runs again.
		if ( myFavoritesSpots != null ) myFavoritesSpots.clear();
		if ( cacheImages.size() > 0) cacheImages.clear();
		super.onLowMemory();
	}

	public String getFacebookAppId(){
		return facebookAppId;
	}

	public static AbstractHttpClient getHttpClient() {
		return httpClient;
	}
	
	public DataAccessManager getDataManager(){
		return dataManager;
	}
	
	public SharedPreferences getPreferences(){
		return preferences;
	}
	
	/**
	 * The cache has no size limit: a repeated key replaces its bitmap, and entries leave only in
	 * onLowMemory.
	 */
	public void addImageToCache(String key, Bitmap value){
		cacheImages.put(key, value);
	}
	
	public Bitmap getImageFromCache(String key){
		return cacheImages.get(key);
	}
	
	/**
	 * Tells a missing key apart from a key stored with a null bitmap, which getImageFromCache
	 * cannot do because it returns null for both.
	 */
	public boolean containsKey(String key){
		return cacheImages.containsKey(key);
	}
	
	public Activity getAudioActivity(){
		return this.audioActivity;
	}
	
	public void unsetAsAudioActivity(Activity a){
		// Clears only when the caller is still the one registered, so an activity that was already
		// replaced cannot remove its successor.
		if(this.audioActivity == a){
			this.audioActivity = null;
		}
	}
	
	public void setAsAudioActivity(Activity newAudioActivity){
		// Passing the same activity again does nothing. Passing null finishes the current one and
		// leaves none.
		if(this.audioActivity != newAudioActivity){
			if(this.audioActivity != null){
				//aqui pode fechar o som
				this.audioActivity.finish();
			}
			
			this.audioActivity = newAudioActivity;
		}
	}
	
	public Account getAccount(){
		// Loaded lazily and then kept. A saved access token wins over email and password. If
		// neither is saved, or the data manager returns null, the result is null and the next call
		// tries again. The load runs on the caller's thread.
		if ( account == null ) {
			String access_token = preferences.getString("access_token", null);
			if(access_token != null){
				account = dataManager.getAccount(access_token);
			}else{
				String password = preferences.getString("password", null);
				String email = preferences.getString("email", null);
				if ( password != null && email != null ) {
					account = dataManager.getAccount(email, password);
				}
			}
		}
		return account;
	}
	
	public void setAccount(Account account){
		// Passing null makes the next getAccount load the account from the preferences again.
		this.account = account;
	}

	public String getWavesPath(){
		return file.getPath();
	}
	
	public List<Spot> getMyFavoritesSpots(){
		return myFavoritesSpots;
	}
	
	/* Facebook */
	public Facebook getFacebook(){
		return facebook;
	}

	/* Conexao */
	public synchronized boolean isConnected() {
		// Wi-Fi is checked first, then mobile; any other network type counts as disconnected.
		// getNetworkInfo can return null when the device lacks that radio, hence the null checks.
		NetworkInfo infoWIFI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (infoWIFI != null  && infoWIFI.isConnected()) return true;
		NetworkInfo infoMOBILE = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (infoMOBILE != null  && infoMOBILE.isConnected()) return true;

		return false;
	}

	public AlertDialog.Builder getMsgConnectionDisabled(final Context context){
		// A new builder is made on every call and stored in the shared field, which
		// getMsgConnectionFailure also writes. The caller still has to show it. The OK button
		// casts the context to Activity and finishes it, so the context must be an Activity.
		msgConnectionDisabled = new AlertDialog.Builder(context);
		msgConnectionDisabled.setTitle("Atenção");
		msgConnectionDisabled.setMessage("O aplicativo Waves funciona acessando a internet,\n" +
				"no momento você não possui nenhum tipo de conexão para poder acessá - la.\n" +
				"Tente mais tarde!");
		msgConnectionDisabled.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				((Activity)context).finish();
			}
		});
		msgConnectionDisabled.create();
		return msgConnectionDisabled;
	}

	public AlertDialog.Builder getMsgConnectionFailure(final Context context){
		// Same dialog with a different message; it overwrites the field used by
		// getMsgConnectionDisabled.
		msgConnectionDisabled = new AlertDialog.Builder(context);
		msgConnectionDisabled.setTitle("Atenção");
		msgConnectionDisabled.setMessage("Houve algum tipo de falha na sua conexão, tente mais tarde!");
		msgConnectionDisabled.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				((Activity)context).finish();
			}
		});
		msgConnectionDisabled.create();
		return msgConnectionDisabled;
	}

	/**
	 * Login is judged from cookies alone: access_token is enough on its own, or password together
	 * with email or a session id in either case. The check runs after each cookie, so it returns
	 * as soon as a match is seen. For example, cookies [email, password] return true at the second
	 * cookie, while [password] alone returns false.
	 */
	public boolean hasLogin() {
		List<Cookie> cookies = WavesApp.httpClient.getCookieStore().getCookies();
		int size = cookies.size();
		boolean email = false;
		boolean password = false;
		boolean session = false;
		for (int i = 0; i < size; i++) {
			if (cookies.get(i).getName().equals("access_token")) {
				Log.i("WavesApp.hasLogin()", "Found cookie "+ cookies.get(i).getName());
				return true;
			}
			if ( cookies.get(i).getName().equals("email")) {
				Log.i("WavesApp.hasLogin()", "Found cookie "+ cookies.get(i).getName() + "=" +cookies.get(i).getValue());
				email = true;
			} else if ( cookies.get(i).getName().equals("password") ) {
				Log.i("WavesApp.hasLogin()", "Found cookie "+ cookies.get(i).getName());
				password = true;
			} else if ( cookies.get(i).getName().equals("jsessionid") || cookies.get(i).getName().equals("JSESSIONID") ) {
				Log.i("WavesApp.hasLogin()", "Found cookie "+ cookies.get(i).getName());
				session = true;
			}
			if ( password && ( email || session ) ) {
				return true;
			}

		}
		return false;
	}

	/** States */
	private void inicializeStates(){
		// The list is made before the try, so it is never null afterwards and a failed load is not
		// retried until onLowMemory drops it.
		states = new ArrayList<State>();
		try {
			String[] ids = getResources().getStringArray(R.array.states_id);
			String[] names = getResources().getStringArray(R.array.states_name);
			String[] codes = getResources().getStringArray(R.array.states_code);
			// Three parallel resource arrays matched by index, with the ids array setting the
			// length. A shorter names or codes array, or an id that is not a number, throws into
			// the catch and leaves the list partly filled.
			for (int i = 0; i < ids.length; i++) {
				State s = new State();
				s.setId(Integer.parseInt(ids[i]));
				s.setCode(codes[i]);
				s.setName(names[i]);
				states.add(s);
			}
		} catch (Exception e) {
			Log.e("WavesApp","Erro ao carregar estados: "+e.getMessage());
		}
	}
	
	public List<State> getStates() {
		if ( states == null ) {
			inicializeStates();
		}
		return states;
	}
	
	/** Directions */
	private void inicializeDirections() {
		// The list starts with an empty entry, so resource entry i sits at list index i+1. Each
		// entry is "code - name".
		directions = new ArrayList<String>();
		try {
			String[] names = getResources().getStringArray(R.array.direction_name);
			String[] codes = getResources().getStringArray(R.array.direction_code);
			directions.add("");
			for (int i = 0; i < names.length; i++) {
				directions.add(codes[i]+" - "+names[i]);
			}
		} catch (Exception e) {
			Log.i("WavesApp","Erro ao carregar as direções: "+e.getMessage());
		}
	}
	
	public List<String> getDirections(){
		if ( directions == null ) {
			inicializeDirections();
		}
		return directions;
	}
	
	public void removeFavoriteSpot(int spotId){
		if(myFavoritesSpots.size() > 0){
			// Removes only the first spot with that id; duplicates added by addFavoriteSpot stay
			// in the list.
			for (int i = 0; i < myFavoritesSpots.size(); i++) {
				Spot s = myFavoritesSpots.get(i);
				if(s.getId() == spotId){
					myFavoritesSpots.remove(i);
					return;
				}
			}
		}
	}
	
	public void addFavoriteSpot(Spot spot){
		// There is no duplicate check, so the same spot can be added twice.
		myFavoritesSpots.add(spot);
	}
	
	public void updateMyFavoritesSpots() {
		(new UpdateFavoriteSpots()).execute();
	}
	
	/**
	 * doInBackground returns null when offline, when there is no login, or on any exception, and
	 * onPostExecute then keeps the current list. The server returns reports, and one spot is taken
	 * from each.
	 */
	private class UpdateFavoriteSpots extends AsyncTask<Void, Void, List<Spot>> {
		@Override
		protected List<Spot> doInBackground( Void... params ) {
			try {
				if ( isConnected() && hasLogin() ) {
					List<Report> fR = dataManager.getFavoritesSpots();
					List<Spot> fS = new ArrayList<Spot>();
					for (int i = 0; i < fR.size(); i++) {
						fS.add(fR.get(i).getSpot());
					}
					return fS;
				}
			} catch( Exception e ) {
				Log.e("WavesApp.UpdateFavoriteSpots", "Falha de conexão - doInBackground(): " + e.getMessage(), e);
			}
			return null;
		}
		@Override
		protected void onPostExecute( List<Spot> result ) {
			// A successful but empty result still clears the list; only null keeps it.
			if( result != null ) {
				myFavoritesSpots.clear();
				myFavoritesSpots.addAll(result);
			}
		}
	}
	
	public Location getLocation() {
		// Each provider is read on its own, and a failure there, such as an unknown provider,
		// leaves that fix null with time 0.
		Location lastKnownLocationPassive = null;
		try{
			lastKnownLocationPassive = locationManager.getLastKnownLocation( LocationManager.PASSIVE_PROVIDER );
		}catch(Exception e){}
		Location lastKnownLocationGPS = null;
		try{
			lastKnownLocationGPS = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		}catch(Exception e){}
		Location lastKnownLocationNet = null;
		try{
			lastKnownLocationNet = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
		}catch(Exception e){}
		long timePassive = 0, timeGPS = 0, timeNet = 0;
		if ( lastKnownLocationPassive != null ) {
			timePassive = lastKnownLocationPassive.getTime();
		}
		if ( lastKnownLocationGPS != null ) {
			timeGPS = lastKnownLocationGPS.getTime();
		}
		if ( lastKnownLocationNet != null ) {
			timeNet = lastKnownLocationNet.getTime();
		}
		// GPS is the default, passive replaces it when its fix is at least as new as the others,
		// and network replaces both under the same rule. So ties go to network, then passive, then
		// GPS. For example, times 100, 200, 200 pick network. When all fixes are null every time
		// is 0, network wins, and location stays null.
		location = lastKnownLocationGPS;
		if ( timePassive >= timeGPS && timePassive >= timeNet ) {
			location = lastKnownLocationPassive;
		}
		if ( timeNet >= timeGPS && timeNet >= timePassive ) {
			location = lastKnownLocationNet;
		}
		if ( location == null ) {
			// GPS is started but the caller still gets null; a later fix only reaches the location
			// field through onLocationChanged.
			startGPS();
			return null;
		} else {

			// Localizacao com mais de uma hora: pede atualizacao ao GPS
			if( System.currentTimeMillis() - location.getTime() > (1000*60*60) ){
				startGPS();
			}
			Log.i( "location", location+"" );
			return location;
		}
	}

	/**
	 * Returns true when the device has no GPS provider and false only when GPS exists but is off;
	 * otherwise it returns true. The 0 ms and 0 m minimums mean the first fix is delivered as soon
	 * as one is available.
	 */
	public boolean startGPS() {
		if ( !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) ) {
			return true;
		}
		if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			return false;
		}
		// Already registered, so no second registration.
		if ( GPSstarted ) return true;
		GPSstarted = true;
		location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
		Log.i( "location", location+"" );
		if ( location != null && System.currentTimeMillis() - location.getTime() < 0 ) {
			return true;
		}
		locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0L, 0.0f, this );
		return true;
	}
	
	public double getLatitude() {
		Location location = getLocation();
		// Falls back to 0 when no fix exists. Each call runs the provider selection again and may
		// start GPS.
		return location != null ? location.getLatitude() : 0d;
	}
	
	public double getLongitude() {
		Location location = getLocation();
		// Same fallback and side effects as getLatitude.
		return location != null ? location.getLongitude() : 0d;
	}
	
	@Override
	public void onLocationChanged( Location location ) {
		this.location = location;
		// One fix is enough: the GPS is switched off until a position is old again
		GPSstarted = false;
		locationManager.removeUpdates( this );
	}
	@Override
	public void onProviderDisabled( String provider ) {}
	@Override
	public void onProviderEnabled( String provider ) {}
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras ) {
	    // Any of these statuses, including AVAILABLE, stops updates and clears the flag, so the
	    // next startGPS registers again.
	    if ( status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE || status == LocationProvider.AVAILABLE ) {
	    	GPSstarted = false;
	    	locationManager.removeUpdates( this );
	    }
	}

}
