/*
 * Splits a flat list of grid items into fixed-size pages and serves each page to a ViewPager as a
 * GridView with a set number of columns. The constructor fills the pages array, and in direction 1
 * it adds wrap pages on both ends. instantiateItem then builds and caches one PageView per
 * position, each backed by a PageGridAdapter over that page's own item list. Clicks, long-press
 * drags and touch moves inside a page are reported to the PagedGridView host, which also supplies
 * the context.
 */
package com.renletra.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renletra.R;
import com.renletra.widget.PagedGridView;
import com.renletra.widget.GridItem;
import com.renletra.widget.bar.ChatFootBar;

import java.util.ArrayList;

public class CCGridPagerAdapter extends PagerAdapter {
	
	/** Holder of each page. */
	class Page {
		
		/**
		 * Filled only by the outer constructor, in list order; the same list object is handed to
		 * that page's PageGridAdapter.
		 */
		private ArrayList<GridItem> items = null;
		
		/**
		 * Return items in the page.
		 */
		public ArrayList<GridItem> getItems() {
			return(items);
		}
		
		public Page() {
			items = new ArrayList<GridItem>();
		}
		
	}
	
	/** PageView is an instance of view with GridView. */
	class PageView {
		
		private View root = null;
		private GridView grid = null;
		/**
		 * Adapter position of the cell under the drag. It is set on a long press and moved by
		 * ACTION_MOVE; touchPosition holds the last hit, or -1 from pointToPosition between cells.
		 */
		public int dragPosition = -1;
		public int touchPosition = -1;
		/**
		 * True from a long press until ACTION_UP or ACTION_CANCEL; move events update the drag
		 * only while it is set.
		 */
		private boolean dragging = false;
		
		/** Return the instantiated view. */
		public View getRootView() {
			return(root);
		}

		/**
		 * Instantiate a view for use in view pager with notified adapter for
		 * grid view.
		 */
		public PageView(final PageGridAdapter adapter) {
			root = View.inflate(context, R.layout.sdk_function_view_item, null);
			grid = (GridView) root.findViewById(R.id.grid);
			grid.setNumColumns(columns);
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The host is told first, then this page's grid rebinds its visible cells.
					host.notifyItemSelected(position);
					adapter.notifyDataSetChanged();
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					// Stops the ViewPager and other parents from taking the following move events,
					// so dragging across cells does not turn the page.
					grid.getParent().requestDisallowInterceptTouchEvent(true);
					dragging = true;
					dragPosition = position;
					ChatFootBar.setFaceRefreshing(true);
					
					int[] location = new int[2];
					grid.getChildAt(position).getLocationInWindow(location);
					// The reported point sits two cell heights above the cell's top. Positions
					// divisible by 7 keep the cell's left x, and all others move a quarter cell
					// width left. For an 80x80 cell at (100, 500), position 3 gives (80, 340) and
					// position 7 gives (100, 340).
					if (position%7 == 0) {
						host.notifyItemChanged(position, location[0], location[1]-grid.getChildAt(dragPosition).getHeight()*2, true);
					} else {
						host.notifyItemChanged(position, location[0]-grid.getChildAt(dragPosition).getWidth()/4, location[1]-grid.getChildAt(dragPosition).getHeight()*2, true);
					}
					
					return true;
				}
			});
			grid.setOnTouchListener(new View.OnTouchListener() {
				
				/** {@inheritDoc} */
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							touchPosition = grid.pointToPosition((int)event.getX(), (int)event.getY());
							// A new cell is taken only while dragging, on a cell, before the
							// page's last index (itemsPerPage-1) and different from the current
							// one, so the host hears each cell change once.
							if (dragging && touchPosition >= 0 && touchPosition < (itemsPerPage-1) && touchPosition != dragPosition) {
								dragPosition = touchPosition;
								
								int[] location = new int[2];
								grid.getChildAt(dragPosition).getLocationInWindow(location);
								if (touchPosition%7 == 0) {
									host.notifyItemChanged(touchPosition, location[0], location[1]-grid.getChildAt(dragPosition).getHeight()*2, true);
								} else {
									host.notifyItemChanged(touchPosition, location[0]-grid.getChildAt(dragPosition).getWidth()/4, location[1]-grid.getChildAt(dragPosition).getHeight()*2, true);
								}

							}
							break;
						case MotionEvent.ACTION_UP:
							if (dragging) {
								dragging = false;
								ChatFootBar.setFaceRefreshing(false);
								// The false flag, with zeroed position and coordinates, reports
								// that the drag has ended.
								host.notifyItemChanged(0, 0, 0, false);
							}
							break;
						// Unlike ACTION_UP, a cancel resets the refreshing flag and notifies the
						// host even when no drag was active.
						case MotionEvent.ACTION_CANCEL:
							dragging = false;
							ChatFootBar.setFaceRefreshing(false);
							host.notifyItemChanged(0, 0, 0, false);
							break;
					}
					// Returning false leaves the event to the GridView, which still needs it to
					// detect clicks and long presses.
					return(false);
				}
			});
		}
	
	}

	private Context context = null;
	private PagedGridView host = null;
	private int itemsPerPage = 0;
	private int columns = 0;
	private int pageCount = 0;
	private PageView[] pageViews = null;
	private Page[] pages = null;
	
	/**
	 * Return total pages of pager.
	 */
	@Override
	public int getCount() {
		return(pageCount);
	}

	/**
	 * Return the item at index in a specific page.
	 */
	public GridItem getPageItem(int page, int index) {
		return(pages[page].getItems().get(index));
	}
	
	/**
	 * Instantiate the view at position of pages.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		// Views are cached by position and never dropped, since destroyItem is empty. A view is
		// added to the pager only the first time its position is created; later calls return the
		// cached root.
		PageView pv = pageViews[position];
		if (pv == null) {
			pv = new PageView(new PageGridAdapter(host, pages[position].getItems()));
			pageViews[position] = pv;
			ViewPager vp = (ViewPager) container;
			vp.addView(pv.getRootView(), 0);
		}
		// The root view is also the key object, which isViewFromObject matches by identity.
		return(pv.getRootView());
	}
	
	public CCGridPagerAdapter(PagedGridView host, int columns, int rows, ArrayList<GridItem> items, int direction) {
		this.host = host;
		context = host.getContext();
		int itemCount = items.size();
		itemsPerPage = columns*rows;
		this.columns = columns;
		// Rounds up: 10 items with 8 per page give 1 + 1 = 2 pages, and 16 items give exactly 2.
		pageCount = itemCount/itemsPerPage;
		pageCount += (itemCount%itemsPerPage == 0 ? 0:1);
		// mode 1 wraps around: one extra page with the last items before, one with the first items after
		if (direction == 1) {
			pageCount += 2;
		}
		pageViews = new PageView[pageCount];
		pages = new Page[pageCount];
		switch (direction) {
			case 0:
				int pageIndex = -1;
				for (int i=0; i<itemCount; i++) {
					// A new page starts at each multiple of itemsPerPage, so items fill pages in
					// order.
					if (i%itemsPerPage == 0) {
						pageIndex++;
						pages[pageIndex] = new Page();
					}
					pages[pageIndex].getItems().add(items.get(i));
				}
				break;
			case 1:
				int finalCount = itemCount+itemsPerPage;
				pageIndex = -1;
				// Negative i reads from the end of the list, and i past the end wraps to the
				// start. With 6 items and 4 per page (4 pages), page 0 holds items 2-5, page 1
				// holds 0-3, page 2 holds 4, 5, 0, 1 and page 3 holds 2, 3.
				for (int i=-itemsPerPage; i<finalCount; i++) {
					// Math.abs lets i = -itemsPerPage open the first page; no other negative i is
					// a multiple.
					if (Math.abs(i)%itemsPerPage == 0) {
						pageIndex++;
						pages[pageIndex] = new Page();
					}
					if (i < 0) {
						pages[pageIndex].getItems().add(items.get(itemCount+i));
					} else {
						if (i >= items.size()) {
							pages[pageIndex].getItems().add(items.get(i-items.size()));
						} else {
							pages[pageIndex].getItems().add(items.get(i));
						}
					}
				}
				break;
		}
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it is given.
		return(null);
	}

	@Override
	public void startUpdate(View view) {
	}

	@Override
	public void finishUpdate(View view) {
	}

	/**
	 * Return true if view is equal to obj.
	 */
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return(view == obj);
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
	}

}
