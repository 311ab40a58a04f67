/*
 * Fetches an aerial image of one square size from a web map service and renders it, rotated, into
 * a shared working bitmap that is then saved as a JPEG. A caller starts a load with startMapLoad,
 * polls isMapLoaded until it returns true, then calls saveMap. The loading flag is cleared only
 * through mHandler, so it changes on the thread that built the loader. Sizes above
 * MAX_BING_DIMENSIONS are fetched as four half-width requests, chained one after another and
 * stitched back together. Smaller sizes need a single request.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.models.Position;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.WebGet;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.apache.http.StatusLine;

public class BingMapLoader implements IMapLoader {

	private Bitmap mWorkingBitmap;
	private int mMapDimentions;
	private boolean mIsLoading = false;
	/**
	 * Holds the bytes of a single-image download until saveMap decodes them and drops the
	 * reference.
	 */
	private byte[] mTempData;
	/**
	 * Holds the four quadrant downloads in the order top-left, top-right, bottom-left,
	 * bottom-right, which is the order combineTempDataArray draws them in.
	 */
	private byte[][] mTempDataArray;
	private Position[] mQuadrantCenters;
	private static final double PI = 3.141592653589793;
	/**
	 * Sizes above this switch startMapLoad to the four-request path; for example, 900 gives four
	 * requests 450 pixels wide.
	 */
	private static final int MAX_BING_DIMENSIONS = 834;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the loader, so
	 * onDownloadComplete runs there and not on the download callback's thread.
	 */
	Handler mHandler = new Handler();
	private Runnable onDownloadComplete = new Runnable() {
		
		@Override
		public void run() {
			mIsLoading = false;
		}
		
	};

	public BingMapLoader(int mapDimentions, Bitmap workingBitmap) {
		mMapDimentions = mapDimentions;
		mWorkingBitmap = workingBitmap;
	}
	
	@Override
	public boolean hasExpired() {
		// This loader never reports expiry; a load ends only when a download callback posts
		// onDownloadComplete.
		return false;
	}
	
	@Override
	public boolean isMapLoaded() throws Exception {
		// True before any load and after the completion runnable has run, whether the download
		// succeeded or not.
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
	    // preConcat makes the rotation apply first and the translation last. With mMapDimentions
	    // 900, the image turns by the negative bearing around (450, 450), then moves 150 pixels
	    // left and up, so its centre lands at (300, 300).
	    matrix.preConcat(translateMatrix);
	    matrix.preConcat(rotateMatrix);
	    // Load the temp bitmap from memory
	    Bitmap temp = null;
	    // Single-image data is checked first, and each source is cleared once used, so the same
	    // download is drawn only once.
	    if (mTempData != null) {
	    	temp  = BitmapFactory.decodeByteArray(mTempData, 0, mTempData.length);
		    mTempData = null;
	    } else if (mTempDataArray != null) {
	    	temp = combineTempDataArray();
	    }
	    
	    // Check to make sure we have data
	    if (temp != null) {
	     	L.i("BingMapLoader - temp is NULL!!!");
	    	// draw it
	    	canvas.drawBitmap(temp, matrix, new Paint());
	    	// clear up the temp bitmap
	    	temp.recycle();
	    	// Get the image as a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole working bitmap is encoded at quality 80, including any pixels the rotated
            // image did not cover, since the canvas is not cleared first.
            mWorkingBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            byte[] imageData = bos.toByteArray();
            bos.close();
            
            // Write the data to storage
            AerialMapActivity.writeMapDataToDisk(imageName, imageData);
	    }
	}

	/**
	 * Stitches the four quadrant downloads into a new RGB_565 bitmap mMapDimentions pixels square.
	 * Each tile is decoded, drawn at its corner, recycled and its slot nulled before the next is
	 * decoded, so only one decoded tile sits beside the overlay at a time. With 1000, tiles go at
	 * (0,0), (500,0), (0,500) and (500,500). The top tiles are 530 rows tall, and the bottom
	 * tiles, drawn later, cover their last 30 rows.
	 */
	private Bitmap combineTempDataArray() {
		L.i("BingMapLoader: combiningTempDataArray");
		Bitmap temp;
		temp = BitmapFactory.decodeByteArray(mTempDataArray[0], 0, mTempDataArray[0].length);
		mTempDataArray[0] = null;
		final Bitmap overlay = Bitmap.createBitmap(mMapDimentions, mMapDimentions, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(overlay);
        canvas.drawBitmap(temp, 0, 0, new Paint());
        temp.recycle(); 
        
		temp = BitmapFactory.decodeByteArray(mTempDataArray[1], 0, mTempDataArray[1].length);
		mTempDataArray[1] = null;
        canvas.drawBitmap(temp, (float)(mMapDimentions / 2.0), 0, new Paint());
        temp.recycle(); 
        
        temp = BitmapFactory.decodeByteArray(mTempDataArray[2], 0, mTempDataArray[2].length);
        mTempDataArray[2] = null;
        canvas.drawBitmap(temp, 0, (float)(mMapDimentions / 2.0), new Paint());
        temp.recycle(); 
        
        temp = BitmapFactory.decodeByteArray(mTempDataArray[3], 0, mTempDataArray[3].length);
        mTempDataArray[3] = null;
        canvas.drawBitmap(temp, (float)(mMapDimentions / 2.0), (float)(mMapDimentions / 2.0), new Paint());
        temp.recycle(); 
        
        mTempDataArray = null;
        
        return overlay;
	}
	
	@Override
	public void startMapLoad(Map map) {
		if (mIsLoading) {
			L.i("File is already loading");
		} else {
			mIsLoading = true;
			// Both paths request one zoom level below the map's own zoom.
			if (mMapDimentions > MAX_BING_DIMENSIONS) {
				loadQuadrantImagesWithCenterLocation(map.getLatitude(), map.getLongitude(), map.getZoom() - 1);
			} else {
				loadImageWithCenterLocation(map.getLatitude(), map.getLongitude(), map.getZoom() - 1);
			}
		}
	}

	/**
	 * Each successful callback stores its bytes at index i, advances i and starts the next request
	 * from inside that callback. The fourth success posts onDownloadComplete. A failed request
	 * posts onDownloadComplete at once and requests nothing more, so later slots stay null.
	 */
	private void loadQuadrantImagesWithCenterLocation(double latitude, double longitude, int zoom) {
		L.i("BingMapLoader: loadQuadrantImagesWithCenterLocation");
		mQuadrantCenters = calculateQuadrantCenterLocations(latitude, longitude, zoom);
		mTempDataArray = new byte[4][];
		final String parameters = "&o=jpeg&b=a&z=" + zoom;
		AsyncTask<Object, Integer, Boolean> webGetTask = new AsyncTask<Object, Integer, Boolean>() { 
			private int i = 0;
			private void loadImage(Position p) {
				// Indices 0 and 1 are the top row and get 30 extra rows; with 1000 that is 530
				// against 500 for the bottom row.
				int height = (mMapDimentions / 2) + 30;
				if (i > 1) {
					height = (mMapDimentions / 2);
				}
				final String url = "https://t0.tiles.virtualearth.net/api/GetMap.ashx?c=" + p.getLatitude() + "," + p.getLongitude() + "&w=" + (mMapDimentions / 2) + "&h=" + height + parameters;
				L.i(url);
				WebGet getter = new WebGet();
				getter.get(url, new WebGet.EventHandler() {

					@Override
					public void onComplete(byte[] data, StatusLine statusLine, Header[] headers, Exception exception, Object context) {
						boolean saved = false;						
						if ((exception == null) && (data != null) && (data.length > 0)) {
							mTempDataArray[i] = data;
							// Load the next quadrant, or finish after the fourth
							if (++i < 4) {
								Position position = mQuadrantCenters[i];
								loadImage(position);
							} else {
								mHandler.post(onDownloadComplete);
							}
							saved = true;
						}
						if (!saved) {
							if (exception != null) {
								L.i("Failed to load bing map.", exception);
							} else {
								L.i("Failed to load bing map.");
							}
							// The load ends with no image, so the next load can start.
							mHandler.post(onDownloadComplete);
						}
					}
					
				});

			}			
			@Override
			protected Boolean doInBackground(Object... params) {
				// Only the first quadrant is requested here; the rest start from the download
				// callbacks.
				loadImage(mQuadrantCenters[i]);
				return true;
			}
		};
		webGetTask.execute();
		
	}

	private void loadImageWithCenterLocation(double latitude, double longitude, int zoom) {
		// A single request covers the full mMapDimentions square.
		final String url = "https://t0.tiles.virtualearth.net/api/GetMap.ashx?c=" + latitude + "," + longitude + "&w=" + mMapDimentions + "&h=" + mMapDimentions + "&o=jpeg&b=a&z=" + zoom;
		L.i(url);
		AsyncTask<Object, Integer, Boolean> webGetTask = new AsyncTask<Object, Integer, Boolean>() {			
			@Override
			protected Boolean doInBackground(Object... params) {
				WebGet getter = new WebGet();
				getter.get(url, new WebGet.EventHandler() {

					@Override
					public void onComplete(byte[] data, StatusLine statusLine, Header[] headers, Exception exception, Object context) {
						boolean saved = false;						
						if ((exception == null) && (data != null) && (data.length > 0)) {
							mTempData = data;
							saved = true;
							mHandler.post(onDownloadComplete);
						}
						if (!saved) {
							if (exception != null) {
								L.i("Failed to load bing map.", exception);
							} else {
								L.i("Failed to load bing map.");
							}
							// The load ends with no image, so the next load can start.
							mHandler.post(onDownloadComplete);
						}
						
					}
					
				});
				return true;
			}
		};
		webGetTask.execute();
	}
		
	/**
	 * Offsets are pixel distances turned into meters with the meters-per-pixel at this zoom, and
	 * use integer division. With 1000 they are 250 pixels east and west, 235 north and 250 south.
	 * The left and right centres come from angles -PI/2 and PI/2, and the corners from 0 and PI
	 * off those. The returned order matches the indices used by loadImage and
	 * combineTempDataArray.
	 */
	private Position[] calculateQuadrantCenterLocations(double latitude, double longitude, int zoom) {
		Position[] retval = new Position[4];
		Position center = new Position(latitude, longitude);
		// The north quadrant images are 30 pixels taller, so their centers sit
		// 15 pixels closer to the middle.
		double mpp = center.metersPerPixelForZoom(zoom);
		double horizontalOffset = mpp * (mMapDimentions / 4);
		double northVerticalOffset = mpp * ((mMapDimentions / 4) - 15);
		double southVerticalOffset = mpp * (mMapDimentions / 4);
		
		Position leftCenterPosition = center.calculatePositionInMeters((-PI / 2.0), horizontalOffset);
		Position rightCenterPosition = center.calculatePositionInMeters( (PI / 2.0), horizontalOffset);
		Position leftTopPosition = leftCenterPosition.calculatePositionInMeters(0, northVerticalOffset);
		Position leftBottomPosition = leftCenterPosition.calculatePositionInMeters(PI, southVerticalOffset);
		Position rightTopPosition = rightCenterPosition.calculatePositionInMeters(0, northVerticalOffset);
		Position rightBottomPosition = rightCenterPosition.calculatePositionInMeters(PI, southVerticalOffset);
		retval[0] = leftTopPosition;
		retval[1] = rightTopPosition;
		retval[2] = leftBottomPosition;
		retval[3] = rightBottomPosition;
		return retval;
	}
	
}
