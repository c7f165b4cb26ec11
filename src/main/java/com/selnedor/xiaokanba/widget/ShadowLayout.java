package com.selnedor.xiaokanba.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.selnedor.xiaokanba.R;

public class ShadowLayout extends FrameLayout {
    /**
     * Shadow is drawn as a rounded rect inside the padding the shadow needs.
     */
    private float cornerRadius; //corner radius in pixels on all corners
    private float shadowRadius; //radius in pixels of shadow blur view
    private float shadowDx;     //shadow side (left, right) offset in pixels
    private float shadowDy;     //shadow top offset in pixels
    private int shadowColor;    //shadow color
    private RectF shadowRect;   //result view rect minus shadow offset
    private Paint shadowPaint;  //shadow paint

    public ShadowLayout(Context c) {
        super(c);
        initAttributes(c, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Ignores any background's minimum size, so only padding and children set the size.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    // onSizeChanged is called after inflating and sets child view width and height which we don't know in constructor
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // shadowRect is recomputed only for a non-zero size; zero keeps the last rect.
        if (w > 0 && h > 0) {
            float r = shadowRadius;
            float dx = shadowDx;
            float dy = shadowDy;

            //set shadow rect minus the shadowed edges and user offset
            shadowRect.set(r, r, w - r, h - r);
            // Both signs of an offset shrink the rect equally on both sides, matching the
            // symmetric padding set in initAttributes.
            if (dy > 0) {
                shadowRect.top += dy;
                shadowRect.bottom -= dy;
            } else if (dy < 0) {
                shadowRect.top += Math.abs(dy);
                shadowRect.bottom -= Math.abs(dy);
            }
            if (dx > 0) {
                shadowRect.left += dx;
                shadowRect.right -= dx;
            } else if (dx < 0) {
                shadowRect.left += Math.abs(dx);
                shadowRect.right -= Math.abs(dx);
            }
        }
    }

    private void initAttributes(Context c, AttributeSet attrs) {
        //get attributes
        TypedArray attr = c.obtainStyledAttributes(attrs, R.styleable.ShadowLayout, 0, 0);
        if (attr != null) {
            try {
                cornerRadius = attr.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, 0);
                shadowRadius = attr.getDimension(R.styleable.ShadowLayout_sl_shadowRadius, 0);
                shadowDx = attr.getDimension(R.styleable.ShadowLayout_sl_dx, 0);
                shadowDy = attr.getDimension(R.styleable.ShadowLayout_sl_dy, 0);
                shadowColor = attr.getColor(R.styleable.ShadowLayout_sl_shadowColor,
                        ContextCompat.getColor(c, R.color.default_shadow_color));
            } finally {
                attr.recycle();
            }
        }

        shadowRect = new RectF();

        //need to add some padding for the shadow attributes applied
        int padding = (int) (shadowRadius + Math.abs(shadowDx));
        int paddingTopBottom = (int) (shadowRadius + Math.abs(shadowDy));
        // Replaces any padding set from XML.
        setPadding(padding, paddingTopBottom, padding, paddingTopBottom);

        //paint for the shadow and background
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        // Fill is transparent; only the shadow layer of the rect shows.
        shadowPaint.setColor(Color.TRANSPARENT);

        //software layer required for the shadow layer work
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //need this otherwise our onDraw never gets called
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            //apply the shadow except in edit mode
            shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        super.onDraw(canvas);
    }
}
