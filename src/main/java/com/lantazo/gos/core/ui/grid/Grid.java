/*
 * Base for a grid of tappable cells on an AbstractView: subclasses add cells, and getSelectedCell
 * re-measures each cell against its container and returns the first one containing the event, or
 * null. The grid subscribes to the view's activity when constructed and in onResume, and
 * unsubscribes in onPause.
 */
package com.lantazo.gos.core.ui.grid;

import android.view.MotionEvent;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.view.AbstractView;

import java.util.ArrayList;
import java.util.List;

public abstract class Grid <T extends CellDescriptor> implements TapAware, Pausable {
    protected AbstractView view;
    protected List<T> cells;


    protected Grid(AbstractView view) {
        this.view = view;
        cells = new ArrayList<T>();
        // This runs before subclass constructor bodies, so the view's activity must already exist
        // here.
        onResume();
    }


    protected void addCell(T cell) {
        cells.add(cell);
    }


    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    protected T getSelectedCell(MotionEvent e) {
        for (T cell : cells) {
            cell.measure(cell.container, false);
            if (cell.isSelected(e))
                return cell;
        }
        return null;
    }


    @Override
    public void onResume() {
        ctx().subscribe(this);
    }


    @Override
    public void onPause() {
        ctx().unsubscribe(this);
    }


    protected BaseActivity ctx() {
        return view.ctx();
    }

}
