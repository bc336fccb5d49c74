/*
 * Callback that receives the drawer menu item that was clicked.
 */
package com.nortatra.uwanjani.adapters.drawer.models;

public interface DrawerItemClickListener {
	public void onClick(DrawerMenuItem item);
}
