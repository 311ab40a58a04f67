package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Stand-in for Google Maps v1's MapView, a renderer that is not rebuilt here. It draws a plain
 * placeholder, one solid colour for the satellite view and another for the map view, and its tiles
 * are complete as soon as a load is asked for. Its tile counters sit where the app reads them by
 * reflection: the field mMap, with completeTilesInViewport, xTiles and yTiles.
 */
public class MapView extends ViewGroup {

    private static final int TILE_SIZE = 256;
    private static final int SATELLITE_COLOR = Color.rgb(0x4C, 0x7A, 0x3A);
    private static final int MAP_COLOR = Color.rgb(0xE8, 0xE4, 0xD8);

    private final TileGrid mMap = new TileGrid();
    private final MapController mController = new MapController();
    private boolean mSatellite;

    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return mController;
    }

    public void setSatellite(boolean on) {
        mSatellite = on;
    }

    public void setStreetView(boolean on) {
    }

    public void setTraffic(boolean on) {
    }

    /** Asks for the tiles of the current centre and zoom; here they are complete at once. */
    public void preLoad() {
        mMap.xTiles = Math.max(1, (getWidth() + TILE_SIZE - 1) / TILE_SIZE);
        mMap.yTiles = Math.max(1, (getHeight() + TILE_SIZE - 1) / TILE_SIZE);
        mMap.completeTilesInViewport = mMap.xTiles * mMap.yTiles;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mSatellite ? SATELLITE_COLOR : MAP_COLOR);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private static class TileGrid {
        int xTiles = 1;
        int yTiles = 1;
        int completeTilesInViewport;
    }
}
