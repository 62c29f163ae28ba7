/*
 * Image view the user can drag inside its parent that still reports taps as clicks. On touch down
 * it records the raw pointer position and the offset from there to the view's position. Each move
 * places the view at the pointer plus that offset, clamped to the parent's bounds. On release it
 * calls performClick only if the pointer moved less than 10 pixels on both axes since the down
 * event.
 */
package com.velsalor.driver.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class MovingFloatingActionButton extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Raw screen coordinates at touch down, compared with those on release to tell a tap from a
     * drag.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Offset from the pointer to the view's position at touch down. It is added to each later
     * pointer position so the view keeps the point where it was grabbed.
     */
    private float dX;
    private float dY;
    /**
     * Raw pixels, checked separately on each axis.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10;

    public MovingFloatingActionButton(@NonNull Context context) {
        super(context);
        init();
    }

    public MovingFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovingFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The view is its own touch listener. Because every handled action returns a value
        // straight from onTouch, the listener decides each event.
        setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.downRawX = event.getRawX();
            this.downRawY = event.getRawY();
            this.dX = view.getX() - this.downRawX;
            this.dY = view.getY() - this.downRawY;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            View viewParent = (View) view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();
            // Example: a parent 1000 wide and a view 100 wide limit newX to 0 through 900, so a
            // pointer that would give 950 lands at 900.
            float newX = event.getRawX() + this.dX;
            newX = Math.max(0.0F, newX);
            newX = Math.min((float) (parentWidth - viewWidth), newX);
            float newY = event.getRawY() + this.dY;
            newY = Math.max(0.0F, newY);
            newY = Math.min((float) (parentHeight - viewHeight), newY);
            // A zero-duration animation sets x and y at once.
            view.animate().x(newX).y(newY).setDuration(0L).start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upRawX = event.getRawX();
            float upRawY = event.getRawY();
            float upDX = upRawX - this.downRawX;
            float upDY = upRawY - this.downRawY;
            // Example: down at (100,100) and up at (105,108) gives deltas of 5 and 8, both under
            // 10, so it counts as a click. An up at (100,115) counts as a drag, and the event is
            // only consumed.
            return (Math.abs(upDX) < CLICK_DRAG_TOLERANCE) && (Math.abs(upDY) < CLICK_DRAG_TOLERANCE) ? this.performClick() : true;
        } else {
            // Other actions, such as cancel, go to the view's normal touch handling.
            return super.onTouchEvent(event);
        }
    }
}
