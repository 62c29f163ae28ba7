/*
 * Keeps every stroke in one Path. Touch events extend the Path and then trigger a redraw, and
 * onDraw paints it. clearDraw empties it. getSignatureBitmap draws the same Path with the same
 * Paint onto a new bitmap the size of the view.
 */
package com.velsalor.driver.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: each touch stroke is drawn as a black line. The bitmap has a white background.
 */
public class SignatureView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 6 dp turned into pixels, e.g. density 2 gives 12 px.
        paint.setStrokeWidth(6f * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so actions such as a second finger's pointer events fall to
        // default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo opens a new sub-path, so a new stroke is not joined to the end of the
                // last one.
                path.moveTo(x, y);
                // a tap alone leaves a dot
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                // Actions other than down, move and up are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and UP
        // events.
        return true;
    }

    public void clearDraw() {
        path.reset();
        invalidate();
    }

    public Bitmap getSignatureBitmap() {
        // Bitmap.createBitmap throws for a zero size, so before layout the size is clamped to at
        // least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts fully transparent, which is why it is filled white before the
        // path is drawn.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
