/*
 * A latitude/longitude pair with the geometry Map.Frame uses: the ground scale of one pixel at a
 * map zoom level, and the point reached by travelling a distance along a bearing over a sphere of
 * radius 6371 km.
 */
package com.dalnotia.golfshotlibrary.models;

public class Position {
  private static final double PI = Math.PI;
  private static final double EARTH_RADIUS = 6371; 
	private double mLatitude;
	private double mLongitude;
  
	public Position() {
		mLatitude = 0;
		mLongitude = 0;
	}
	
	public Position(double lat, double lon) {
		mLatitude = lat;
		mLongitude = lon;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	public void setLatitude(double val) {
		mLatitude = val;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public void setLongitude(double val) {
		mLongitude = val;
	}
	
	/**
	 * The scale doubles for each zoom step below 17 and halves for each step above. At latitude 60
	 * (cosine 0.5), zoom 17 gives 0.595 and zoom 15 gives 2.38.
	 */
	public double metersPerPixelForZoom(int zoom) {
		// span * 2^(17 - n)
		// where n = desired zoom level of map
		double diff = 1;
		if (zoom < 17) {
			diff = 1 << (17 - zoom);
		}
		else if (zoom > 17) {
			for (int i = zoom; i > 17; i--) {
				diff *= 0.5;
			}
		}
		return Math.abs(1.19 * Math.cos(DEGREES_TO_RADIANS(mLatitude)) * diff);
	}
	
	/**
	 * Converts metres to kilometres to match EARTH_RADIUS. The bearing is in radians clockwise
	 * from north: 0 goes north and pi/2 goes east.
	 */
	public Position calculatePositionInMeters(double bearing, double distanceInMeters) {
		return calculatePosition(bearing, METERS_TO_KILOMETERS(distanceInMeters));
	}
	
	// Destination point from this position along a great circle; bearing is in radians
	public Position calculatePosition(double bearing, double distanceInKilometers) {
		double R = EARTH_RADIUS;
		// Angular distance in radians: 100 m is 0.1 / 6371.
		double d = distanceInKilometers / R;

		double latitudeInRadians = Math.asin(Math.sin(DEGREES_TO_RADIANS(mLatitude))*Math.cos(d) + Math.cos(DEGREES_TO_RADIANS(mLatitude))*Math.sin(d)*Math.cos(bearing));
		double longitudeInRadians = DEGREES_TO_RADIANS(mLongitude) + Math.atan2(Math.sin(bearing)*Math.sin(d)*Math.cos(DEGREES_TO_RADIANS(mLatitude)), Math.cos(d)-Math.sin(DEGREES_TO_RADIANS(mLatitude))*Math.sin(latitudeInRadians));
		
		double latitude = RADIANS_TO_DEGREES(latitudeInRadians);
		double longitude = RADIANS_TO_DEGREES(longitudeInRadians); 
		
		return new Position(latitude, longitude);
	}
	
	private static final double DEGREES_TO_RADIANS(double degrees) {
		return PI * degrees / 180;
	}
	
	private static final double RADIANS_TO_DEGREES(double radians) {
		return 180 * radians / PI;
	}

	private static final double METERS_TO_KILOMETERS(double meters) {
		return 0.001 * meters;
	}
}
