/*
 * Filters a fixed source list with the connector's matchesFilter and hands the matches to the
 * adapter, which shows them as its display list.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic object list filter implementation.
 *
 * @param <T> The type of data to filter.
 */
public class ObjectListFilter<T> extends Filter {

	private List<T> mData;
	private ObjectListAdapter<T, ?> mAdapter;
	private IObjectListAdapterConnector<T, ?> mConnector;

	public ObjectListFilter(List<T> data, ObjectListAdapter<T, ?> adapter, IObjectListAdapterConnector<T, ?> connector) {
		mData = data;
		mAdapter = adapter;
		mConnector = connector;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// Builds a new list on each call and keeps the source order. Because the source list is
		// never changed, a later, looser constraint can bring back items that an earlier one
		// removed.
		ArrayList<T> filteredData = new ArrayList<T>();
		for (T obj : mData) {
			if (mConnector.matchesFilter(obj, constraint))
				filteredData.add(obj);
		}
		
		FilterResults result = new FilterResults();
		result.values = filteredData;
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Android calls this on the UI thread, so the adapter's display list is replaced where the
		// view can be redrawn.
		List<T> data = (List<T>) results.values;
		mAdapter.filter(data);
	}
}
