package br.com.priteza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import br.com.priteza.android.WavesApp;
import br.com.priteza.android.bean.Banner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Either loads a row image into an ImageView, checked by position, or hands the bitmap to a
 * Banner.
 */
public class DownloadTask extends AsyncTask <String, Void, Bitmap>{
	private ImageView imageView;
	private int imageDefault;
	private WavesApp app;
	private DataAccessManager dataManager;
	private int position;
	private Banner banner;
	
	public DownloadTask(int position, ImageView imageView, int imageDefault, WavesApp app){
		this.dataManager = app.getDataManager();
		this.imageDefault = imageDefault;
		this.imageView = imageView;
		this.position = position;
		this.app = app;
	}
	
	public DownloadTask(Banner banner, WavesApp app){
		this.dataManager = app.getDataManager();
		this.banner = banner;
		this.app = app;
	}
	
	//Sample size for downsizing the image to the size of the ImageView
	public int calculateInSampleSize(BitmapFactory.Options options) {
	    int inSampleSize = 1;
	    //Banner downloads have no ImageView to fit
	    if (imageView == null) {
	    	return inSampleSize;
	    }
		int height = options.outHeight;
		int width = options.outWidth;
		
		int reqWidth = imageView.getWidth();
		int reqHeight = imageView.getHeight();
		
		//A view not laid out yet has no size to fit, so the image is not reduced
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);    
		    } else {
		        inSampleSize = Math.round((float)width / (float)reqWidth);
		    }
		}
		return inSampleSize;
	}
	
	/**
	 * Banner tasks leave imageDefault at 0, so their null imageView is never touched here.
	 */
	protected void onPreExecute(){
		if(imageDefault != 0){
			imageView.setImageResource(imageDefault);
		}
	}
	
	protected Bitmap doInBackground(String... params) {
		Bitmap result = null;
			
		//Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the dimensions.
		options.inJustDecodeBounds = true;
		
		// When offline the task returns null and caches nothing.
		if(app.isConnected()){
			String src = params[0]; 
			
			if(src != null){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				InputStream in = null;
				try {
					// URLs containing "https:" use the overload that takes the extra true flag.
					if(src.contains("https:")){
						in = dataManager.getInputStream(src, true);
					} else {
						in = dataManager.getInputStream(src);
					}
					
					if(in != null){
						int len;
						// Cancellation is checked after each 1 KB read. The thrown exception is
						// caught below, so a cancelled task returns null.
						while ((len = in.read(buffer)) >= 0) {
							if(isCancelled()){
								throw new Exception("Leitura abortada: "+src);
								
							}
							baos.write(buffer, 0, len);
						}
						// The whole stream is buffered because it is decoded twice: bounds first,
						// then pixels.
						buffer = baos.toByteArray();
						BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
						options.inSampleSize = calculateInSampleSize(options);
						options.inJustDecodeBounds = false;
						result = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
						// The bitmap is cached under the source URL, even when decoding returned
						// null.
						app.addImageToCache(src, result);
					}
				} catch (Exception e) {
					Log.i("DownloadTask.doInBackground", "Exception message: " + e.getMessage());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							Log.e("DownloadTask.doInBackground", "in.close(): "+e.getMessage(), e);
						}
					}
				}
			} else {
				//Caso o endereço da imagem esteja vazio e a imagem default setada, já passará ela no cache.
				if(imageDefault != 0){
					result = BitmapFactory.decodeResource(app.getResources(), imageDefault);
					app.addImageToCache(src, result);
				}
			}
		}
		return result;
	}
	
	protected void onPostExecute(Bitmap result) {
		//Only for an ImageView that is not null and has an Integer tag
		if(imageView != null && imageView.getTag() instanceof Integer){
			int position = (Integer)imageView.getTag();
			//If the position of the ImageView in the adapter is not the same of tag or result is null, do not change image.
			if(this.position == position && result != null){
				imageView.setImageBitmap(result);
			}
		} else if(banner != null){
			banner.setImage(result);
		}
	}
}
