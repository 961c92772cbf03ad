/*
 * Feeds one page of grid items to a GridView, with the cell layout and holder type supplied by the
 * PagedGridView host and each cell's holder kept in its view tag.
 */
package com.renletra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renletra.widget.PagedGridView;
import com.renletra.widget.GridItem;
import com.renletra.widget.GridItemHolder;

import java.util.ArrayList;

public class PageGridAdapter extends BaseAdapter {
	
	private Context context = null;
	private PagedGridView host = null;
	private ArrayList<GridItem> items = null;
	
	/** Instantiate with PagedGridView and items. */
	public PageGridAdapter(PagedGridView view, ArrayList<GridItem> data) {
		context = view.getContext();
		host = view;
		// Keeps the given list itself, so the page's items and this adapter share one list.
		items = data;
	}
	
	/** {@inheritDoc} */
	public int getCount() {
		return(items.size());
	}
	
	/** {@inheritDoc} */
	public Object getItem(int position) {
		return(items.get(position));
	}
	
	/** {@inheritDoc} */
	public long getItemId(int position) {
		return(position);
	}

	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, host.getItemLayout(), null);
			holder = host.createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		// Recycled views keep their holder and are rebound to the item at the new position.
		holder.bind(items.get(position));
		return(convertView);
	}

}
