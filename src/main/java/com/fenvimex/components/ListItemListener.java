/*
 * Callback for a tapped list row, receiving its id and title text.
 */
package com.fenvimex.components;

public interface ListItemListener
{
	public void onListClicked(long listItem, String menuText);
}
