/*
 * Draws a text string over an image button's image, with the text and its colour read from the
 * JButtonNewStyle XML attributes. The constructor measures the text once with the bold paint, and
 * onDraw centres the text from that measurement on every draw.
 */
package com.fenvimex.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageButton;

import com.fenvimex.R;

public class JButtonNew extends ImageButton 
{
	String text="Text";
	Rect bounds;
	Paint p;
	Typeface tf;
	int textColor;

	public JButtonNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
		Log.i("Inside Countructor", "====================");
		p = new Paint();
		bounds = new Rect();
		textColor=Color.WHITE;

		p.setAntiAlias(true);

		p.setTypeface(tf);
		p.setColor(Color.WHITE);
		tf=Typeface.create(Typeface.DEFAULT_BOLD,Typeface.BOLD);
		p.setTypeface(tf);
		// Only attributes present in the XML are visited. Without contentText the text stays
		// "Text" but bounds stay empty, so that text starts at the centre rather than being
		// centred on it.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JButtonNewStyle);
		final int N = a.getIndexCount();
		Log.i("Attr Length is :", "=" + N);

		for(int i=0;i<N;i++)
		{
			int attr = a.getIndex(i); 
			switch (attr)
			{
			case R.styleable.JButtonNewStyle_contentText:
				this.text=a.getString(R.styleable.JButtonNewStyle_contentText);
				Log.i("Found:", "="+this.text);
				// The text is measured after the bold typeface is set and at the paint's default
				// size, which onDraw keeps, so the bounds match the drawn text.
				p.getTextBounds(this.text, 0, text.length(), this.bounds);			
				Log.i("Bounds", "="+this.bounds.width()+ " , "+this.bounds.height());
				break;
			case R.styleable.JButtonNewStyle_textColor:
				textColor = a.getColor(R.styleable.JButtonNewStyle_textColor, Color.WHITE);				
				p.setColor(textColor);
				Log.i("Color:", "="+textColor);
				break;

			}
		}
		a.recycle();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			setLayerType(LAYER_TYPE_SOFTWARE, p);
		}
	}
	@Override
	protected void onDraw(Canvas canvas) 
	{  
		super.onDraw(canvas);  
		try
		{
			Log.i("Cacls","="+((canvas.getHeight()/2)-(bounds.height()/2)));
			// This y is the baseline, half the text height below the centre line, so the text is
			// centred.
			canvas.drawText(text, (canvas.getWidth()/2)-(bounds.width()/2),
			(canvas.getHeight()/2)+bounds.height()/2, p);
		}catch(Throwable e){}
		this.invalidate();
	}

}
