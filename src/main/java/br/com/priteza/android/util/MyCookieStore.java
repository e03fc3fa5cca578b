/*
 * Mirrors the HTTP client's cookie store into SharedPreferences. The constructor reloads every
 * cookie_ entry, and each change made through addCookie, clearExpired or clear rewrites all
 * entries from getCookies under the store's lock.
 */
package br.com.priteza.android.util;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookies do cliente HTTP guardados nas preferências, para que o login continue depois de reiniciar
 * o aplicativo.
 */
public class MyCookieStore extends BasicCookieStore {
	private static final long serialVersionUID = 3186263917322406571L;
	private static final String PREFIX = "cookie_";
	private final transient SharedPreferences preferences;

	public MyCookieStore(SharedPreferences preferences) {
		this.preferences = preferences;
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFIX)) {
				// nome, valor, domínio, caminho e validade separados por tabulação
				String[] fields = preferences.getString(key, "").split("\t", -1);
				// The split above uses limit -1 so that a value saved without an expiry, which
				// ends in a tab, still yields an empty fifth field and fields[4] exists; every
				// value must carry the five tab-separated fields save writes.
				BasicClientCookie cookie = new BasicClientCookie(fields[0], fields[1]);
				cookie.setDomain(fields[2]);
				cookie.setPath(fields[3]);
				if (fields[4].length() > 0) {
					cookie.setExpiryDate(new Date(Long.parseLong(fields[4])));
				}
				// Calls super rather than this.addCookie, so loading doesn't run save and rewrite
				// the preferences once per cookie.
				super.addCookie(cookie);
			}
		}
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		super.addCookie(cookie);
		save();
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = super.clearExpired(date);
		save();
		return removed;
	}

	@Override
	public synchronized void clear() {
		super.clear();
		save();
	}

	private void save() {
		SharedPreferences.Editor editor = preferences.edit();
		// All old entries are dropped first, so the keys always run from cookie_0 upward with no
		// leftovers; three cookies shrinking to one leaves only cookie_0.
		for (String key : preferences.getAll().keySet()) {
			if (key.startsWith(PREFIX)) {
				editor.remove(key);
			}
		}
		List<Cookie> cookies = getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			editor.putString(PREFIX + i, cookie.getName() + "\t" + cookie.getValue() + "\t" + cookie.getDomain() + "\t"
					+ cookie.getPath() + "\t" + (cookie.getExpiryDate() != null ? cookie.getExpiryDate().getTime() : ""));
		}
		// commit writes synchronously, before the synchronized caller returns.
		editor.commit();
	}
}
