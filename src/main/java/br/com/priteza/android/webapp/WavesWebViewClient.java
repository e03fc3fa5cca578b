/*
 * Keeps the web app's own links inside the WebView and sends every other link to the system. It
 * also drives the activity's progress dialog: shown when a page starts or a link is followed,
 * dismissed when a page finishes. A loading flag, set when this client loads a link and cleared
 * when a page finishes, lets WavesWebViewActivity.onBackPressed refuse to close during a load.
 * Lost connectivity or a failed host lookup replaces the page with the bundled offline page.
 */
package br.com.priteza.android.webapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * {@link WebViewClient} extension for handling the links navigation
 * of the WebApp.
 * 
 */
public class WavesWebViewClient extends WebViewClient {
    
    // Hold a reference to the main activity
    private WavesWebViewActivity activity;
    // Whether a page is currently being loaded
    private boolean loading = false;
    
    /**
     * Default constructor.
     * 
     * @param activity the activity to be used.
     */
    public WavesWebViewClient(WavesWebViewActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Sets the loading of the new url location.
     * 
     * @param loading if is loading or not.
     */
    public synchronized void setLoading(boolean loading) {
        // Both accessors share this object's lock; the activity reads the flag from its back
        // handling.
        this.loading = loading;
    }
    
    /**
     * @return if is loading the WavesApp.
     */
    public synchronized boolean isLoading() {
        return loading;
    }
    
    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Show the progress dialog
        showDialog();
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only host lookup failures load the offline page; other error codes are just logged.
        if (errorCode == ERROR_HOST_LOOKUP) {
            // If there is no Internet access, load the error page
            view.stopLoading();
            view.loadUrl(WavesApplication.NETWORK_ERROR);
        }
        Log.i("WavesApp", "ERROR_CODE: " + errorCode + "\n\nDESCRIPTION: " + description + "\n\nFAILING-URL: " + failingUrl);
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked before every link; when offline, the offline page loads whatever URL was asked
        // for.
        if (!WavesApplication.isConnected()) {
            // Identifies that there is no Internet access
            view.stopLoading();
            view.loadUrl(WavesApplication.NETWORK_ERROR);   
        } else if (!activity.isFinishing()) {
            // NETWORK_ERROR is a file: URL that isWebAppHost rejects by its scheme, so it is
            // allowed here by name, for links that lead to it.
            if (isWebAppHost(url)
                    || url.equals(WavesApplication.NETWORK_ERROR)) {
                // The URL will be handled for the same view (WebView)
                showDialog();
                setLoading(true);
                view.loadUrl(url);
            } else {
                // Launch the URL with the default android client
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // onBackPressed then steps the WebView back or closes the activity by its own
                // rules, clearing the link that was handed out.
                activity.onBackPressed();
            }
        }
        // Returning true for every URL means the WebView never follows a link by itself: allowed
        // ones are loaded by loadUrl above, and nothing loads while the activity is finishing.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Also runs for loads this client did not start, such as the first page, and clears the
        // flag either way.
        setLoading(false);
        dismissDialog();
    }
    
    /**
     * @return whether the url points over http(s) to a host of the WebApp,
     * its ads server or facebook, or to one under them.
     */
    private static boolean isWebAppHost(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        // Locale.US keeps lowercasing the same on any device locale, for example one with a
        // dotless i.
        scheme = scheme.toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        // The leading dot makes the bare host match as well as its subdomains:
        // "app.seaside.example" becomes ".app.seaside.example" and matches, while
        // ".myapp.seaside.example" does not.
        String labels = "." + host.toLowerCase(Locale.US);
        return labels.endsWith(".app.seaside.example")
                || labels.endsWith(".ads.seaside.example")
                || labels.endsWith(".facebook.com");
    }
    
    /**
     * Shows the progress dialog.
     */
    private void showDialog() {
        // show and dismiss can throw once the activity's window is gone; the exception is ignored
        // and the load goes on.
        if (!activity.getDialog().isShowing()) {
            try {
                activity.getDialog().show();
            } catch (Exception e) {}
        }
    }
    
    /**
     * Dismisses the progress dialog.
     */
    private void dismissDialog() {
        if (activity.getDialog().isShowing()) {
            try {
                activity.getDialog().dismiss();
            } catch (Exception e) {}
        }
    }

}
