package com.renletra.widget.bar;

import com.renletra.widget.GridItem;

/**
 * Toolbar entry with a name and an icon (a drawable resource), which hands its clicks to a
 * ToolListener.
 */
public class BarItem extends GridItem {

	private int icon = -1;
	
	private String name = null;
	
	private ToolBarAdapter.ToolListener listener = null;
	
	/**
	 * Only the four-argument constructor can set this to true.
	 */
	private boolean locked = false;
	
	public BarItem(String name,int icon,ToolBarAdapter.ToolListener listener){
		this.name = name;
		this.icon = icon;
		this.listener = listener;
		this.locked = false;
	}
	
	public BarItem(String name,int icon,ToolBarAdapter.ToolListener listener,boolean locked){
		this.name = name;
		this.icon = icon;
		this.listener = listener;
		this.locked = locked;
	}
	
	public int getIcon(){
		return icon;
	}
	
	public String getName(){
		return this.name;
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
