/*
 * Captures an aerial image by driving a MapView in satellite mode and drawing it, rotated, into a
 * shared working bitmap that is saved as a JPEG. Loading progress is read by reflection from
 * private fields of the view's internal map object, looked up once in the constructor.
 * startMapLoad centres and zooms the view and resets the progress counters. isMapLoaded is then
 * polled; it compares finished tiles with the tile grid and advances the progress time that
 * hasExpired measures. saveMap draws the view afterwards.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

public class GoogleMapLoader implements IMapLoader {

	private MapView mMapView;
	private Bitmap mWorkingBitmap;
	private int mMapDimentions;
	private Class<? extends Object> mMapClass;
	/**
	 * These reflection handles target fields of the object held in MapView's private mMap; they
	 * stay null if the lookup throws.
	 */
	private Field mCompletedTilesField;
	private Field mXTilesField;
	private Field mYTilesField;
	private Field mMapField;
	/**
	 * mCompletedTiles is the highest finished-tile count seen so far, and mDuration is the
	 * wall-clock time in milliseconds when that count last rose.
	 */
	private int mCompletedTiles;
	private long mDuration;
	/**
	 * Scales degrees to the integer microdegrees GeoPoint takes: 37.123456 becomes 37123456, and
	 * the cast truncates toward zero.
	 */
	private static final double E6 = 1000000;

	public GoogleMapLoader(MapView mapView, int mapDimentions, Bitmap workingBitmap) {
		mMapView = mapView;
		mMapDimentions = mapDimentions;
		mWorkingBitmap = workingBitmap;
		cacheMapClassReflectionInfo();
	}
	
	private void cacheMapClassReflectionInfo() {
		if (mMapField == null) {
			try {
				mMapField = MapView.class.getDeclaredField("mMap");
				mMapField.setAccessible(true);
				Object map = mMapField.get(mMapView);
				mMapClass = map.getClass();
				mCompletedTilesField = mMapClass.getDeclaredField("completeTilesInViewport");
				mCompletedTilesField.setAccessible(true);
				mXTilesField = mMapClass.getDeclaredField("xTiles");
				mXTilesField.setAccessible(true);
				mYTilesField = mMapClass.getDeclaredField("yTiles");
				mYTilesField.setAccessible(true);
			} catch (Exception e) {
				L.i("Failed to load map reflection info.", e);
			}
		}
	}
	
	@Override
	public boolean hasExpired() {
		// True once TIMEOUT milliseconds pass with no rise in finished tiles, because isMapLoaded
		// moves mDuration only when progress is made.
		return((System.currentTimeMillis() - mDuration) > TIMEOUT);
	}
			
	@Override
	public boolean isMapLoaded() throws Exception {
		Object map = mMapField.get(mMapView);
		int xTiles = (Integer) mXTilesField.get(map);
		int yTiles = (Integer) mYTilesField.get(map);
		int completeTilesInViewport = (Integer) mCompletedTilesField.get(map);
		if (completeTilesInViewport > mCompletedTiles) {
			// Always move this forward so that it restarts if it is stalled.
			mCompletedTiles = completeTilesInViewport;
			mDuration = System.currentTimeMillis();
		}
		// The whole viewport grid must be finished; for example, xTiles 3 and yTiles 4 need 12
		// complete tiles.
		return (completeTilesInViewport >= (xTiles * yTiles));
	}
	
	@Override
	public void saveMap(String imageName, Map map) throws Exception {
		// Create a canvas to work with
		Canvas canvas = new Canvas(mWorkingBitmap);
		// Save the current state of the canvas so we can restore it after we're done
		canvas.save();
		// we create the matrix for rotating and translating the canvas
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setRotate((float)-map.getBearing(), (float)mMapDimentions / 2.0f, (float)mMapDimentions / 2.0f);
		Matrix translateMatrix = new Matrix();
		translateMatrix.setTranslate(-((float)mMapDimentions / 6.0f), -((float)mMapDimentions / 6.0f));
		// concat the two matrixes    
	    final Matrix matrix = new Matrix();
	    matrix.preConcat(translateMatrix);
	    matrix.preConcat(rotateMatrix);
	    // The matrix is set on the canvas, so MapView.draw renders straight through the rotation
	    // and shift without an intermediate bitmap.
	    canvas.setMatrix(matrix);
	    mMapView.draw(canvas);
	    // Restore to the original state
	    canvas.restore();                     
	    // Get the image as a byte array
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        mWorkingBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] imageData = bos.toByteArray();
        bos.close();
        
        // Write the data to storage
        AerialMapActivity.writeMapDataToDisk(imageName, imageData);
	}
	
	@Override
	public void startMapLoad(Map map) {
		int latitude = (int)(map.getLatitude() * E6);
		int longitude = (int)(map.getLongitude() * E6);
		mMapView.getController().setCenter(new GeoPoint(latitude, longitude));
		mMapView.getController().setZoom(map.getZoom());
		mMapView.setSatellite(true);
		mMapView.setStreetView(false);
		mMapView.setTraffic(false);
		mMapView.preLoad();
		// Resetting both makes progress and the timeout count from this load.
		mCompletedTiles = 0;
		mDuration = System.currentTimeMillis();
	}

}
