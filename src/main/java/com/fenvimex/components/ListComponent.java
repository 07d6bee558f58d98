/*
 * Shows a scrolling list of rows, each an icon beside a bold title and up to two smaller lines,
 * and reports taps to one listener. Callers append entries, which wrap the bitmap in an ImageView
 * and go into m_Devices. The CustomAdapter reads that same list object, building a
 * CustomAdapterView for each new row or refilling a recycled one. A tap stores the row id and
 * passes it, with that row's title, to the ListItemListener. The text colour is read only when a
 * row view is first built, so setTextColor should be called before rows are drawn.
 */
package com.fenvimex.components;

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

import java.util.ArrayList;
import java.util.List;

public class ListComponent extends ListView implements AdapterView.OnItemClickListener
{
	/**
	 * Colour for all three text lines. addItem reads it when a row view is created, but setItem
	 * does not, so recycled rows keep the colour they were built with.
	 */
	int 				textColor = Color.rgb(22, 4, 157);
	ListItemListener	listListener = null;
	/**
	 * Stays -1 until the first tap, then holds a row index from 0 upward, since getItemId returns
	 * the position.
	 */
	long 				selectedItem = -1;
	ArrayList<Device> 	m_Devices;
	CustomAdapter 		lvAdapter;
	Context 			context;
	
	public ListComponent(Context context)
	{
		super(context);
		this.context = context;
		
		setFocusable(true);
		setFadingEdgeLength(0);
		setHeaderDividersEnabled(true);
		setFooterDividersEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		// A zero cache colour hint, with the transparent background, keeps the list from painting
		// a solid colour behind rows while it scrolls.
		setCacheColorHint(0);		

		m_Devices = new ArrayList<Device>();
		// Must come after m_Devices is created, because the adapter keeps this exact list
		// reference, not a copy, for its whole life.
		lvAdapter = new CustomAdapter(this.context, m_Devices);
		setAdapter(lvAdapter);
		
		// The list handles its own taps in onItemClick and forwards them to listListener.
		setOnItemClickListener(this);		
	}
	
	public void setListItemListener(ListItemListener listener)
	{
		listListener = listener;
	}	

	public void setTextColor(int r,int g,int b)
	{
		textColor = Color.rgb(r, g, b);
	}
	
	/**
	 * Adds a row with no alternate text; the three-argument Device constructor stores an empty
	 * string, so that line stays hidden. The bitmap is held in a spare ImageView so the row view
	 * can read it back later through getDrawable.
	 */
	public void append(Bitmap icon, String menu, String menu_subtext)
	{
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
	 * Data for one row. Only an empty string hides the subtext or alternate line, because the
	 * checks use "".equals; a null string leaves the line visible.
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
	 * Adapter over the list shared with ListComponent; each row id equals its position.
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
		 * Builds a new row view only when none is offered for reuse. Otherwise it casts the
		 * recycled view, which holds because this adapter only ever returns CustomAdapterView
		 * rows, and refills it from the item at this position.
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
			// The cast holds for icons made by append, because ImageView.setImageBitmap stores the
			// bitmap as a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable)item.getIcon().getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			imageIcon.setImageBitmap(bitmap);	
			menuText.setText(item.getM_menu());
			subText.setText(item.getM_menu_subtext());
			// The sub and alt lines are shown or hidden again for the new item.
			subText.setVisibility("".equals(item.getM_menu_subtext()) ? View.GONE : View.VISIBLE);
			altText.setText(item.getM_menu_alternate_text());
			altText.setVisibility("".equals(item.getM_menu_alternate_text()) ? View.GONE : View.VISIBLE);
		}
		
		/**
		 * Runs once, from the constructor; it builds the row's view tree and keeps the four child
		 * views in fields that setItem refills on reuse.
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
			imageIcon = new ImageView(ListComponent.this.context);	
			BitmapDrawable drawable = (BitmapDrawable)device.getIcon().getDrawable();
			Bitmap bitmap = drawable.getBitmap();
			imageIcon.setImageBitmap(bitmap);	
			addView(imageIcon, iconParams);
		
			LinearLayout.LayoutParams panelParams = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT
					);			
			
			LinearLayout panel = new LinearLayout(ListComponent.this.context);
			panel.setOrientation(LinearLayout.VERTICAL);

			// Create Display Text & Sub Text (displayif exists)
			panel.setGravity(Gravity.TOP);		
			menuText = new TextView(ListComponent.this.context); 
			menuText.setTextSize(16);
			menuText.setTextColor(textColor);			
			menuText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			menuText.setText(device.getM_menu());
			panel.addView(menuText);
			
			// Example: subtext "" and alternate text "" give CENTER_VERTICAL, so the lone title is
			// centred; if either one has text, the panel aligns to the top.
			if ("".equals(device.getM_menu_alternate_text()) && "".equals(device.getM_menu_subtext()))
			{
				panel.setGravity(Gravity.CENTER_VERTICAL);
			}
			else
			{
				panel.setGravity(Gravity.TOP);
			}
			
			subText = new TextView(ListComponent.this.context); 
			subText.setTextSize(10);
			subText.setTextColor(textColor);			
			subText.setText(device.getM_menu_subtext());
			// The subtext view is always added so setItem can write to it, but it is only shown
			// when the text is non-empty.
			panel.addView(subText);
			subText.setVisibility("".equals(device.getM_menu_subtext()) ? View.GONE : View.VISIBLE);
			
			altText = new TextView(ListComponent.this.context); 
			altText.setTextSize(10);
			altText.setTextColor(textColor);			
			altText.setText(device.getM_menu_alternate_text());
			panel.addView(altText);
			altText.setVisibility("".equals(device.getM_menu_alternate_text()) ? View.GONE : View.VISIBLE);

			addView(panel, panelParams);
		}
	}		
	
	/**
	 * Returns the id of the last tapped row, or -1 if no row has been tapped.
	 */
	public long getSelected()
	{
		return selectedItem;
	}
	
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
       	// The id, not the position, is reported with the row's title; they are equal because of
       	// getItemId.
       	selectedItem = id;
       	// Without a listener a tap still updates selectedItem but reports nothing.
       	if (listListener != null)
       		{listListener.onListClicked(selectedItem,m_Devices.get(position).getM_menu());}
    }	
	
}
