package com.miverel.ziki;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose size from XML is a percentage of the screen height.
 */
public class exTextView extends TextView
{
    public float textSize;

    public exTextView(Context context)
    {
        // Without attributes textSize stays 0 and the default text size is kept.
        super(context, null, 0);
    }

    public exTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        // Size is 0 when absent.
        textSize = getContext().obtainStyledAttributes(attrs, R.styleable.exTextView).getFloat(R.styleable.exTextView_Size, 0);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // text size is given as a percentage of the screen height
        setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels*textSize/100);
    }

    public exTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        textSize = getContext().obtainStyledAttributes(attrs, R.styleable.exTextView).getFloat(R.styleable.exTextView_Size, 0);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A size of 4 on a 1280-pixel-high screen gives 51.2 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels*textSize/100);
    }
    
    @Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
    
    public void setSize(float f)
    {
    	textSize = f;
    	DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    	// text size is given as a percentage of the screen height
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels*textSize/100);
    }
 
}
