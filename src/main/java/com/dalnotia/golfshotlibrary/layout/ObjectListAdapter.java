package com.dalnotia.golfshotlibrary.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic list adapter with view virtualizing and filter support.
 *
 * @param <TData>       The type of object to display.
 * @param <TViewHolder> The type of view holder for each object.
 *
 */
public class ObjectListAdapter<TData, TViewHolder> extends BaseAdapter implements Filterable {
	
	private LayoutInflater mInflater;
	
	private List<TData> mDisplayData;
    private int mViewId;
	private ObjectListFilter<TData> mFilter;
	private IObjectListAdapterConnector<TData, TViewHolder> mConnector;

	/**
	 * A null list becomes an empty one. The filter searches this list until setData replaces it.
	 */
	public ObjectListAdapter(Context context, List<TData> data, int viewId, IObjectListAdapterConnector<TData, TViewHolder> connector) {
		if (data == null)
			data = new ArrayList<TData>();
		
		mInflater = LayoutInflater.from(context);
		mDisplayData	= data;
        mViewId			= viewId;
		mConnector		= connector;
		mFilter			= new ObjectListFilter<TData>(data, this, connector);
	}
	
	public List<TData> getData() {
		return mDisplayData;
	}
	
	@Override
	public int getCount() {
		// setData and filter may install null.
		return mDisplayData == null ? 0 : mDisplayData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mDisplayData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is filtered.
		return position;
	}
	
	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
        // Inflate only when no recycled view is given. The connector receives the tagged holder,
        // null on a fresh view, and returns the holder to store back on the tag.
        if (currentView == null)
            currentView = mInflater.inflate(mViewId, null);
        
        @SuppressWarnings("unchecked")
		TViewHolder viewHolder = (TViewHolder) currentView.getTag();
        TData obj = (TData) getItem(position);
        
        viewHolder = mConnector.bindHolder(currentView, obj, viewHolder, position);
        currentView.setTag(viewHolder);
        
        return currentView;
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	/**
	 * The filter's source list is replaced too, so a later filter works on this list.
	 */
	public void setData(List<TData> data) {
		mDisplayData = data;
		mFilter = new ObjectListFilter<TData>(data, this, mConnector);
		notifyDataSetChanged();
	}
	
	public void filter(List<TData> filterResults) {
		mDisplayData = filterResults;
		notifyDataSetChanged();
	}
}
