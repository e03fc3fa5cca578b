/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that can't be had
 * here. There is no Facebook app or dialog: authorize signs the local profile in at once, and
 * request answers "me" and "me/friends" from that profile and the friends a test adds. The token
 * carries the profile's id and name, as an ID token would, so that the server finds the same user.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private static final String profileId = "100001";
	private static final String profileName = "Surfista Local";
	private static final List<JSONObject> friends = new ArrayList<JSONObject>();

	private String accessToken;
	private long accessExpires;

	/**
	 * The app id is ignored here, whereas the SDK's constructor throws when it is null.
	 */
	public Facebook(String appId) {
	}

	/** A Facebook friend of the profile. */
	public static void addFriend(String id, String name) {
		try {
			friends.add(new JSONObject().put("id", id).put("name", name));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String profile = profileId + ":" + profileName;
		accessToken = "fb." + Base64.getUrlEncoder().withoutPadding().encodeToString(profile.getBytes(StandardCharsets.UTF_8));
		accessExpires = System.currentTimeMillis() + 60 * 60 * 1000;
		listener.onComplete(new Bundle());
	}

	/**
	 * This does nothing here, whereas the SDK completes a single sign-on result in it.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath) throws JSONException {
		if (!isSessionValid()) {
			return new JSONObject().put("error", new JSONObject().put("message", "no session")).toString();
		}
		String profile = new String(Base64.getUrlDecoder().decode(accessToken.substring(3)), StandardCharsets.UTF_8);
		JSONObject me = new JSONObject().put("id", profile.substring(0, profile.indexOf(':')))
				.put("name", profile.substring(profile.indexOf(':') + 1));
		if ("me/friends".equals(graphPath)) {
			return new JSONObject().put("data", new JSONArray(friends)).toString();
		}
		// Any other graph path also gets the profile here, whereas the SDK asks the Graph API for
		// that path.
		return me.toString();
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	/** What authorize reports back. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
