package com.google.android.maps;

/**
 * Stand-in for Google Maps v1: where the map is centred and how far it is zoomed.
 */
public class MapController {

    GeoPoint mCenter;
    int mZoom = 1;

    public void setCenter(GeoPoint point) {
        mCenter = point;
    }

    public int setZoom(int zoomLevel) {
        mZoom = Math.max(1, Math.min(zoomLevel, 21));
        return mZoom;
    }
}
