/*
 * Receives the picker and the new item index whenever scrollToItem changes the selected item.
 */
package com.dalnotia.golfshotlibrary.views;

public interface PickerComponentListener {
	public void onItemSelected(PickerComponent pc, int idx);
}
