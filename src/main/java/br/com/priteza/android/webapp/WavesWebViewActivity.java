/*
 * Hosts the WebView that shows the web app and a progress dialog around its page loads. onCreate
 * builds the dialog, connects WavesWebViewClient and WavesChromeClient to this activity, sets up
 * the WebView and loads the splash page or the offline page. The client reaches back through
 * getDialog to show and hide the dialog, and calls onBackPressed after handing a link out.
 * setUploadMessage stores a pending upload callback, which onActivityResult answers with a staged
 * copy of the chosen or photographed image. finish releases the dialog, the staged copy, the
 * WebView and location updates.
 */
package br.com.priteza.android.webapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.priteza.android.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Main activity for handling all the interaction with the
 * Waves WebApp.
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class WavesWebViewActivity extends Activity {
    
    public static final int CAMERA_RESULT_CODE = 987654321;
    /**
     * onActivityResult reacts only to this request code, and only while an upload callback is
     * pending.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 123456789;
    
    // Reference to the application object.
    private WavesApplication app;
    // The WebView that displays the Waves WebApp.
    private WebView webView;
    // A reference to a dialog box for control user experience
    private Dialog dialog;
    // Callback that receives the file chosen for an upload request.
    private ValueCallback<Uri> uploadMessage;
    // Holds the progress bar of the dialog
    private ProgressBar progressBar;
    // Holds a reference to the current image that
    // will be sent thru the WebViewClient.
    private File currentImage;
    // The Waves implementation of the WebViewClient
    private WavesWebViewClient wavesWebViewClient;
    
    /**
     * @return the main dialog of the activity
     */
    public Dialog getDialog() {
        // WavesWebViewClient shows this dialog when a load starts and dismisses it when the page
        // finishes.
        return dialog;
    }
    
    /**
     * @return the current {@link ProgressBar} reference for this Activity
     */
    public ProgressBar getProgressBar() {
        return progressBar;
    }
    
    /**
     * Sets the {@link ValueCallback} for the next
     * file upload request.
     */
    public void setUploadMessage(ValueCallback<Uri> value) {
        // onActivityResult answers this callback and clears it.
        this.uploadMessage = value;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waves_web_view);
        // Stores a reference to the application object for later use.
        Application application = getApplication();
        if (application instanceof WavesApplication) {
            // Reference the application object
            app = (WavesApplication) application;
        }
        // Gets the WebView from the layout
        View view = findViewById(R.id.wavesWebView_webView);
        if (view != null && view instanceof WebView) {
            webView = (WebView) view;
        }
        // Get's the dialog from the resource
        dialog = new Dialog(this, R.style.DialogStyle);
        // One dialog is built here and reused for every load. Being non-cancelable, it ignores the
        // back key, so the Cancel button below is the way out.
        dialog.setContentView(R.layout.waves_progress_dialog);
        dialog.setCancelable(false);
        // Get's the ProgressBar reference
        view = dialog.getWindow().findViewById(R.id.wavesProgressDialog_progressBar);
        if (view != null && view instanceof ProgressBar) {
            progressBar = (ProgressBar) view;
        }
        // Get's the button reference of the dialog
        view = dialog.getWindow().findViewById(R.id.wavesProgressDialog_btnCancel);
        if (view != null && view instanceof Button) {
            Button btnCancel = (Button) view;
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same handling as the back key: dismiss the dialog, then step back or close.
                    onBackPressed();
                }
            });
        }
        
        // Defines the behavior of the WebView
        wavesWebViewClient = new WavesWebViewClient(this);
        WavesChromeClient wavesChromeClient = new WavesChromeClient(this);
        // Sets the WebView
        webView.setDrawingCacheEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(wavesWebViewClient);
        webView.setWebChromeClient(wavesChromeClient);
        // Set the init settings on the WebView
        webView.getSettings().setPluginsEnabled(true);
        // The pages come over http: a script put in them reads no file of the device
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        // LOAD_NO_CACHE fetches every page from the network, so offline pages come only from
        // NETWORK_ERROR.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation permissions are stored under the app's internal files directory.
        webView.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        // Loads the Waves Site
        if (WavesApplication.isConnected()) {
            webView.loadUrl(WavesApplication.SPLASH);
        } else {
            webView.loadUrl(WavesApplication.NETWORK_ERROR);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
            // The intent is null when the picker or camera was cancelled.
            Uri image = intent != null ? intent.getData() : null;
            // The file WavesApplication.createImageFile last named. For example, a camera
            // returning RESULT_OK with no data and a 2048-byte file yields a file URI for it; a
            // 0-byte file leaves image null, and the callback gets null.
            File photo = WavesApplication.getCurrentImageFile();
            // Given an output file, the camera answers with no data: the photo is in that file.
            if (image == null && resultCode == RESULT_OK && photo != null && photo.length() > 0) {
                image = Uri.fromFile(photo);
            }
            if (image != null) {
                // Make a copy of the InputStream to a new File
                try {
                    // First remove the old file
                    removeCurrentImage();
                    // Set the new file
                    currentImage = WavesApplication.copyImage(getContentResolver().openInputStream(image));
                    // Now pass a copy of the uri to the WebView
                    if (currentImage != null && currentImage.exists()) {
                        // The page gets the staged copy in the app folder, not the URI the picker
                        // returned.
                        uploadMessage.onReceiveValue(Uri.fromFile(currentImage));
                    } else {
                        uploadMessage.onReceiveValue(null);
                    }
                } catch (FileNotFoundException e) {
                    uploadMessage.onReceiveValue(null);
                }
            } else {
                uploadMessage.onReceiveValue(null);
            }
            /* Nullify the reference in order to allow 
             * future communication with the WebApp. */
            uploadMessage = null;
        }
    }
    
    /**
     * Dismisses the main dialog.
     */
    private void dismissDialog() {
        // Dismissing a dialog whose window is gone can throw; the exception is ignored.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {}
        }
    }
    
    /**
     * Removes the current image from the staging storage.
     */
    private void removeCurrentImage() {
        // Deletes only the copy made by onActivityResult; the camera's file is left to
        // createImageFile.
        if (currentImage != null && currentImage.exists()) {
            currentImage.delete();
            currentImage = null;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        dismissDialog();
        // On one of the three entry pages, back closes the activity instead of walking the WebView
        // history.
        if (webView != null && webView.getUrl() != null && (webView.getUrl().equals(WavesApplication.HOME) 
                || webView.getUrl().equals(WavesApplication.HOME2) || webView.getUrl().equals(WavesApplication.SPLASH))) {
            finish();
        } else if (webView != null && webView.canGoBack()) {
            // The load in flight is stopped before stepping back in history.
            webView.stopLoading();
            webView.goBack();
        } else if (wavesWebViewClient != null && !wavesWebViewClient.isLoading()) {
            super.onBackPressed();
        }
    }
    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        // The dialog goes before the window does. After destroy the WebView must not be used
        // again, and stopLocation ends the updates the splash started.
        dismissDialog();
        removeCurrentImage();
        webView.removeAllViews();
        webView.destroy();
        app.stopLocation();
        super.finish();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onLowMemory()
     */
    @Override
    public void onLowMemory() {
        // Asks the WebView to release what memory it can before the default handling.
        webView.freeMemory();
        super.onLowMemory();
    }

}
