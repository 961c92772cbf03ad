package com.renletra.widget.bar;

import com.renletra.widget.GridItem;

/**
 * Toolbar entry identified by key and index, which hands its clicks to a ToolListener.
 */
public class BarItem extends GridItem {

	private int index = -1;
	
	private String key = null;
	
	private ToolBarAdapter.ToolListener listener = null;
	
	/**
	 * Only the four-argument constructor can set this to true.
	 */
	private boolean locked = false;
	
	public BarItem(String key,int index,ToolBarAdapter.ToolListener l){
		this.key = key;
		this.index = index;
		this.listener = l;
		this.locked = false;
	}
	
	public BarItem(String key,int index,ToolBarAdapter.ToolListener l,boolean locked){
		this.key = key;
		this.index = index;
		this.listener = l;
		this.locked = locked;
	}
	
	public int getIndex(){
		return index;
	}
	
	public String getKey(){
		return this.key;
	}
	
	public boolean isLocked() {
		return locked;
	}
	
	public void fireClick() {
		// Without a listener, a click does nothing.
		if( listener != null ) {
			listener.onTool(this);
		}
	}
}
