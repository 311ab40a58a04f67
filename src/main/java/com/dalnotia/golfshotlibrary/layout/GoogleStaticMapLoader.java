/*
 * Fetches a satellite image of one square size from a static map web service, stages it in a
 * temporary file, and renders it rotated into a shared working bitmap written as a JPEG to the
 * given path. startMapLoad issues the request and ignores calls while one is running. The download
 * callback writes the temp file and posts onDownloadComplete through mHandler, which clears the
 * flag that isMapLoaded reports. saveMap must follow a successful load, since it reads and then
 * deletes the temp file.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.FileUtility;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.WebGet;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.apache.http.StatusLine;

public class GoogleStaticMapLoader implements IMapLoader {

	private Bitmap mWorkingBitmap;
	private int mMapDimentions;
	private boolean mIsLoading = false;
	private String mToken = null;
	private Settings mSettings = null;
	/**
	 * Bound to the looper of the constructing thread, so the loading flag is cleared there rather
	 * than on the download callback's thread.
	 */
	Handler mHandler = new Handler();
	private Runnable onDownloadComplete = new Runnable() {
		
		@Override
		public void run() {
			mIsLoading = false;
			
		}
		
	};

	public GoogleStaticMapLoader(int mapDimentions, Bitmap workingBitmap) {
		
		mMapDimentions = mapDimentions;
		mWorkingBitmap = workingBitmap;
		mSettings = Settings.find();
	}
	
	@Override
	public boolean hasExpired() {
		// This loader never reports expiry; a load ends only when the download callback posts
		// onDownloadComplete.
		return false;
	}
	
	@Override
	public boolean isMapLoaded() throws Exception {
		return !mIsLoading;
	}
	
	@Override
	public void saveMap(String imageName, Map map) throws Exception {
		// Create a canvas to work with
		Canvas canvas = new Canvas(mWorkingBitmap);
		// we create the matrix for rotating and translating the canvas
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setRotate((float)-map.getBearing(), (float)mMapDimentions / 2.0f, (float)mMapDimentions / 2.0f);
		Matrix translateMatrix = new Matrix();
		translateMatrix.setTranslate(-((float)mMapDimentions / 6.0f), -((float)mMapDimentions / 6.0f));
		// concat the two matrixes    
	    final Matrix matrix = new Matrix();
	    matrix.preConcat(translateMatrix);
	    // The rotation about the centre applies first, then a shift of mMapDimentions/6 up and
	    // left; with 600 that shift is 100 pixels.
	    matrix.preConcat(rotateMatrix);
	    // Load the temp bitmap from the temp file
	    Bitmap temp = BitmapFactory.decodeFile(Constants.TEMP_FILE);
		// draw it
	    canvas.drawBitmap(temp, matrix, new Paint());
	    // clear up the temp bitmap
	    temp.recycle();
	    
	    // The staged download is deleted after drawing, so each temp file is drawn once.
	    File tempFile = new File(Constants.TEMP_FILE);
	    tempFile.delete();
	    File imageFile = new File(imageName);
	    imageFile.createNewFile();
        
        // Write the data to storage
        FileOutputStream outStream = new FileOutputStream(imageName);
        // The JPEG is written straight to the imageName path at quality 80.
        mWorkingBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
        outStream.close();
	}
	
	@Override
	public void startMapLoad(Map map) {
		if (mIsLoading) {
			L.i("File is already loading");
		} else {
			mIsLoading = true;
			// The request uses one zoom level below the map's, and the size is square: 600 gives
			// "600x600".
			final String url = "https://maps-api-ssl.google.com/staticmap?format=jpg&maptype=satellite&size=" + mMapDimentions + "x" + mMapDimentions + "&sensor=false" + "&center=" + map.getLatitude() + "," + map.getLongitude() + "&zoom=" + (map.getZoom() - 1);
			L.i(url);
			WebGet getter = new WebGet();
			getter.get(url, new WebGet.EventHandler() {

				@Override
				public void onComplete(byte[] data, StatusLine statusLine, Header[] headers, Exception exception, Object context) {
					boolean saved = false;						
					if ((exception == null) && (data != null) && (data.length > 0)) {
						// A failed file write counts as a failed load, so the branch below still
						// clears the loading flag.
						if (FileUtility.writeBinaryFile(Constants.TEMP_FILE, data)) {
							saved = true;
							mHandler.post(onDownloadComplete);
						}
					}
					if (!saved) {
						if (exception != null) {
							L.i("Failed to load google map.", exception);
						} else {
							L.i("Failed to load google map.");
						}
						// The load ends with no image, which saveMap fails on, so the next load
						// can start.
						mHandler.post(onDownloadComplete);
					}
				}
				
			});
		}		
	}
		

}
