package com.daimajia.swipe.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;

/**
 * Small working replacement for ArraySwipeAdapter of the AndroidSwipeLayout library, which no
 * registry here serves: an ArrayAdapter whose rows hold a swipe layout (the id the subclass gives),
 * each row keeping its open or closed state by position while views are recycled.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> {

    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public ArraySwipeAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ArraySwipeAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public ArraySwipeAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        binderHelper.bind((SwipeRevealLayout) view.findViewById(getSwipeLayoutResourceId(position)), String.valueOf(position));
        return view;
    }
}
