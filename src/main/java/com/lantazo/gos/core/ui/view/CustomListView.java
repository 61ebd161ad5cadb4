/*
 * Keeps a cached screen position and size, so touch events routed in from outside can be
 * hit-tested and then replayed against the list.
 */
package com.lantazo.gos.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/* ListView that ignores its own touch events; touches are forwarded through handleTouchEvent. */

public class CustomListView extends ListView {

	int[] xy;
	int width, height;
	volatile boolean measured = false;
	
	public CustomListView(Context context) {
		super(context);
		setSoundEffectsEnabled(false);
	}
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);
	}
	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);
	}
	
	/**
	 * Shifts screen coordinates into the list's own by subtracting its on-screen origin, then
	 * calls ListView's handler directly because the override below refuses touches; measure must
	 * have run first or xy is null.
	 */
	public void handleTouchEvent(android.view.MotionEvent e) {
		e.offsetLocation(-xy[0], -xy[1]);
		super.onTouchEvent(e);
	};
	
	public void measure(){
		if(!measured){
			xy = new int[2];
			getLocationOnScreen(xy);
			width = getWidth();
			height = getHeight();
			// The list only counts as measured once it is laid out with a nonzero size. Until then
			// each call retries, so a list with zero width stays unmeasured.
			if(width > 0 && height > 0) measured = true;
		}
	}
	
	public boolean isSelected(MotionEvent e){
		measure();
		return isSelected(e.getX(), e.getY(), 0);
	}
	
	/**
	 * Inclusive bounds test widened by offset on every side; for example, origin (10,20), width
	 * 100 and offset 0 accept x from 10 to 110.
	 */
	boolean isSelected(float _x, float _y, int offset){
		int x = (int)_x, y = (int)_y;
		return x >= (xy[0] - offset) && x <= (xy[0] + width + offset) && y >= (xy[1] - offset) && y <= (xy[1] + height + offset);
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		return false;
	}
}
