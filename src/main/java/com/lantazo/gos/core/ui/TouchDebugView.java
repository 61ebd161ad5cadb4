/*
 * Debug overlay that records the position of every pointer on touch events other than up and move,
 * and paints them as green points on the next draw. Nothing here requests a redraw, so points
 * appear whenever the view is next drawn and are then dropped.
 */
package com.lantazo.gos.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchDebugView extends View {

  private Paint paint = new Paint();
  private List<Point> points = new ArrayList<Point>();

  public TouchDebugView(Context context) {
    super(context);
    paint.setColor(Color.GREEN);
  }

  public TouchDebugView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.GREEN);
  }

  public TouchDebugView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setColor(Color.GREEN);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    for (Point point : points) {
      canvas.drawPoint(point.x, point.y, paint);
    }

    // Clearing after drawing shows each recorded point in a single frame only.
    points.clear();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Masking with 0xFF strips the pointer index bits, so a second finger down reads as
    // ACTION_POINTER_DOWN.
    final int ctrl = event.getAction() & (0xFF);
    switch (ctrl) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:
        return false;
      default:
        {
          // Every active pointer is recorded, so two fingers down give two points.
          final int size = event.getPointerCount();
          for (int i = 0; i < size; i++) {
            points.add(new Point((int) event.getX(i), (int) event.getY(i)));
          }
          // Returning false on ACTION_DOWN means this view gets no further events of that gesture,
          // leaving the touch to other handlers.
          return false;
        }
    }
  }
}
