/*
 * Sizes a bar view in proportion to a fraction, mark times width, and shows its container through
 * SelectableView; each change to mark is applied to the view at once.
 */
package com.lantazo.gos.core.ui.bar;

import android.view.View;

import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;

public class Bar extends SelectableView {
    View bar;
    int width;
    float mark;

    public Bar(View container, View bar) {
        this(container, bar, 80);
    }

    public Bar(View container, View bar, int width) {
        this(container, bar, width, 0f);
    }

    public Bar(View container, View bar, int width, float mark) {
        super(container);
        this.bar = bar;
        this.width = width;
        this.mark = mark;

        // Sizing happens here, so the bar matches mark even before show is called.
        invalidate();
    }

    public void setMark(float mark) {
        this.mark = mark;
        invalidate();
    }

    public void show(float mark) {
        setMark(mark);
        super.show();
    }

    void invalidate() {
        // Example: with the default width 80 and mark 0.5 the bar gets 40; the cast truncates, so
        // mark 0.49 gives 39.2, which becomes 39.
        UI.widthDip(container.getContext(), bar, (int)(mark * width));
    }
}
