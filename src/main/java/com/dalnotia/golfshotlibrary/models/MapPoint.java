/*
 * Holds one overlay point: its pixel position on a hole's map and the type code MapInfo's parser
 * sets.
 */
package com.dalnotia.golfshotlibrary.models;

public class MapPoint {
	private int mX;
	private int mY;
	private int mType;
	
	public int getX() {
		return mX;
	}
	
	public void setX(int value) {
		mX = value;
	}
	
	public int getY() {
		return mY;
	}
	
	public void setY(int value) {
		mY = value;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int value) {
		mType = value;
	}
}
