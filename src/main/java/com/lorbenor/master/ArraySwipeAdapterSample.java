/*
 * Array-backed swipe adapter that passes each constructor straight to ArraySwipeAdapter and adds
 * only the swipe layout id. The list or array overloads supply the initial items.
 */
package com.lorbenor.master;

import android.content.Context;

import com.daimajia.swipe.adapters.ArraySwipeAdapter;

import java.util.List;

public class ArraySwipeAdapterSample<T> extends ArraySwipeAdapter {

	public ArraySwipeAdapterSample(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public ArraySwipeAdapterSample(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public ArraySwipeAdapterSample(Context context, int textViewResourceId, Object[] objects) {
		super(context, textViewResourceId, objects);
	}

	public ArraySwipeAdapterSample(Context context, int resource, int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public ArraySwipeAdapterSample(Context context, int textViewResourceId, List objects) {
		super(context, textViewResourceId, objects);
	}

	public ArraySwipeAdapterSample(Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}


	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same id is returned for every position, so each row layout must contain a view with
		// id swipe.
		return R.id.swipe;
	}
}
