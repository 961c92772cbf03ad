/*
 * Shows the chat tool items in a paged grid and logs a tapped item's name before handing the tap
 * to that item's own click handler. Each cell shows the item's icon and name. Locked items also
 * get a badge with the number of selected photos.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.AppComponent;
import com.renletra.misc.Logger;
import com.renletra.widget.GridItem;
import com.renletra.widget.GridItemHolder;
import com.renletra.widget.ItemSelectListener;
import com.renletra.widget.PagedGridView;

import java.util.ArrayList;

public class ToolBarAdapter extends PagedGridView {

	interface ToolListener {

		void onTool(BarItem barItem);

	}

	class ToolHolder extends GridItemHolder {

		// data
		private ImageView icon = null;
		private TextView nameView = null;
		private TextView counterView = null;

		public ToolHolder(View root) {
			super(root);

			icon = root.findViewById(R.id.tool);
			nameView = root.findViewById(R.id.name);
			counterView = root.findViewById(R.id.counter);
		}

		@Override
		public void bind(GridItem item) {
			BarItem barItem = (BarItem)item;

			// An icon of -1 means none. The bitmap is cleared so a reused holder does not keep
			// the previous item's icon.
			if (barItem.getIcon() != -1) {
				icon.setImageResource(barItem.getIcon());
			}
			else {
				icon.setImageBitmap(null);
			}

			nameView.setText(barItem.getName());
			// The badge reads the shared photo selection at bind time, so it is current only as of
			// the last rebind. A count of 0 hides it, and unlocked items never show it.
			if (barItem.isLocked()) {
				int queueNumber = AppComponent.getInstance().getPhotoSelection().getSelectedCount();
				if (queueNumber > 0) {
					counterView.setVisibility(View.VISIBLE);
					counterView.setText(String.valueOf(queueNumber));
				} else {
					counterView.setVisibility(View.GONE);
				}
			}
			else {
				counterView.setVisibility(View.GONE);
			}
		}

	}

	//
	// constructor
	//

	private ArrayList<GridItem> items = null;

	public ToolBarAdapter(Context context) {
		super(context);
		// Logs the item name, then hands the click to the item itself.
		super.setItemSelectListener(new ItemSelectListener() {
			@Override
			public void onItemSelected(GridItem item) {
				BarItem barItem = (BarItem) item;
				Logger.log("tool " + barItem.getName());
				barItem.fireClick();
			}
		});
	}

	@Override
	public GridItemHolder createHolder(View root) {
		return new ToolHolder(root);
	}

	/**
	 * Stores the list and hands it to setData. ChatFootBar calls this each time its tool list is
	 * rebuilt.
	 */
	public void setItems(ArrayList<GridItem> items) {
		this.items = items;
		setData(4, 2, items, 0);
	}

	@Override
	public int getItemLayout() {
		return R.layout.sdk_chat_tool_item;
	}
}
