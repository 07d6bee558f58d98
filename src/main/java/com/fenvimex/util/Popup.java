/*
 * Shows a dialog whose only content is a list of icon rows. Choosing a row closes the dialog and
 * reports the row id along with the name given at construction. Callers create the dialog, add
 * rows with append, set a PopupItemListener, then call showDialog. PopupList keeps the rows in
 * m_Devices, which its CustomAdapter reads directly, and each row is built as a CustomAdapterView.
 * On a tap, the nested list reaches the outer dialog through me and reads the outer listener and
 * popupName.
 */
package com.fenvimex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvimex.R;

import java.util.ArrayList;
import java.util.List;

public class Popup extends Dialog 
{
	PopupList 	list;
	PopupItemListener listener;
	/**
	 * Passed back unchanged with every selection, so one listener can tell several popups apart.
	 */
	String popupName = "";
	/**
	 * Reference to the outer dialog, used by PopupList to dismiss it, because inside PopupList the
	 * word this means the list.
	 */
	Popup me = this;
	
	public Popup(Context context, String popupName)
	{
		super(context);

		this.popupName = popupName;
		
		list = new PopupList(context);
		list.setFocusable(true);
		list.setFadingEdgeLength(0);
		list.setHeaderDividersEnabled(true);
		list.setFooterDividersEnabled(true);
		list.setBackgroundResource(R.drawable.menu_bar);
		// With the scrolling cache off, the list draws its rows directly while scrolling rather
		// than from a cached bitmap.
		list.setScrollingCacheEnabled(false);
		
		setContentView(list);
	}	

	public void setPopupListener(PopupItemListener pListener)
	{
		listener = pListener;
	}	

	/**
	 * Only the three-argument form is exposed here, so rows added through the dialog have no
	 * alternate text.
	 */
	public void append(Bitmap icon, String menu, String menu_subtext)
	{
		list.append(icon, menu, menu_subtext);
	}
		
	public void showDialog()
	{
		show();
	}

	public interface PopupItemListener
	{
		/**
		 * position is the row id, which equals the row index because getItemId returns the
		 * position.
		 */
		public void onPopupItemSelect(long position, String popupName);
	}

	public class PopupList extends ListView implements AdapterView.OnItemClickListener
	{
		/**
		 * White by default. It is read only when a row view is first built, so setTextColor
		 * affects only rows created after the call.
		 */
		int 				textColor = Color.WHITE;
		/**
		 * Stays -1 until a row is chosen.
		 */
		long 				selectedItem = -1;	
		ArrayList<Device> 	m_Devices;
		CustomAdapter 		lvAdapter;
		Context 			context;

		public PopupList(Context context)
		{
			super(context);
			this.context = context;
			
			m_Devices = new ArrayList<Device>();
			// The adapter holds this same list object, so append and the adapter share one set of
			// rows.
			lvAdapter = new CustomAdapter(this.context, m_Devices);
			setAdapter(lvAdapter);
			
			setOnItemClickListener(this);		
		}

		public void setTextColor(int r,int g,int b)
		{
			textColor = Color.rgb(r, g, b);
		}
		
		public void append(Bitmap icon, String menu, String menu_subtext)
		{
			// The bitmap is kept in an ImageView so the row view can read it back with
			// getDrawable.
			ImageView 	ivLogo = new ImageView(context);
			ivLogo.setImageBitmap(icon);
			Device device = new Device(menu, menu_subtext, ivLogo);
			m_Devices.add(device);
		}
		
		public void append(Bitmap icon, String menu, String menu_subtext, String alternate_text)
		{
			ImageView 	ivLogo = new ImageView(context);
			ivLogo.setImageBitmap(icon);
			Device device = new Device(menu, menu_subtext, alternate_text, ivLogo);
			m_Devices.add(device);
		}
		
		/**
		 * Row data. Only an empty string hides the subtext or alternate line; a null one leaves
		 * the line visible.
		 */
		public class Device
		{
			private String m_menu;
			private String m_menu_subtext;
			private String m_menu_alternate_text;
			private ImageView icon;

			public Device(String m_menu, String m_menu_subtext, ImageView icon)
			{
				this.m_menu = m_menu;
				this.m_menu_subtext = m_menu_subtext;
				this.icon =  icon;
				m_menu_alternate_text = "";
			}
			
			public Device(String m_menu, String m_menu_subtext, String m_menu_alternate_text, ImageView icon)
			{
				this.m_menu = m_menu;
				this.m_menu_subtext = m_menu_subtext;
				this.icon =  icon;
				this.m_menu_alternate_text = m_menu_alternate_text;
			}
			
			public String getM_menu()
			{
				return m_menu;
			}

			public void setM_menu(String m_menu)
			{
				this.m_menu = m_menu;
			}

			public String getM_menu_subtext()
			{
				return m_menu_subtext;
			}

			public void setM_menu_subtext(String m_menu_subtext)
			{
				this.m_menu_subtext = m_menu_subtext;
			}

			public ImageView getIcon()
			{
				return icon;
			}

			public void setIcon(ImageView icon)
			{
				this.icon = icon;
			}

			private void setM_menu_alternate_text(String m_menu_alternate_text)
			{
				this.m_menu_alternate_text = m_menu_alternate_text;
			}

			private String getM_menu_alternate_text()
			{
				return m_menu_alternate_text;
			}

		}
		
		/**
		 * Adapter over the shared list; each row id equals its position.
		 */
		public class CustomAdapter extends BaseAdapter
		{			
			public static final String LOG_TAG = "BI::CA";
			private Context context;
			private List<Device> deviceList;	   

			public CustomAdapter(Context context, List<Device> deviceList)
			{
				this.context = context;
				this.deviceList = deviceList;
			}

			public void clearMe()
			{
				deviceList.removeAll(deviceList);
			}
			
			public int getCount()
			{
				return deviceList.size();
			}

			public Object getItem(int position)
			{
				return deviceList.get(position);
			}

			public long getItemId(int position)
			{
				return position;
			}

			/**
			 * A fresh row view is built only when none is offered for reuse. The cast on a
			 * recycled view holds because this adapter only returns CustomAdapterView rows.
			 */
			public View getView(int position, View convertView, ViewGroup parent)
			{
				CustomAdapterView cv;
				if (convertView == null)
				{
					Device device = deviceList.get(position);
					cv = new CustomAdapterView(context, device);
				}
				else
				{
					// Recycled views are refilled from the new item, which shows or hides their sub
					// and alt lines again.
					cv = (CustomAdapterView)convertView;
					cv.setItem(deviceList.get(position));
				}
				return cv;
			}		
		}

		public class CustomAdapterView extends LinearLayout
		{
			ColorStateList colorStat = new ColorStateList(
			        new int[][] {
			            new int[] { Color.rgb(0, 255, 0) },
			            new int[] {}
			        },
			        new int[] {
						Color.rgb(255, 128, 192),					
			            Color.BLACK
			        }
			    );

			ImageView 	imageIcon;  
			TextView 	menuText; 
			TextView 	subText; 
			TextView 	altText;
			
			public CustomAdapterView(Context context, Device item)
			{
				super(context);
				addItem(item);
			}

			public void setItem(Device item)
			{
				// Works for icons from append, because ImageView.setImageBitmap stores a
				// BitmapDrawable.
				BitmapDrawable drawable = (BitmapDrawable)item.getIcon().getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				imageIcon.setImageBitmap(bitmap);	
				menuText.setText(item.getM_menu());
				subText.setText(item.getM_menu_subtext());
				subText.setVisibility("".equals(item.getM_menu_subtext()) ? View.GONE : View.VISIBLE);
				altText.setText(item.getM_menu_alternate_text());
				altText.setVisibility("".equals(item.getM_menu_alternate_text()) ? View.GONE : View.VISIBLE);
			}
			
			/**
			 * Called once, from the constructor; it creates the child views and keeps them in
			 * fields that setItem refills later. Here context is the enclosing PopupList's field.
			 */
			public void addItem(Device device)
			{
				/*
				   | IMAGE | Menu Text      |
				   |       | Menu Subtext   |
				   |		 | Menu Alt Text  |		   
				 */
				
				setOrientation(LinearLayout.HORIZONTAL);
				setPadding(0, 6, 0, 6);
				
				LinearLayout.LayoutParams iconParams = 
					new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT
					);
				
				iconParams.setMargins(6, 0, 10, 0);

				
				// Create Image Logo
				imageIcon = new ImageView(context);	
				BitmapDrawable drawable = (BitmapDrawable)device.getIcon().getDrawable();
				Bitmap bitmap = drawable.getBitmap();
				imageIcon.setImageBitmap(bitmap);	
				addView(imageIcon, iconParams);
			
				LinearLayout.LayoutParams panelParams = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT
						);			
				
				LinearLayout panel = new LinearLayout(context);
				panel.setOrientation(LinearLayout.VERTICAL);

				// Create Display Text & Sub Text (displayif exists)
				panel.setGravity(Gravity.TOP);		
				menuText = new TextView(context); 
				menuText.setTextSize(16);
				menuText.setTextColor(textColor);			
				menuText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
				menuText.setText(device.getM_menu());
				panel.addView(menuText);
				
				// The title is centred only when both extra lines are empty strings; otherwise the
				// panel aligns to the top.
				if ("".equals(device.getM_menu_alternate_text()) && "".equals(device.getM_menu_subtext()))
				{
					panel.setGravity(Gravity.CENTER_VERTICAL);
				}
				else
				{
					panel.setGravity(Gravity.TOP);
				}
				
				subText = new TextView(context); 
				subText.setTextSize(10);
				subText.setTextColor(textColor);			
				subText.setText(device.getM_menu_subtext());
				// The subtext view is always added so setItem can set its text, but it is only
				// shown when the text is non-empty.
				panel.addView(subText);
				subText.setVisibility("".equals(device.getM_menu_subtext()) ? View.GONE : View.VISIBLE);
				
				altText = new TextView(context); 
				altText.setTextSize(10);
				altText.setTextColor(textColor);			
				altText.setText(device.getM_menu_alternate_text());
				panel.addView(altText);
				altText.setVisibility("".equals(device.getM_menu_alternate_text()) ? View.GONE : View.VISIBLE);

				addView(panel, panelParams);
			}
		}
		
		/**
		 * Id of the last chosen row, or -1.
		 */
		public long getSelected()
		{
			return selectedItem;
		}
		
	    /**
	     * The dialog is dismissed before the listener runs. The selection is stored even when no
	     * listener is set.
	     */
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    {
	    	me.dismiss();
	       	selectedItem = id;
	       	if (listener != null)
	       		{ listener.onPopupItemSelect(selectedItem,popupName);}
	    }	
		
	}
}
