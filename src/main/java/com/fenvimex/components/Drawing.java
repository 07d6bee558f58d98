/*
 * Represents one sprite on a canvas: a bitmap placed by its top-left corner, optionally rotated,
 * tinted and labelled with centred text. A host view positions it with setPoints, setX/setY or
 * increaseX/increaseY, calls drawBitmap with its canvas on each draw, and uses touched to hit-test
 * touch events. moveAction tracks the direction of drag events and marks the sprite selected, and
 * drawBitmap outlines a selected sprite only when it was built as highlightable. count is static,
 * so all instances share it.
 */
package com.fenvimex.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.animation.RotateAnimation;

import java.io.IOException;
import java.io.InputStream;

public class Drawing 
{
	/*
	  *  Image Position Is Given From Top Left Corner Of The Page Layout
	  */
	private Bitmap img = null;
	private float coordX=0, coordY=0;
	private int imageHeight=0,imageWidth=0;
	private String text="";
	private int fontHeight=16,fontstyle;
	int textColor=0;
	private int angle=0;
	private boolean isVisible=true;
	private boolean goRight=true, goDown=true, selected=false;
	public  boolean downMove = false;
	private boolean isHighlightable=false;
	private boolean canMove=true;
	private int id;	
	private Bitmap rotateCorner; 
	private RotateAnimation rot;
	public static int count=1;
	private Bitmap resizeCorner=null;
	private Bitmap originalImage=null;
	private boolean rotateFromCenter=true;
	
	boolean blend=false;	
	int blendColor=0;
	
	float prevX=0,prevY=0;
	private boolean MOVING_LEFT=false, MOVING_RIGHT=false, MOVING_UP=false, MOVING_DOWN=false;
	private Context context;
	   
	/**
	 * drawable is a raw resource id decoded at full size; the stream is closed afterwards and a
	 * failure to close is ignored. img and originalImage start as the same bitmap.
	 */
	public Drawing(Context context, int drawable, boolean highlightable)
	{
		BitmapFactory.Options opts=new BitmapFactory.Options();
	    opts.inJustDecodeBounds=true;	    
		this.isHighlightable = highlightable;
		// A drawable of -1 means no image; with no image, drawBitmap draws nothing and touched
		// reports no touch.
		if(drawable!=-1)
		{
			InputStream is = context.getResources().openRawResource(drawable);
			img = BitmapFactory.decodeStream(is);
			try{ is.close(); }catch(IOException e){}
		}else
		{
			img = null;	
		}
		originalImage = img;
		this.context = context;
		coordX = 0;
		coordY = 0;		
		angle=0;
	}	
	
	public void setVisible(boolean visible)
	{
		this.isVisible = visible;
	}
	public boolean getVisible()
	{
		return isVisible;
	}
	public int getAngle()
	{
		return angle;
	}
	public int getFontHeight()
	{
		return fontHeight;
	}
	public void setFontHeight(int height)
	{
		this.fontHeight = height;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public String getText()
	{
		return text;
	}
	public void setTextColor(int color)
	{
		this.textColor = color;
	}
	
	public int getTextColor()
	{
		return this.textColor;
	}
	
	public void setAngle(int ang)
	{
		this.angle = ang;
	}
	
	public void setRotateFromCenter(boolean rot)
	{
		this.rotateFromCenter = rot;
	}
	
	public void setMovement(boolean moving)
	{
		this.canMove = moving;
	}
	public boolean canMove()
	{
		return canMove;
	}
	
	public void setSelected(boolean se)
	{
		this.selected = se;
	}
	
	public void setPoints(Point point)
	{
		if(point!=null)
		{
			coordX = point.x;
			coordY = point.y;
		}
	}
	
	public void setPoints(float a, float b)
	{
		coordX = a;
	    coordY = b;
	}
	
	public void drawBitmap(Canvas canvas)
	{
		try
		{			
			if(img!=null && isVisible)
			{
				Paint p=new Paint();
			        p.setAntiAlias(true);
			    Rect src=new Rect();			    
				Rect dest=new Rect();
				// The destination has the bitmap's own size, so the bitmap is drawn unscaled with
				// its top-left corner at the stored coordinates.
				dest.set((int)coordX,(int)coordY,(int)coordX+img.getWidth(),(int)coordY+img.getHeight());	
				// LightingColorFilter multiplies each RGB channel by blendColor, then adds 50,
				// read as the colour 0x000032, so only blue is raised.
				if(blend)
				{
					p=new Paint(Paint.ANTI_ALIAS_FLAG);
					ColorFilter cf = new LightingColorFilter(blendColor, 50);
			    	p.setColorFilter(cf);
				}	
				// save is paired with the restore after paintText, so the outline and text turn
				// with the image. The pivot is the centre or the bottom-right corner: at (100, 50)
				// with a 40 x 20 bitmap, that is (120, 60) or (140, 70).
				if(angle!=0)
				{	
					canvas.save();
					if(this.rotateFromCenter)
					{
						canvas.rotate(angle, coordX+(img.getWidth()/2), coordY+(img.getHeight()/2));						
					}
					else
					{
						canvas.rotate(angle, coordX+img.getWidth(), coordY+img.getHeight());
					}					
				}
				canvas.drawBitmap(img,null,dest,p);
				if(isHighlightable && selected)
				{																			
					drawRectangle(canvas, (int)coordX, (int)coordY, img.getWidth(), img.getHeight());
				}				
				paintText(canvas);
				if(angle!=0)
				{
					canvas.restore();
				}
			}	
		}	
		catch(Throwable e){}
	} 
	
	/**
	 * Centres the label on the bitmap in 15 px light grey; ty is the baseline, half the text
	 * height below the centre. At (100, 50) with a 40 x 20 bitmap and 30 x 10 text, the text
	 * starts at (105, 65).
	 */
	private void paintText( Canvas canvas )
	{
		try
		{
			if(text!="")
			{				
				Rect bounds = new Rect();
				Paint p=new Paint();
				p.setAntiAlias(true);			
				p.setTextSize(15);
				p.getTextBounds(text, 0, text.length(), bounds);	
				int theight=bounds.height();
				int twidth = bounds.width();
				p.setStyle(Paint.Style.FILL_AND_STROKE);
					p.setColor(Color.LTGRAY);
				int tx = (int) (((coordX + getBitmap().getWidth()/2) - twidth/2));
				int ty = (int) (((coordY + getBitmap().getHeight()/2) + theight/2));
				canvas.drawText(text, tx, ty, p);
			}
		}catch(Throwable e){}
	}	
	
	public boolean isSelected()
	{
		return this.isHighlightable && selected;
	}
	
	/**
	 * Replaces both img and originalImage; drawing and hit-testing use the new bitmap's size from
	 * the next call on.
	 */
	public void setBitmap(Bitmap bmp)
	{
		img = bmp;
		originalImage = bmp;
	}
	
	public void setBitmap( int bmp )
	{
		try
		{
			img = BitmapFactory.decodeResource(context.getResources(), bmp);
			originalImage = img;
		}catch(Throwable e){}
	}
	
	/**
	 * Draws a thin grey outline whose rectangle comes from coordX, coordY and the bitmap size.
	 */
	public void drawRectangle( Canvas canvas, int selectedX, int selectedY, int blockWidth, int blockHeight)
	{		
		Paint p = new Paint();		
		p.setStyle(Paint.Style.STROKE);
			p.setARGB(255, 128, 128, 128);
		RectF rect = new RectF(coordX, coordY, coordX+img.getWidth(), coordY+img.getHeight());
		canvas.drawRect(rect, p);
	}	
	
	public int getDrawingWidth()
	{
		int w = 0;
		if(img!=null)
		{
			w = img.getWidth();
		}
		return w;
	}
	
	/**
	 * Tests the unrotated rectangle; the left and top edges are excluded and the right and bottom
	 * edges included, so with coordX 100 and width 40, x = 100 misses and x = 140 hits. Hidden
	 * sprites and sprites without a bitmap never report a touch.
	 */
	public boolean touched( MotionEvent event )
	{
		boolean touched=false;
		if(isVisible && img != null)
		{
			float nx = event.getX();
			float ny = event.getY();
			if(nx > coordX && nx <= coordX + img.getWidth() )		 
			{				
					if(ny > coordY && ny <= coordY + img.getHeight())
					{
						touched = true; 
					}
			}
		}
		return touched;	
	}
	
   public int getDrawingHeight()
	{
		int h = 0;
		if(img!=null)
		{
			h = img.getHeight();
		}
		return h;
	}	
   
   /**
    * Clears the drag directions and the previous point that moveAction compares against.
    */
   private void resetFlags()
    {
    	prevY=0;prevX=0;
    	MOVING_DOWN=false;
    	MOVING_UP=false;
    	MOVING_RIGHT=false;
    	MOVING_LEFT=false;    	
    }
    
    public  boolean getDownMove()
    {
    	return downMove;
    }
    
    public  void setDownMove( boolean state )
    {
    	downMove = state;
    }
    
	/**
	 * Sets the static count, shared by every Drawing, to 4.
	 */
	public void resetCountValue()
	{
		count = 4;
	}
	
    public static int getCount()
	{
		return count;
	}		
    
	public void setX(float newValue)
	{
		coordX = newValue;
	}
	
	public float getX() 
	{
	  return coordX;
	}
	
	public void setY(float newValue) 
	{
	  coordY = newValue;
	}
	
	void setRotation(RotateAnimation rotation)
	{
		rot = rotation;
	}
	
	public float getY() 
	{
	  return coordY;
	}	
	
	public int getID()
	{
		return id;
	}		
	
	public void setID(int newValue)
	{
		id = newValue;
	}	

	public Bitmap getBitmap()
	{
		return img;
	}

	public RotateAnimation getRotation()
	{
		return rot;
	}

	public void setFontStyle( int style )
	{
		this.fontstyle=style;
	}
	
	public int getFontStyle()
	{
		return fontstyle;
	}

	public void setBlend(boolean b, int color)
	{
		this.blend = b;
		this.blendColor = color;		
	}
	
    /**
     * Only ACTION_MOVE events count. Each axis compares with the previous point, and an unchanged
     * coordinate keeps that axis's last direction; from the initial (0, 0), the first move usually
     * reads as right and down. Every move event also marks the sprite selected.
     */
    public void moveAction( MotionEvent event )
    {
    	if(event.getAction()==MotionEvent.ACTION_MOVE)
		{			
	        if(event.getX() > prevX){ MOVING_RIGHT=true; MOVING_LEFT=false; }
	        if(event.getX() < prevX){ MOVING_RIGHT=false; MOVING_LEFT=true;	}
	        if(event.getY() > prevY){ MOVING_DOWN=true; MOVING_UP=false; }
	        if(event.getY() < prevY){ MOVING_DOWN=false; MOVING_UP=true; }
	        prevX=event.getX();
	        prevY=event.getY();
	        rotate_resize();
		}
    }

	private void rotate_resize()
	{
		   selected = true;
	}

	public void increaseX( int xDif )
	{
	       coordX = coordX + xDif;
	}

	public void increaseY( int yDif )
	{
		coordY = coordY + yDif;
	}

	/**
	 * Draws the sprite, then marks a separate block with a 3 px red outline and a green fill at
	 * alpha 100 of 255, which leaves what lies beneath partly visible. The block's place and size
	 * come only from the arguments, not from the sprite's position.
	 */
	public void drawBitmap(Canvas canvas, int matrixX, int matrixY, int blockWidth, int blockHeight) 
	{
    	try
		{			
			drawBitmap(canvas);
			Paint p = new Paint();
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(3);
			Rect r = new Rect(matrixX, matrixY, matrixX+blockWidth, matrixY+blockHeight);
			canvas.drawRect(r, p);			
			
			Paint p1=new Paint();			
			p1.setColor(Color.GREEN);
			p1.setStyle(Paint.Style.FILL);
			p1.setAlpha(100);
			Rect  r1=new Rect(matrixX, matrixY, matrixX+blockWidth, matrixY+blockHeight);
			canvas.drawRect(r1, p1);					
		} 
		catch(Throwable e)
		{
		}
	}
}
