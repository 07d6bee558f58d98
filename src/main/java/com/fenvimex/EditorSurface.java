/*
 * Shows a scaled preview of the user's frame bitmap centred on a surface and lets a tap select one
 * cell of a square grid laid over the frame's composite area. When the surface is created or
 * resized, init stores the surface size, initBmp scales Util.UserFrame's bitmap to that height,
 * and recalculateBoundsForPreview maps the FrameMap rectangle for Util.currentFrameID into preview
 * pixels and splits it into Util.BLOCK_COUNT by Util.BLOCK_COUNT cells. A touch release runs
 * highlightBlock, which finds the cell under the finger, stores its index in selectedIndex and
 * Util.blockIndex, and makes onDraw outline that cell.
 */
package com.fenvimex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fenvimex.components.Drawing;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.FrameMap;
import com.fenvimex.util.Utils;

public class EditorSurface extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

    /**
     * Composite rectangle size in full-frame pixels, copied from the FrameMap entry; stays 100
     * until bounds are first calculated.
     */
    private int compositeWidth = 100;
    private int compositeHeight = 100;
    /**
     * Size of one grid cell in preview pixels, i.e. the scaled composite size divided by
     * Util.BLOCK_COUNT.
     */
    private double blockWidth = 0;
    private double blockHeight = 0;
    /**
     * Top-left of the composite area inside the preview bitmap, not inside the canvas;
     * highlightBlock adds the centring offset.
     */
    private int startX = 0;
    private int startY = 0;
    private double bmpWidth = 0;
    private double bmpHeight = 0;
    private int bX = 0;
    private int bY = 0;
    /**
     * Canvas size captured on each onDraw and reused by highlightBlock; the defaults apply only
     * before the first draw.
     */
    private int canvasWidth = 100;
    private int canvasHeight = 100;
    private boolean surfaceCreated = false;
    private SurfaceHolder mSurfaceHolder;

    private float xDiff = 0;
    private float yDiff = 0;
    private float previousX = 0;
    private float previousY = 0;
    private boolean blockSelected = false;
    /**
     * Row-major cell index of the current selection, or -1 when nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Canvas coordinates of the selected cell's top-left corner, already including the centring
     * offset.
     */
    private int selectedX = 0;
    private int selectedY = 0;

    /*This class behaves like a canvas share the editor drawing & paint on it*/

    Bitmap previewBitmap;
    private Context context;


    public EditorSurface(Context context) {
        super(context);

        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        this.context = context;
    }


    public EditorSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        this.context = context;
    }


    /**
     * Surface size reported by the holder; while either is 0, initBmp builds nothing.
     */
    int initW = 0;
    int initH = 0;

    /**
     * Runs on every surfaceCreated and surfaceChanged, so the preview and grid are rebuilt
     * whenever the surface size changes. setWillNotDraw(false) is what lets onDraw run on this
     * SurfaceView.
     */
    private void init(int _w, int _h) {
        this.initW = _w;
        this.initH = _h;
        setImage(Util.UserFrame);
        setWillNotDraw(false);
        setOnTouchListener(this);
    }


    /*Rebuild the preview bitmap from the current user frame*/
    public void setImage(Drawing draw) {
        // The preview is always rebuilt from Util.UserFrame inside initBmp.
        initBmp();
    }


    double oldBmpWidth;
    double oldBmpHeight;
    double newcompositeWidth;
    double newcompositeHeight;

    /*This method will recalculate drawing area based on the preview bitmap size*/
    private void recalculateBoundsForPreview() {
        bmpWidth = previewBitmap.getWidth() * 1.0;
        bmpHeight = previewBitmap.getHeight() * 1.0;
        oldBmpWidth = Util.UserFrame.getBitmap().getWidth() * 1.0;
        oldBmpHeight = Util.UserFrame.getBitmap().getHeight() * 1.0;

        // Scale factors from the full frame bitmap to the preview, e.g. a 1000 px wide frame shown
        // at 500 px gives scaleW = 0.5, so a composite X of 200 maps to startX 100.
        double scaleW = bmpWidth / oldBmpWidth;
        double scaleH = bmpHeight / oldBmpHeight;

        FrameMap fm = new FrameMap();

        // The unscaled composite size is kept, and the scaled copies drive the grid. For example,
        // a 600 px composite at scaleW 0.5 becomes 300 px, and with a BLOCK_COUNT of 3 each cell
        // is 100 px wide.
        compositeWidth = fm.mapValues[Util.currentFrameID].W;
        compositeHeight = fm.mapValues[Util.currentFrameID].H;

        newcompositeWidth = fm.mapValues[Util.currentFrameID].W * scaleW;
        newcompositeHeight = fm.mapValues[Util.currentFrameID].H * scaleH;

        startX = (int) (fm.mapValues[Util.currentFrameID].X * scaleW);
        startY = (int) (fm.mapValues[Util.currentFrameID].Y * scaleH);

        blockWidth = newcompositeWidth / Util.BLOCK_COUNT;
        blockHeight = newcompositeHeight / Util.BLOCK_COUNT;
    }


    /**
     * Scales the frame bitmap to the surface height while keeping its aspect ratio. For example,
     * an 800x600 frame and a height of 1200 give ratio 1.333 and a 1600x1200 preview. Any
     * Throwable is swallowed, leaving the previous previewBitmap and grid values in place.
     */
    private void initBmp() {
        try {
            if (initW > 0 && initH > 0) {
                int h = initH;
                int w = initW;

                double ratio = Util.UserFrame.getBitmap().getWidth() * 1.0 / (Util.UserFrame
                        .getBitmap().getHeight() * 1.0d);

                Utils.trace("Before Ratio w,h = " + Util.UserFrame.getBitmap().getWidth() + " , " + Util.UserFrame.getBitmap().getHeight());
                Utils.trace("Ratio is " + ratio);

                int newH = initH;
                int newW = (int) (initH * ratio);

                Utils.trace("After Ratio W,H =" + newW + " , " + newH);

                previewBitmap = Bitmap.createScaledBitmap(Util.UserFrame
                        .getBitmap(), newW, newH, true);

                Log.i("after resize", " PW = " + previewBitmap.getWidth() + " PH= " + previewBitmap.getHeight());
                // Must follow the resize, because the bounds read previewBitmap's new size.
                recalculateBoundsForPreview();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Recorded here so touch hit-testing uses the same centring as drawing.
            canvasWidth = canvas.getWidth();
            canvasHeight = canvas.getHeight();
            if (blockSelected) {
                drawBitmap(canvas, selectedX, selectedY, (int) blockWidth, (int) blockHeight);
            } else {
                // Centres the preview; integer division can shift it by half a pixel.
                canvas.drawBitmap(previewBitmap, canvas.getWidth() / 2 - previewBitmap.getWidth() / 2, canvas.getHeight() / 2 - previewBitmap.getHeight() / 2, new Paint());
            }
        } catch (Throwable t) {

            Utils.trace("Issue Painting  = " + t);
        }
        // Requesting another draw after each one keeps the view redrawing continuously while it is
        // attached.
        invalidate();
    }


    /*This method will paint image on canvas*/
    public void drawBitmap(Canvas canvas, int x, int y, int w, int h) {
        try {
            canvas.drawBitmap(previewBitmap, canvas.getWidth() / 2 - previewBitmap.getWidth() / 2, canvas.getHeight() / 2 - previewBitmap.getHeight() / 2, new Paint());
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(3);
            Rect r = new Rect(x, y, x + w, y + h);
            canvas.drawRect(r, p);

            p = new Paint();
            p.setColor(Color.GREEN);
            p.setStyle(Paint.Style.FILL);
            p.setAlpha(100);
            r = new Rect(x, y, x + w, y + h);
            canvas.drawRect(r, p);

        } catch (Throwable t) {
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event keeps the MOVE and UP events for the gesture coming to
        // this listener. Any movement clears the highlight, and only the release position chooses
        // a cell.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            previousX = event.getX();
            previousY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            blockSelected = false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            previousX = event.getX();
            previousY = event.getY();
            highlightBlock(previousX, previousY);
        }
        return true;
    }

    /**
     * Hit-tests the point against the grid in canvas coordinates. The origin is the preview's
     * centred corner plus startX/startY.
     */
    private void highlightBlock(float x, float y) {

        float bmpDisplayHorizontal = canvasWidth / 2 - previewBitmap.getWidth() / 2;
        float bmpDisplayVertical = canvasHeight / 2 - previewBitmap.getHeight() / 2;

        float sx = bmpDisplayHorizontal + startX;
        float sy = bmpDisplayVertical + startY;

        int count = 0;

        float sxInit = sx;

        Utils.trace("Start  SX=" + sx + " SY=" + sy + " BlockWidth=" + blockWidth+ " BlockHeight=" + blockHeight+ " PreviewW=" + previewBitmap.getWidth() + " PreViewH=" + previewBitmap.getHeight());

        Utils.trace("oldBmpWidth=" + oldBmpWidth + " oldBmpHeight=" + oldBmpHeight + " newcompositeWidth=" + newcompositeWidth+ " newcompositeHeight=" + newcompositeHeight);

        // Walk the block grid row by row until the touched block is found
        for (int i = 0; i < Util.BLOCK_COUNT * Util.BLOCK_COUNT; i++) {
            if (x >= sx && x <= sx + blockWidth && y >= sy
                    && y <= sy + blockHeight) {
                blockSelected = true;
                selectedIndex = i;
                selectedX = (int)sx;
                selectedY = (int)sy;
                Util.blockIndex = selectedIndex;
                Utils.trace("Selected Index = " + selectedIndex);
                return;
            } else {
                sx += blockWidth;
                // After BLOCK_COUNT cells in a row, x returns to the row start and y drops by one
                // cell height.
                if (++count > 0 && count % Util.BLOCK_COUNT == 0) {
                    count = 0;
                    sx = sxInit;
                    sy += blockHeight;
                }
            }
        }
        // A tap outside every cell resets the shared index to 0, while the local index becomes -1.
        Util.blockIndex = 0;
        selectedIndex = -1;
        blockSelected = false;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Utils.trace("CHANGED W =" + width + " H = " + height);
        init(width, height);
    }

    /**
     * Also runs init, so the preview exists even if surfaceChanged has not fired yet.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        Utils.trace("Created W =" + holder.getSurfaceFrame().width() + " H = " + holder.getSurfaceFrame().height());
        init(holder.getSurfaceFrame().width(), holder.getSurfaceFrame().height());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
    }
}
