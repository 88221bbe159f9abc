/*
 * Draws a circular dB gauge. The first measured draw renders a static background into an offscreen
 * bitmap: a filled outer disc with 36 wedge outlines 10 degrees apart. Every later draw clears to
 * black and copies that bitmap. It then fills a sector from the 6 o'clock position, clockwise in
 * proportion to the level, over a faint sector for the previous level. Last it covers the centre
 * with a black disc, leaving a ring. setPoint only stores the level, so callers must invalidate
 * the view to see it.
 */
package com.ex.jo.showdb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ex.jo.showdb.MainActivity;
import com.ex.jo.showdb.R;

public class DecibelView extends View {
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    /**
     * Latest level from setPoint; 130 fills the full circle.
     */
    private int level = 0;
    /**
     * Level of the last drawn frame, kept only when that frame's level was positive.
     */
    private int previousLevel = 0;
    private Rect bitmapRect;
    private Rect viewRect;
    private Point size = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private boolean init = false;
    private int innerRadius = 0;
    private int outerRadius = 0;
    private RectF outerCircle = null;
    private RectF innerCircle = null;
    private WindowManager wm;

    public DecibelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init = false;
        if (MainActivity.instance != null) {
            this.wm = (WindowManager)MainActivity.instance.getSystemService(Context.WINDOW_SERVICE);
            Display display = this.wm.getDefaultDisplay();
            this.size = new Point();
            display.getSize(this.size);
            Log.e("DecibelView", "w: " + this.size.x + ", h: " + this.size.y);
        } else {
            Log.e("DecibelView", "Error. MainActivity.instance is null");
        }

        this.outerCircle = new RectF();
        this.innerCircle = new RectF();
    }

    /**
     * Picks a colour by 10 dB bands: below 30 is colorDB1, 72 is colorDB7, and 90 or more is
     * colorDB9. colorDB6 is not among them.
     */
    public int colorForLevel(int level) {
        int color = this.getResources().getColor(R.color.colorDB9);
        if (level < 30) {
            color = this.getResources().getColor(R.color.colorDB1);
        } else if (level < 40) {
            color = this.getResources().getColor(R.color.colorDB2);
        } else if (level < 50) {
            color = this.getResources().getColor(R.color.colorDB3);
        } else if (level < 60) {
            color = this.getResources().getColor(R.color.colorDB4);
        } else if (level < 70) {
            color = this.getResources().getColor(R.color.colorDB5);
        } else if (level < 80) {
            color = this.getResources().getColor(R.color.colorDB7);
        } else if (level < 90) {
            color = this.getResources().getColor(R.color.colorDB8);
        }

        return color;
    }

    public void initBitmap(int viewWidth, int viewHeight) {
        Log.e("DecibelView", "initBitmap() - viewWidth(" + viewWidth + ") viewHeight(" + viewHeight + ")");
        this.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.bitmapRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.viewRect = new Rect(0, 0, viewWidth, viewHeight);
        // Mirrors all bitmap drawing top to bottom about the bitmap's centre.
        this.canvas.scale(1.0F, -1.0F, this.bitmap.getWidth() / 2.0F, this.bitmap.getHeight() / 2.0F);
    }

    protected void onDraw(Canvas canvas) {
        // The background is built once. A zero height means layout has not happened, so this draw
        // returns and a later one retries.
        if (this.bitmap == null) {
            Log.e("DecibelView", "onDraw() getHeight(): " + this.getHeight());
            if (this.getHeight() == 0) {
                return;
            }

            // init is set before the build, so once a build has been attempted, a draw that still
            // finds no bitmap returns instead of retrying.
            if (this.init) {
                return;
            }

            this.init = true;
            this.viewWidth = this.getWidth();
            this.viewHeight = this.getHeight();
            this.initBitmap(this.getWidth(), this.getHeight());

            try {
                // Radii come from the smaller side. For 1000 px, outer is 500 - 25 = 475 and inner
                // is 500 - 200 = 300.
                int margin = this.viewHeight;
                if (this.viewHeight > this.viewWidth) {
                    margin = this.viewWidth;
                }

                this.outerRadius = margin / 2 - margin / 40;
                this.innerRadius = margin / 2 - 5 * margin / 25;
                // Very small views, such as a 1 px side, give an inner radius of 0, which is
                // replaced by 50.
                if (this.innerRadius <= 0) {
                    this.innerRadius = 50;
                }

                if (this.paint == null) {
                    this.paint = new Paint();
                }

                this.paint.setColor(0xEE444444);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setStrokeWidth(2.0F);
                Log.e("DecibelView", "w: " + this.viewWidth + ", h: " + this.viewHeight);
                this.outerCircle.set(this.viewWidth / 2 - this.outerRadius, this.viewHeight / 2 - this.outerRadius, this.viewWidth / 2 + this.outerRadius, this.viewHeight / 2 + this.outerRadius);
                this.paint.setColor(this.getResources().getColor(R.color.colorOutCicleBackground2));
                this.paint.setStyle(Paint.Style.FILL);
                this.canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.outerRadius, this.paint);
                Log.d("DecibelView", "OutCircleRectf: " + this.outerCircle.left + ", " + this.outerCircle.top + ", " + this.outerCircle.right + ", " + this.outerCircle.bottom);
                this.paint.setColor(this.getResources().getColor(R.color.colorBoundaryLine2));
                this.paint.setStyle(Paint.Style.STROKE);
                RectF arcRect = new RectF();
                // Inset by 2 px so the wedge outlines sit just inside the disc's edge.
                arcRect.set(this.outerCircle.left + 2.0F, this.outerCircle.top + 2.0F, this.outerCircle.right - 2.0F, this.outerCircle.bottom - 2.0F);
                int angle = 0;

                do {
                    this.canvas.drawArc(arcRect, angle, 10.0F, true, this.paint);
                    angle += 10;
                } while(angle < 360);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setColor(0xEE444444);
        }

        try {
            canvas.drawARGB(255, 0, 0, 0);
            // The bitmap keeps the size of the first build; later frames still copy it into that
            // same rectangle.
            canvas.drawBitmap(this.bitmap, this.bitmapRect, this.viewRect, this.paint);
            this.paint.setColor(this.getResources().getColor(R.color.colorBoundaryLine2));
            this.paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.innerRadius + 1, this.paint);
            // Nothing is drawn for a level of 0, and previousLevel then keeps its last positive
            // value.
            if (this.level > 0) {
                int sweep;
                if (this.previousLevel > 0) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(this.colorForLevel(this.previousLevel));
                    this.paint.setAlpha(30);
                    // Angles run clockwise from 3 o'clock, so 90 starts at 6 o'clock. Level 65
                    // sweeps 65*360/130 = 180 degrees, a half circle; integer division turns 60
                    // into 166.
                    sweep = this.previousLevel * 360 / 130;
                    canvas.drawArc(this.outerCircle, 90.0F, sweep, true, this.paint);
                }

                this.paint.setColor(this.colorForLevel(this.level));
                this.paint.setStyle(Paint.Style.FILL);
                sweep = this.level * 360 / 130;
                canvas.drawArc(this.outerCircle, 90.0F, sweep, true, this.paint);
                // The ghost sector is drawn first at alpha 30, so a drop in level leaves a faint
                // trail of the previous reach for one frame.
                this.previousLevel = this.level;
            }

            this.paint.setColor(Color.BLACK);
            this.paint.setStyle(Paint.Style.FILL);
            // Drawn last so it covers the centre of both sectors and of the boundary circle just
            // outside it.
            canvas.drawCircle(this.viewWidth / 2, this.viewHeight / 2, this.innerRadius, this.paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setPoint(int dB) {
        this.level = dB;
    }
}
