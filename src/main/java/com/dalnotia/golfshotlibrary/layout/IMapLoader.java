/*
 * Starts loading a Map, reports whether it has loaded or expired, and saves it under a temporary
 * filename.
 */
package com.dalnotia.golfshotlibrary.layout;

import com.dalnotia.golfshotlibrary.models.Map;

public interface IMapLoader {
	void startMapLoad(Map map);
	boolean isMapLoaded() throws Exception;
	void saveMap(String tempFilename, Map map) throws Exception;
	boolean hasExpired();
	
	public static final long TIMEOUT = 30000;
}
