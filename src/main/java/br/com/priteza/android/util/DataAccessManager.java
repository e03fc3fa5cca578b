package br.com.priteza.android.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.util.Log;

import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Account;
import br.com.priteza.android.bean.Ads;
import br.com.priteza.android.bean.ForecastData;
import br.com.priteza.android.bean.Friend;
import br.com.priteza.android.bean.HistoryReports;
import br.com.priteza.android.bean.Map;
import br.com.priteza.android.bean.Podcast;
import br.com.priteza.android.bean.Report;
import br.com.priteza.android.bean.Spot;
import br.com.priteza.android.bean.Tide;
import br.com.priteza.android.bean.XmlData;
import br.com.priteza.android.bean.Zone;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DataAccessManager {
	public final static String urlLogin = "http://api.surfapp.example/iphone/Login";
	public final static String urlSurfReport = "http://api.surfapp.example/iphone/SurfReport";
	public final static String urlAddNewReport = "http://api.surfapp.example/iphone/AddNewReport";
	public final static String urlUploadReportPhoto = "http://api.surfapp.example/iphone/UploadReportPhoto";
	public final static String urlStateSurfReport = "http://api.surfapp.example/iphone/StateSurfReport";
	public final static String urlTideFeedJson = "http://api.surfapp.example/view/TideFeedJson";
	public final static String urlJsonForecast = "http://forecast.surfapp.example/json.do";
	public final static String urlSearchSpot = "http://api.surfapp.example/iphone/SearchSurfSpot";
	public final static String urlMyReports = "http://api.surfapp.example/iphone/MyReports";
	public final static String urlMyFavorites = "http://api.surfapp.example/iphone/MyFavorites";
	public final static String urlMyFriends = "http://api.surfapp.example/iphone/MyFriends";
	public final static String urlSearchFriends = "http://api.surfapp.example/iphone/SearchFriends";
	public final static String urlAddFriend = "http://api.surfapp.example/iphone/AddFriend";
	public final static String urlRemoveFriend = "http://api.surfapp.example/iphone/RemoveFriend";
	public final static String urlCreateUser = "http://api.surfapp.example/iphone/CreateUser";
	public final static String urlAddNewSpot = "http://api.surfapp.example/iphone/AddNewSpot";
	public final static String urlListTides = "http://api.surfapp.example/iphone/List?list=tides";
	public final static String urlMap = "http://forecast.surfapp.example/maps/";
	public final static String urlPodcast = "http://api.surfapp.example/iphone/List?list=podcasts";
	public final static String urlPodcastWithId = "http://api.surfapp.example/iphone/Podcasts?id=";
	public final static String urlRadio = "http://api.surfapp.example/iphone/Radio";
	public final static String urlAdsDelivery = "http://banners.surfapp.example/www/delivery/xmlsc.php?zones=banner1=363%7Cbanner2=363%7Cbanner3=363%7C&nz=1&blockcampaign=1";
	public final static String urlAdsIntervention = "http://banners.surfapp.example/www/delivery/xmlsc.php?zones=banner1=427%7Cbanner2=427%7Cbanner3=427%7C&nz=1&blockcampaign=1";
	public final static String urlNews = "http://api.surfapp.example/mobile/";
	public final static String urlAddMyFavorite = "http://api.surfapp.example/iphone/SetFavorite";
	public final static String urlRemoveMyFavorite = "http://api.surfapp.example/iphone/SetFavorite";
	public final static String urlRemoveReport = "http://api.surfapp.example/iphone/RemoveReport";

	private WavesApp app;
	private HttpClient httpClient;
	private HttpResponse response;
	private static XmlData xmlData;
	private boolean stopBitmapDownload = false;

	private HttpGet requestGet;

	public DataAccessManager(HttpClient httpClient, WavesApp app) {
		this.httpClient = httpClient;
		this.app = app;
	}

	public static void setXmlData(XmlData xmlData) {
		DataAccessManager.xmlData = xmlData;
	}

	public static XmlData getXmlData() {
		if (DataAccessManager.xmlData == null) {
			DataAccessManager.xmlData = new XmlData();
		}
		return DataAccessManager.xmlData;
	}

	/**
	 * Recupera as zonas com seus reports, de um estado específico ou da
	 * localização atual do dispositivo.
	 * 
	 * @param stateId
	 *            Id do estado desejado
	 * @param report
	 *            Valor enviado no parâmetro report da requisição.
	 * @return Lista de zonas, ou null se a requisição falhar.
	 */
	public List<Zone> getStateReports(Integer stateId, boolean report) {
		String url = urlStateSurfReport;

		double lat = app.getLatitude();
		double lon = app.getLongitude();

		if (stateId != null) {
			url += "?stateId=" + stateId;
			if (lat != 0 && lon != 0) {
				url += "&lat=" + lat;
				url += "&lon=" + lon;
			}
			url += "&report=" + report;
		} else if (lat != 0 && lon != 0) {
			url += "?lat=" + lat;
			url += "&lon=" + lon;
			url += "&report=" + report;
		} else {
			url += "?report=" + report;
		}
		Log.i("DataAccessManager.getStateReports", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXZoneParser.parseZones(instr);
	}

	/**
	 * Busca o report detalhado de um spot específico.
	 * 
	 * @param spotId
	 *            Id do spot do qual desejamos detalhes
	 * @return Report do spot, ou null se a requisição falhar.
	 */
	public Report getSpotReport(Integer spotId) {
		String url = urlSurfReport;

		if (spotId != null) {
			url += "?surfSpotId=" + spotId;
		}

		Log.i("DataAccessManager.getSpotReport", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXSurfReportParser.parseReport(instr);
	}

	/**
	 * Recupera as informações de uma determinada maré dada por ID
	 * 
	 * @param tideId
	 *            Id da maré desejada.
	 * @return Objeto de maré contendo as informações recuperadas do JSON
	 *         correspondente
	 */
	public Tide getTide(Integer tideId) {
		String url = urlTideFeedJson;

		if (tideId != null) {
			url += "?id=" + tideId + "&tz=-02:00&lon=-46.349&lat=-23.971";
		}

		Log.i("DataAccessManager.getTide", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return JSONTideParser.parseTide(instr);
	}

	/**
	 * Recupera dados dos forecasts
	 * 
	 * @param id
	 *            ID do spot / área que se deseja recuperar os dados.
	 * @return Um objeto do tipo ForecastData preenchido.
	 */
	public ForecastData getForecastData(String id) {
		String url = urlJsonForecast;

		if (id != null) {
			url += "?reference=" + id;
		}

		Log.i("DataAccessManager.getForecastData", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return JSONForecastParser.parseForecastData(instr);
	}

	/**
	 * Retornará a conta de um usuário dados email/password.
	 * 
	 * @return Account do usuário
	 */
	public Account getAccount(String email, String password) {
		Account account;
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);

		// As credenciais vão no corpo do POST, não no endereço
		if (email != null && password != null) {
			params.add(new BasicNameValuePair("email", email.trim()));
			params.add(new BasicNameValuePair("password", password.trim()));
		}

		// A senha não vai para o log
		Log.i("DataAccessManager.getAccount(String email, String password)",
				"url: " + urlLogin);

		InputStream instr = getInputStream(urlLogin, params);

		if (instr == null) {
			account = null;
		} else {
			account = SAXAccountParser.parseAccount(instr);
			account.setPassword(password);
		}

		return account;
	}

	/**
	 * Retornará a conta do usuário dado o token de acesso.
	 */
	public Account getAccount(String access_token) {
		String url = urlLogin;

		if (access_token != null) {
			url += "?access_token=" + access_token;
		}

		// O token não vai para o log
		Log.i("DataAccessManager.getAccount(String access_token)", "url: "
				+ urlLogin);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXAccountParser.parseAccount(instr);
	}

	public int makeWaveCheck(final int spotId, final int waveSize,
			final String formation, final String windIntensity,
			final String comment, final String waveDirection,
			final String windDirection, final boolean isPrivate,
			final String access_token) {
		InputStream instr = null;

		String url = urlAddNewReport;

		try {

			url += "?surfSpotId=" + spotId;
			url += "&waveSize=" + waveSize;
			url += "&formation=" + formation;
			url += "&windIntensity=" + windIntensity;
			url += "&comment=" + URLEncoder.encode(comment.trim(), "UTF-8");
			url += "&waveDirection=" + waveDirection;
			url += "&windDirection=" + windDirection;
			url += "&private=" + isPrivate;

			double lat = app.getLatitude();
			double lon = app.getLongitude();

			if (lat != 0 && lon != 0) {
				url += "&dlat=" + lat;
				url += "&dlon=" + lon;
			}

			if (access_token != null) {
				url += "&accessToken=" + access_token;

				// tenta conectar no facebook
				try {

					JSONObject params = new JSONObject(app.getFacebook()
							.request("me"));

					url += "&fbid=" + params.getString("id");

				} catch (Exception ex) {
					Log.e("DataAccessManager",
							"Erro no método makeWaveCheck():" + ex.getMessage(),
							ex);
				}
			}

			Log.i("DataAccessManager.makeWaveCheck", "url: "
					+ (access_token != null ? url.replace(access_token, "****") : url));

			HttpGet requestGet = new HttpGet(url);
			requestGet.setHeader("Accept", "text/plain");

			HttpResponse response = httpClient.execute(requestGet);
			instr = response.getEntity().getContent();

			if (response.getStatusLine().getStatusCode() == 200) {

				// pega o id do report
				Report report = SAXMakeWavecheckParser
						.parseMakeWavecheck(instr);
				return report.getId();

			} else {
				return 0;
			}

		} catch (NotLoggedException e) {
			// Usuário não logado.
		} catch (Exception e) {
			Log.e("DataAccessManager",
					"Erro ao fazer o wavecheck(): " + e.getMessage(), e);
		} finally {
			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					Log.e("DataAccessManager.makeWaveCheck",
							"Erro ao fechar o InputStream: " + e.getMessage(), e);
				}
			}
		}
		return 0;
	}

	public boolean uploadReportPhoto(final int reportId, final Bitmap photo) {

		String url = urlUploadReportPhoto;
		HttpEntity httpEntity;
		try {

			url += "?id=" + reportId;

			Log.i("DataAccessManager.uploadReportPhoto", "url: " + url);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] data = bos.toByteArray();
			ByteArrayBody bab = new ByteArrayBody(data, "photo.jpg");

			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder
					.create();
			multipartEntity.addPart("picture", bab);
			httpEntity = multipartEntity.build();

			HttpPost requestPost = new HttpPost(url);
			requestPost.setHeader("Accept", "text/plain");
			requestPost.setEntity(httpEntity);

			HttpResponse response = httpClient.execute(requestPost);
			// Lê a resposta até o fim, o que devolve a conexão
			EntityUtils.consume(response.getEntity());

			if (response.getStatusLine().getStatusCode() == 200) {
				return true;
			}
		} catch (Exception e) {
			Log.e("DataAccessManager",
					"Erro ao fazer o wavecheck: " + e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Recebe uma String de busca e retorna a lista de spots resultantes da
	 * mesma.
	 * 
	 * @param search
	 *            String de busca informada pelo usuário.
	 * @return Lista de spots resultante.
	 */
	public List<Spot> searchSpot(String search, Double lat, Double lon,
			boolean report) {
		String url = urlSearchSpot;

		try {
			if (search != null) {
				url += "?search=" + URLEncoder.encode(search, "UTF-8");
				url += "&report=" + report;
			} else if (lat != null && lon != null) {
				url += "?lat=" + lat;
				url += "&lon=" + lon;
				url += "&report=" + report;
			}
		} catch (Exception e) {
			Log.e("DataAccessManager", "Erro ao procurar pico " + search, e);
		}
		Log.i("DataAccessManager.searchSpot", "url: " + url);

		InputStream instr = this.getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXSearchSpotParser.parseSpots(instr);
	}

	/**
	 * Recupera/refresh os reports do usuário atualmente logado.
	 * 
	 * @return Lista de wavechecks do usuário.
	 */
	public HistoryReports getMyReports() {
		String url = urlMyReports;

		Log.i("DataAccessManager.getMyReports", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		HistoryReports historyReports = null;
		try {
			historyReports = SAXMyReportsParser.parseMyReports(instr);
		} catch (NotLoggedException e) {

		}

		return historyReports;
	}

	/**
	 * Recupera/refresh os reports do usuário atualmente logado.
	 * 
	 * @return Lista de wavechecks do usuário.
	 */
	public HistoryReports getMyReports(int currentPage) {
		String url = urlMyReports;

		if (currentPage > 0) {
			url += "?currentPage=" + currentPage;
		}

		Log.i("DataAccessManager.getMyReports", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		HistoryReports historyReports = null;
		try {
			historyReports = SAXMyReportsParser.parseMyReports(instr);
		} catch (NotLoggedException e) {

		}

		return historyReports;
	}

	public Report getUserReport(Integer reportId) {
		String url = urlSurfReport;

		if (reportId != null) {
			url += "?surfReportId=" + reportId;
			url += "&compact=true";
		}

		Log.i("DataAccessManager.getUserReport", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXSurfReportParser.parseReport(instr);
	}

	public List<Object> getTides() {
		String url = urlListTides;

		Log.i("DataAccessManager.getTides", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}
		return SAXTideParser.parseTides(instr);
	}

	public Map getMap(String url) {

		Log.i("DataAccessManager.getMap", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}
		return SAXXmlSmallParser.parseMap(instr);
	}

	public List<Podcast> getPodcasts() {
		String url = urlPodcast;

		Log.i("DataAccessManager.getPodcasts", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXPodcastParser.parsePodcasts(instr);
	}

	public List<Podcast> getPodcastsWithId(int id) {
		String url = urlPodcastWithId + id;

		Log.i("DataAccessManager.getPodcastsWithId(id)", "url: " + urlPodcastWithId);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXPodcastWithIdParser.parsePodcasts(instr);
	}

	public List<Podcast> getPodcastsWithId(int id, int currentPage) {
		String url = urlPodcastWithId + id + "&currentPage=" + currentPage;

		Log.i("DataAccessManager.getPodcastsWithId(id, currentPage)", "url: " + urlPodcastWithId);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXPodcastWithIdParser.parsePodcasts(instr);
	}

	public List<Podcast> getRadioPodcasts() {
		String url = urlRadio;

		Log.i("DataAccessManager.getRadioPodcasts", "url: " + urlRadio);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXRadioParser.parsePodcasts(instr);
	}

	public List<Report> getFavoritesSpots() {
		String url = urlMyFavorites;

		Log.i("DataAccessManager.getFavoritesSpots", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		List<Report> spots = null;
		try {
			spots = SAXFavoritesSpotsParser.parseMyReports(instr);
		} catch (NotLoggedException e) {

		}

		return spots;
	}

	public boolean addFavoriteSpot(int id) {
		String url = urlAddMyFavorite;

		if (id != 0) {
			url += "?add=" + id;
		}

		Log.i("DataAccessManager.addFavoriteSpot", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}

	public boolean removeFavoriteSpot(int id) {
		String url = urlRemoveMyFavorite;

		if (id != 0) {
			url += "?remove=" + id;
		}

		Log.i("DataAccessManager.removeFavoriteSpot", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}

	}

	public List<Friend> getMyFriends() {
		String url = urlMyFriends;

		Log.i("DataAccessManager.getMyFriends", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		List<Friend> friends = null;
		try {
			friends = SAXMyFriendsParser.parseMyFriends(instr);
		} catch (NotLoggedException e) {

		}

		return friends;
	}

	public List<Friend> searchFriends(String name) {
		String url = urlSearchFriends;

		if (name != null) {
			try {
				url += "?search=" + URLEncoder.encode(name.trim(), "UTF-8");
			} catch (Exception e) {
				Log.e("DataAccessManager",
						"Erro no método searchFriends(name): " + e.getMessage(), e);
			}
		}

		
		Log.i("DataAccessManager.searchFriends", "url: " + url);
		
		InputStream instr = getInputStream(url);
		if (instr == null) {
			return null;
		}

		return SAXSearchFriendsParser.parseSearch(instr);
	}

	// Busca no servidor os amigos do usuário no Facebook.
	public List<Friend> searchFacebookFriends() {

		List<Friend> friends = new ArrayList<Friend>();

		try {

			JSONObject facebookParams = new JSONObject(app.getFacebook()
					.request("me/friends"));
			JSONArray facebookData = facebookParams.getJSONArray("data");

			for (int i = 0; i < facebookData.length(); i++) {
				JSONObject facebookObject = facebookData.getJSONObject(i);

				Friend friend = new Friend();

				friend.setFbId(facebookObject.getString("id"));
				friend.setName(facebookObject.getString("name"));

				friends.add(friend);
			}
			
		} catch (Exception ex) {
			Log.e("FriendsRequestListener",
					"Erro no método onComplete():" + ex.getMessage(), ex);
			return null;
		}
		
		if(!friends.isEmpty()){
			String fbIds = friends.get(0).getFbId();
			for(int i = 1; i < friends.size(); i++){
				fbIds += "," + friends.get(i).getFbId();
			}
			
			InputStream instr = this.getFbFriends(fbIds);
			
			if (instr == null) {
				return null;
			}
	
			return SAXSearchFriendsParser.parseSearch(instr);
		}
		
		return null;
	
	}
	
	
	// Busca no servidor os amigos a partir dos emails dos contatos do usuário
		public List<Friend> searchContactList() {
			
			String mails = "";
			List<Friend> friends = null;
			
		    ContentResolver cr = app.getApplicationContext().getContentResolver();
		    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null,null);
		        while (phones.moveToNext()) {
		            mails += (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))) + ",";
		        }
		        phones.close();
		      	
		        InputStream in = this.getContactFriends(mails);
				
				if (in != null) {
					friends = SAXSearchFriendsParser.parseSearch(in);
					}

			
				return friends;
				}

	public List<Friend> searchFriends(String name, int currentPage) {
		String url = urlSearchFriends;

		if (name != null && currentPage != 0) {
			try {
				url += "?search=" + URLEncoder.encode(name.trim(), "UTF-8")
						+ "&currentPage=" + currentPage;
			} catch (Exception e) {
				Log.e("DataAccessManager",
						"Erro no método searchFriends(name, currentPage): " + e.getMessage(), e);
			}
		}

		Log.i("DataAccessManager.searchFriends(String name, int currentPage)",
				"url: " + url);

		InputStream instr = getInputStream(url);
		if (instr == null) {
			return null;
		}

		return SAXSearchFriendsParser.parseSearch(instr);
	}

	public boolean addFriend(int id) {
		String url = urlAddFriend;

		if (id != 0) {
			url += "?id=" + id;
		}

		Log.i("DataAccessManager.addFriend", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}
	}

	public boolean removeFriend(int id) {
		String url = urlRemoveFriend;

		if (id != 0) {
			url += "?id=" + id;
		}

		Log.i("DataAccessManager.removeFriend", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}

	}

	public boolean createUser(String name, String email, String password) {

		List<NameValuePair> params = new ArrayList<NameValuePair>(3);

		// A senha vai no corpo do POST, não no endereço
		if (name != null && email != null && password != null) {
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
		}

		// A senha não vai para o log
		Log.i("DataAccessManager.createUser", "url: " + urlCreateUser);

		InputStream instr = getInputStream(urlCreateUser, params);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}

	}

	public boolean addNewSpot(String name) {
		double lat;
		double lon;
		String url = urlAddNewSpot;

		if (name != null) {
			try {
				url += "?name=" + URLEncoder.encode(name, "UTF-8");
			} catch (Exception e) {
				url += "?name=";
				Log.e("DataAccessManager",
						"Erro no método addNewSpot: " + e.getMessage(), e);
			}
			lat = app.getLatitude();
			lon = app.getLongitude();

			if (lat != 0 && lon != 0) {
				url += "&lat=" + lat;
				url += "&lon=" + lon;
			}

		}

		Log.i("DataAccessManager.addNewSpot", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return false;

		} else {

			if (instr != null) {
				try {
					instr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return true;
		}

	}

	public Ads getAdsDelivery() {
		String url = urlAdsDelivery;
		Log.i("DataAccessManager.getAdsDelivery", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}

		return SAXAdsDelivery.parseAdsDelivery(instr);
	}

	public Ads getAdsIntervention() {
		String url = urlAdsIntervention;
		Log.i("DataAccessManager.getAdsIntervention", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr == null) {
			return null;
		}
		return SAXAdsDelivery.parseAdsDelivery(instr);
	}

	public void setToAdsLogUrl(String url) {
		Log.i("DataAccessManager.setToAdsLogUrl", "url: " + url);
		InputStream instr = getInputStream(url);

		if (instr != null) {
			try {
				instr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	public void removeReport(long reportId) {
		String url = urlRemoveReport;

		if (reportId > 0) {
			url += "?id=" + reportId;
		}

		Log.i("DataAccessManager.removeReport", "url: " + url);

		InputStream instr = getInputStream(url);

		if (instr != null) {
			try {
				instr.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized InputStream getInputStream(String urlStr) {
		InputStream instr = null;

		// Os parâmetros podem conter credenciais e não vão para o log
		int queryStart = urlStr != null ? urlStr.indexOf('?') : -1;
		Log.i("DataAccessManager.getInputStream", "url: "
				+ (queryStart >= 0 ? urlStr.substring(0, queryStart) : urlStr));

		requestGet = new HttpGet(urlStr);
		requestGet.setHeader("Accept", "text/plain");

		try {
			response = httpClient.execute(requestGet);
		} catch (Exception e) {
			Log.i("DataAccessManager.getInputStream",
					"Execução interrompida: " + e.getMessage());
			return instr;
		}

		if (response.getStatusLine().getStatusCode() != 200) {
			try {
				response.getEntity().getContent().close();
			} catch (Exception e) {
				Log.i("DataAccessManager.getInputStream",
						"Erro ao fechar InputStream (response.getEntity().getContent().close()): "
								+ e.getMessage());
			}
			return null;
		}

		try {
			instr = response.getEntity().getContent();
		} catch (Exception e) {
			instr = null;
			Log.e("DataAccessManager.getInputStream",
					"Erro ao ler InputStream (response.getEntity().getContent()): "
							+ e.getMessage(), e);
		}

		return instr;
	}

	/**
	 * Como getInputStream(String), mas envia os parâmetros no corpo de um POST.
	 */
	public synchronized InputStream getInputStream(String urlStr, List<NameValuePair> params) {
		HttpPost post = new HttpPost(urlStr);
		post.setHeader("Accept", "text/plain");
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse answer = httpClient.execute(post);
			if (answer.getStatusLine().getStatusCode() == 200) {
				return answer.getEntity().getContent();
			}
			EntityUtils.consume(answer.getEntity());
		} catch (Exception e) {
			Log.i("DataAccessManager.getInputStream", "Execução interrompida: " + e.getMessage());
		}
		return null;
	}

	public synchronized InputStream getInputStream(String urlStr, boolean https) {
		InputStream instr = null;

		if (https) {
			URL url = null;
			try {
				url = new URL(urlStr);
			} catch (Exception e) {
				Log.e("DataAccessManager.getInputStream",
						"Erro ao ler InputStream (response.getEntity().getContent()): "
								+ e.getMessage(), e);
			}

			if (url != null) {

				HttpHost httpHost = new HttpHost(url.getHost(), 443, "https");

				requestGet = new HttpGet(urlStr);
				requestGet.setHeader("Accept", "text/plain");

				try {
					response = httpClient.execute(httpHost, requestGet);
				} catch (Exception e) {
					Log.i("DataAccessManager.getInputStream",
							"Execução interrompida: " + e.getMessage());
					return instr;
				}

				int status = response.getStatusLine().getStatusCode();

				if (status != 200) {
					try {
						response.getEntity().getContent().close();
					} catch (Exception e) {
						Log.i("DataAccessManager.getInputStream",
								"Erro ao fechar InputStream (response.getEntity().getContent().close()): "
										+ e.getMessage());
					}
				}

				else {
					try {
						instr = response.getEntity().getContent();
					} catch (Exception e) {
						instr = null;
						Log.e("DataAccessManager.getInputStream",
								"Erro ao ler InputStream (response.getEntity().getContent()): "
										+ e.getMessage(), e);
					}
				}
			}
		} else {
			requestGet = new HttpGet(urlStr);
			requestGet.setHeader("Accept", "text/plain");

			try {
				response = httpClient.execute(requestGet);
			} catch (Exception e) {
				Log.i("DataAccessManager.getInputStream",
						"Execução interrompida: " + e.getMessage());
				return instr;
			}

			int status = response.getStatusLine().getStatusCode();

			if (status != 200) {
				try {
					response.getEntity().getContent().close();
				} catch (Exception e) {
					Log.i("DataAccessManager.getInputStream",
							"Erro ao fechar InputStream (response.getEntity().getContent().close()): "
									+ e.getMessage());
				}
			}

			else {
				try {
					instr = response.getEntity().getContent();
				} catch (Exception e) {
					instr = null;
					Log.e("DataAccessManager.getInputStream",
							"Erro ao ler InputStream (response.getEntity().getContent()): "
									+ e.getMessage(), e);
				}
			}
		}
		return instr;
	}

	private InputStream getFbFriends(String fbIds) {
		
		String url = urlSearchFriends;

		Log.i("DataAccessManager.getFbFriends", "url: " + url + "\nparams: " + fbIds);

		HttpPost requestPost = new HttpPost(url);
		requestPost.setHeader("Accept", "text/plain");

		List<NameValuePair> post = new ArrayList<NameValuePair>(1);
		post.add(new BasicNameValuePair("fbids", fbIds));

		try {
			requestPost.setEntity(new UrlEncodedFormEntity(post));
		} catch (UnsupportedEncodingException e) {
			Log.e("DataAccessManager.getFbFriends","Erro em 'requestPost.setEntity(new UrlEncodedFormEntity(nameValuePairs))': " + e.getMessage(), e);
		} 

		InputStream instr = null;
		HttpResponse response;

		try {
			response = httpClient.execute(requestPost);
		} catch (Exception e) {
			Log.i("DataAccessManager.getFbFriends","Execução interrompida: " + e.getMessage());
			return null;
		}

		if (response.getStatusLine().getStatusCode() != 200) {
			try {
				response.getEntity().getContent().close();
			} catch (Exception e) {
				Log.i("DataAccessManager.getFbFriends", "Erro ao fechar InputStream (response.getEntity().getContent().close()): " + e.getMessage());
			}
			return null;
		}

		try {
			instr = response.getEntity().getContent();
		} catch (Exception e) {
			instr = null;
			Log.e("DataAccessManager.getFbFriends","Erro ao ler InputStream (response.getEntity().getContent()): " + e.getMessage(), e);
		}
		
		return instr;
	}
	
	// Envia ao servidor os emails dos contatos do usuário para buscar amigos
	private InputStream getContactFriends(String mails) {
		
		String url = urlSearchFriends;

		// Os e-mails dos contatos não vão para o log
		Log.i("DataAccessManager.getContactFriends", "url: " + url);

		HttpPost requestPost = new HttpPost(url);
		requestPost.setHeader("Accept", "text/plain");

		List<NameValuePair> post = new ArrayList<NameValuePair>(1);
		post.add(new BasicNameValuePair("emails", mails));

		try {
			requestPost.setEntity(new UrlEncodedFormEntity(post));
		} catch (UnsupportedEncodingException e) {
			Log.e("DataAccessManager.getContactFriends","Erro em 'requestPost.setEntity(new UrlEncodedFormEntity(nameValuePairs))': " + e.getMessage(), e);
		} 

		InputStream instr = null;
		HttpResponse response;

		try {
			response = httpClient.execute(requestPost);
		} catch (Exception e) {
			Log.i("DataAccessManager.getContactFriends","Execução interrompida: " + e.getMessage());
			return null;
		}

		if (response.getStatusLine().getStatusCode() != 200) {
			try {
				response.getEntity().getContent().close();
			} catch (Exception e) {
				Log.i("DataAccessManager.getContactFriends", "Erro ao fechar InputStream (response.getEntity().getContent().close()): " + e.getMessage());
			}
			return null;
		}

		try {
			instr = response.getEntity().getContent();
		} catch (Exception e) {
			instr = null;
			Log.e("DataAccessManager.getContactFriends","Erro em 'response.getEntity().getContent()': " + e.getMessage(), e);
		}
		
		return instr;
	}

	public synchronized void stopBitmapDownload() {
		stopBitmapDownload = true;
	}

	public Bitmap getBitmap(String urlStr) {
        Bitmap bitmap = null;
        
        InputStream is = null;
        
        BufferedOutputStream out = null;
        
        try {
                is = new BufferedInputStream(getInputStream(urlStr), 1024);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, 1024);
                
                byte[] buffer = new byte[1024];
                int len;

                stopBitmapDownload = false;
                while ((len = is.read(buffer)) >= 0 && !stopBitmapDownload) {
                        out.write(buffer, 0, len);
                }
                
                out.flush();
                byte[] data = dataStream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();

                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
                Log.e("", "Could not load Bitmap from: " + urlStr);
        } finally {
               
                if (is != null) {
                        try {
                                is.close();
                        } catch (Exception e) {
                        }
                }
                
                if (out != null) {
                    try {
                            out.close();
                    } catch (Exception e) {
                    }
            }
               
        }

        return bitmap;
	}
}
