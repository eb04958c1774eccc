/*
 * Seek bar that is measured, drawn and touched as if turned a quarter turn, so values rise from
 * bottom to top. Measuring and size changes swap width and height for the superclass, drawing
 * rotates the canvas, and touches map vertical position to progress.
 */
package com.z9.jur.hungary.radio.magyarorszag.magyar.hungarianradiostations.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar
{
    public VerticalSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas c)
    {
        // Rotate the canvas so the bar is drawn bottom to top
        c.rotate(-90);
        // After the rotation the content lies above the view; shifting by the height brings it
        // back into the visible area.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        // Re-running size handling with the current dimensions lets the superclass place the thumb
        // for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Disabled bars return false so touches pass on; otherwise every event is consumed.
        if (!isEnabled())
        {
            return false;
        }
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Top maps to the maximum and bottom to zero: with max 100, height 400 and y 100,
            // progress is 100 - 25 = 75.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        return true;
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width and height are swapped because the bar is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Swapping lets the superclass lay out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }
}
