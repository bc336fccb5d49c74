package com.nortatra.uwanjani.adapters.drawer.models;

import com.dorbevan.utilities.SabianUtilities;

import java.util.ArrayList;

/**
 * Groups are compared by ID only, so the ID must be set before equals or hashCode is used.
 */
public class DrawerMenuGroupSource {
	public int position = 0;

	private ArrayList<DrawerMenuItem> sources;
	private String title;
	private String ID;

	public DrawerMenuGroupSource(String ID) {
		this.ID = ID;
	}

	public DrawerMenuGroupSource(String title, ArrayList<DrawerMenuItem> sources) {
		this.title = title;
		this.sources = sources;
	}

	public DrawerMenuGroupSource(ArrayList<DrawerMenuItem> sources) {
		this.sources = sources;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<DrawerMenuItem> getSources() {
		return sources;
	}

	/**
	 * If an item with the same ID exists, it will be replaced by this item.
	 * The new item will be added at the end of the list otherwise
	 * @param item the DrawerMenuItem to be added
	 */
	public void addItem(DrawerMenuItem item) {
		addItem(item, true);
	}

	/**
	 * If an item with the same ID exists, it will be replaced by this item
	 * at the old item's position.
	 * @param item the DrawerMenuItem to be added
	 * @param index the index at which to add the new item when no
	 *              item with the same ID exists
	 */
	public void addItem(DrawerMenuItem item, int index) {
		addItem(item, index, true);
	}

	/**
	 * If an item with the same ID exists, it will be replaced by this item.
	 * The new item will be added at the end of the list.
	 * Nothing will happen if an existing item shares the same ID with the
	 * item used as parameter for this method and replace == false
	 * @param item the DrawerMenuItem to be added
	 * @param replace should the old item be replaced or simply ignored?
	 */
	public void addItem(DrawerMenuItem item, boolean replace) {
		addItem(item, -1, replace);
	}

	/**
	 * Nothing will happen if an existing item shares the same ID with the
	 * item used as parameter for this method and replace == false
	 * @param index the position for a new item; a negative index appends it.
	 *              An existing item is replaced at its own position
	 * @param replace should the old item be replaced or simply ignored?
	 */
	public void addItem(DrawerMenuItem item, int index, boolean replace) {
		// The list is created on first use, so a group built with only an ID can still take items.
		if (sources == null)
			sources = new ArrayList<DrawerMenuItem>();

		// indexOf uses DrawerMenuItem.equals, so this finds any item with the same ID, even a
		// different object. A replacement keeps the old item's position.
		int indexx = sources.indexOf(item);

		if (indexx > -1) {
			if (replace)
				sources.set(indexx, item);
			return;
		}

		// A non-negative index must be at most the list size. ArrayList.add throws
		// IndexOutOfBoundsException otherwise.
		if (index >= 0)
			sources.add(index, item);
		else
			sources.add(item);
	}

	/**
	 * Does NOT add to the existing sources, it replaces the sources
	 * completely
	 */
	public void setSources(ArrayList<DrawerMenuItem> sources) {
		this.sources = sources;
	}


	public String getID() {
		return ID;
	}

	/**
	 * This ID is used to compare this item to the other items.
	 */
	public DrawerMenuGroupSource setID(String ID) {
		this.ID = ID;
		return this;
	}

	/**
	 * Only a non-empty title and non-null sources are copied, so dest keeps its own values for the
	 * rest. The sources list is shared with dest, not copied.
	 */
	public void copyContentsTo(DrawerMenuGroupSource dest) {
		if (!SabianUtilities.IsStringEmpty(title))
			dest.title = title;
		if (sources != null)
			dest.sources = sources;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || !(o instanceof DrawerMenuGroupSource)) return false;

		DrawerMenuGroupSource that = (DrawerMenuGroupSource) o;

		// Both groups need a non-null ID here. Title and sources play no part.
		return ID.equals(that.ID);

	}

	@Override
	public int hashCode() {
		return ID.hashCode();
	}
}
