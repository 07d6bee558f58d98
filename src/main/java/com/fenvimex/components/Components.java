/*
 * Builds simple Android widgets in code for LinearLayout screens: a label, a bold single-line
 * button, an image button with text painted over its image, an image view loaded by drawable name
 * and a text field sized from the screen width. Each widget is configured in its constructor and
 * then adjusted through setters that replace its layout parameters or padding. JButton gets its
 * image, transparent background and bold typeface only from init, which its String constructor and
 * setText call but its AttributeSet constructors do not.
 */
package com.fenvimex.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvimex.R;

public class Components 
{
	public static class LabelComponet extends TextView 
	{
		int screenWidth=0;
		int screenHeight=0;
		public LabelComponet(Context context, String text) 
		{
			super(context);
		    DisplayMetrics dm = new DisplayMetrics();
		    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		    screenWidth = dm.widthPixels;
		    screenHeight = dm.heightPixels;
		    setText(text);
		    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		/**
		 * Only false changes anything: the label then fills its parent, centres its text and gets
		 * 25 px of padding on the left and right.
		 */
		public void setWrap(boolean wrap)
		{
			if(wrap == false)
			{
				this.setPadding(25, 0, 25, 0);
				this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
				this.setGravity(Gravity.CENTER);
			}
		}
		/**
		 * This is padding, not a margin, so the gap lies inside the label; it also resets the side
		 * padding to 25 px and the bottom padding to 0.
		 */
		public void setTopMargin(int value)
		{
			this.setPadding(25, value, 25, 0);
		}
	}
	public static class ButtonComponent extends Button
	{
	    public ButtonComponent(Context context, String label)  
	    {
			super(context);
			setText(label);
			this.setSingleLine();
	    }
	    public void set(int W, int H) 
	    {
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W, H);
			setLayoutParams(params);
			setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			setGravity(Gravity.CENTER);
	    }
	}
	public static class JButton extends ImageButton
	{
		public String text = "";
		int iH =0;
		int iW =0;
		Typeface tf;
		Context context;
		public JButton(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
		    this.context = context;
		}
		public JButton(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
			this.context = context;
		}
		public JButton(Context context, String JText) 
		{
			super(context);
			this.context = context;
			init(JText);
		}
		
		public void setText(String JText) 
		{
			init(JText);
		}
		
		/**
		 * Decodes R.drawable.button only to record its size in iH and iW, then shows
		 * R.drawable.jbutton on a transparent background for onDraw to paint the text over.
		 */
		public void init(String JText)
		{
			text = JText;
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.button);
			iH = b.getHeight();
			iW = b.getWidth();
			tf=Typeface.create(Typeface.DEFAULT_BOLD,Typeface.BOLD);
			setBackgroundColor(Color.TRANSPARENT);
			setAdjustViewBounds(true);
			setImageResource(R.drawable.jbutton);
			drawableStateChanged();
		}
		public void set(int W, int H) 
	    {
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W, H);
			setLayoutParams(params);
	    }
		/**
		 * The text is white, 17 px, bold and centred across the width, with getHeight()/2 as the
		 * baseline, so the glyphs sit just above the middle; in a 200 px wide view, 60 px of text
		 * starts at x = 100 - 30 = 70.
		 */
		@Override
		protected void onDraw(Canvas canvas) 
		{
			super.onDraw(canvas);
		    Paint p=new Paint();
		    p.setAntiAlias(true);
				p.setTextSize(17);
				p.setTypeface(tf);
				p.setColor(Color.WHITE);
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			canvas.drawText(text, (getWidth()/2)-(bounds.width()/2), getHeight()/2, p);
		    invalidate();
		}
	}
	public static class ImageComponet extends ImageView
	{
		String fileName="";
		Context context;
		public ImageComponet(Context context)
		{
			super(context);
			this.context = context;
		}
		/**
		 * file must be the name of a drawable resource in this app's package, given without its
		 * extension.
		 */
		public void setFileName(String file)
		{
			fileName = file;
			String packName = context.getPackageName();
	        int resId = context.getResources().getIdentifier(fileName, "drawable", packName);
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId); 
			this.setImageBitmap(b);
		}
		/**
		 * The bitmap is scaled to exactly w by h pixels without filtering, so its aspect ratio is
		 * not kept.
		 */
		public void setFileName(String file, int w, int h)
	    {
	        fileName = file;

	        String packName = context.getPackageName();
	        int resId = context.getResources().getIdentifier(fileName, "drawable", packName);
	        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
	        Bitmap newBmp = Bitmap.createScaledBitmap(b, w,h, false);
	        this.setImageBitmap(newBmp);
	    }			
		public String getFileName()
		{
			return fileName;
		}
		public void setTopMargin(int value)
		{
			this.setPadding(0, value, 0, 0);
		}
		public void setBottomMargin(int value)
		{
			
		}
	}
	public static class TextField extends EditText
	{
		int screenWidth=0;
		int screenHeight=0;
		public TextField(Context context)
		{
			super(context);
		    DisplayMetrics dm = new DisplayMetrics();
		    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		    screenWidth = dm.widthPixels;
		    screenHeight = dm.heightPixels;
		}
		/**
		 * A width of screenWidth - 50 plus 25 px margins on each side adds up to the screen width:
		 * 670 px on a 720 px display. The height is fixed at 50 px and the bottom margin is reset
		 * to 0.
		 */
		public void setTopMargin(int value)
		{
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth-50,50);
			params.setMargins(25, value, 25, 0);
			this.setLayoutParams(params);
		}
		public void setBottomMargin(int value)
		{
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth-50,50);
			// Keeps the top margin that setTopMargin or the layout gave.
			ViewGroup.LayoutParams old = this.getLayoutParams();
			// If no layout parameters are set yet, or they carry no margins, the top margin
			// becomes 0.
			int top = old instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) old).topMargin : 0;
			params.setMargins(25, top, 25, value);
			this.setLayoutParams(params);
		}
		public void setPasswordType()
		{
			setTransformationMethod(PasswordTransformationMethod.getInstance());
		}		
	}
}
