/*
 * Draws the view's bitmap clipped to a circle. onDraw scales and centres a bitmap shader inside
 * the padded content area, then paints one anti-aliased circle with it. When there is no bitmap to
 * shade, it falls back to the plain ImageView drawing.
 */
package com.beltatro.adas.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap as a circle filling the smaller side, e.g. the avatar.
 * Other drawables are drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {
    /**
     * Reused on every draw; only its shader is replaced each time.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // An empty content area or a zero-sized bitmap draws nothing, not even the fallback. The
        // check also keeps the scale below from dividing by zero.
        if (diameter <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        // Centre-crop the bitmap into the circle's square.
        float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Centre of the padded content area. For example, width 200 with left and right paddings
        // 10 and 30 leaves 160, so cx = 10 + 80 = 90.
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        mMatrix.setScale(scale, scale);
        // Scale first, then shift so the scaled bitmap's centre lands on (cx, cy). For example, a
        // 400×200 bitmap in a 100 circle scales by 0.5 to 200×100 and shifts by 100 left and 50
        // up, so the circle shows its middle 100×100.
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // Built anew on each draw from the current bitmap, so a changed drawable is picked up on
        // the next frame.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
    }
}
