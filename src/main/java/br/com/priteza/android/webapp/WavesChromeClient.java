/*
 * Connects a web page in the app's WebView to native features. Load progress goes to the
 * activity's progress bar, and geolocation requests are granted for the asking origin without
 * being remembered. A file input opens an image chooser whose answer comes back to
 * WavesWebViewActivity.
 */
package br.com.priteza.android.webapp;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * {@link WebChromeClient} extension for the WebApp: shows the loading progress,
 * lets the page upload an image and use the location.
 * 
 */
public class WavesChromeClient extends WebChromeClient {
    
    // Hold a reference to the main activity
    private WavesWebViewActivity activity;
    
    /**
     * Default constructor.
     * 
     * @param activity the activity to be used.
     */
    public WavesChromeClient(WavesWebViewActivity activity) {
        // Every callback below reaches into this activity.
        this.activity = activity;
    }
    
    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // newProgress runs from 0 to 100, which fills a ProgressBar left at its default maximum of
        // 100.
        activity.getProgressBar().setProgress(newProgress);
    }
    
    /*
     * (non-Javadoc)
     * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The settings enable the geolocation for the WebApp
        callback.invoke(origin, true, false);
    }
    
    /**
     * Called when the page asks for a file: keeps the page's callback and lets the
     * user pick an image, or take a photo when there is a back camera. The result
     * reaches the page through the activity's onActivityResult.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The activity keeps this callback so that it can hand the chosen image to the page once
        // the result arrives.
        activity.setUploadMessage(uploadMsg);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // Only image types are offered by the content pickers.
        pick.setType("image/*");
        Intent chooser = Intent.createChooser(pick, "Escolha uma imagem");
        if (WavesApplication.hasBackCamera()) {
            // The photo is taken into a new image file of the app
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full photo to that file instead of returning
            // a thumbnail.
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(WavesApplication.createImageFile()));
            // EXTRA_INITIAL_INTENTS lists the camera next to the content pickers in the same
            // chooser.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
        }
        // The request code lets the activity tell this answer apart from other results.
        activity.startActivityForResult(chooser, WavesWebViewActivity.FILE_CHOOSER_RESULT_CODE);
    }

}
