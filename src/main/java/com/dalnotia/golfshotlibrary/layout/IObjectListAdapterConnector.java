package com.dalnotia.golfshotlibrary.layout;

import android.view.View;

/**
 * An interface to communicate with the object list adapter filter.
 *
 * @param <TData>     The type of the object to display.
 * @param <TViewHolder> The type of the view holder.
 *
 */
public interface IObjectListAdapterConnector<TData, TViewHolder> {

	/**
	 * Determines if the object matches the filter.
	 *
	 * @param obj    The object to verify.
	 * @param filter The filter object to check.
	 *
	 * @return {@code true} if the object matches the filter.
	 */
	boolean matchesFilter(TData obj, CharSequence filter);

	/**
	 * A virtualizing cache manager for the adapter.
	 *
	 * @param currentView   The view to modify.<br>
	 * @param obj           The object to use for the view.<br>
	 * @param viewHolder    The current view holder.<br>
	 * @param position      The position at which the view is being modified.
	 *
	 * @return  The view holder for the modified view.
	 */
	TViewHolder bindHolder(View currentView, TData obj, TViewHolder viewHolder, int position);
}
