package com.fenvimex.util;

/**
 * Reports a picked row index together with the popup's name, so one handler can tell several
 * popups apart.
 */
public interface PopupItemListener
{
	public void onPopupItemSelect(long position, String popupName);
}
