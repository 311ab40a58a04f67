package com.dalnotia.golfshotlibrary.views;

/**
 * Used to listen for PickerView events.
 *
 */
public interface PickerViewListener {
	/**
	 * Occurs when items have been selected in a PickerView.
	 * @param sender Instance of the invoking PickerView object.
	 * @param componentIndex The index of the PickerComponent that had the selected item.
	 * @param itemIndex The index of the actual item in the PickerComponent that was selected.
	 */
	public void onItemSelected(PickerView sender, int componentIndex, int itemIndex);
}
