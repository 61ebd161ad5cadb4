/*
 * Holds weak references to an owning dialog and activity, inflates rows from one layout, tints the
 * selected row orange and leaves the rest transparent, and hands each row to a subclass's fillView
 * to bind the item.
 */
package com.lantazo.gos.core.ui.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;

import java.lang.ref.WeakReference;
import java.util.List;

/* Abstract array adapter */
public abstract class DialogAwareArrayAdapter<T,D> extends ArrayAdapter<T> {
	protected WeakReference<D> dialog;
	protected WeakReference<BaseActivity> ctx;
	/**
	 * -1 means nothing is selected; getSelected then returns null.
	 */
	protected int selectedItem = -1;
	protected int rowLayoutId;

	static final int ORANGE_30 = Color.parseColor("#30fb7d01");
	static final int SHADE_0 = 0;
	
	protected DialogAwareArrayAdapter(WeakReference<D> dialog, WeakReference<BaseActivity> ctx, int rowLayoutId, List<T> players) {
		super(ctx.get(), rowLayoutId, players);
		this.ctx = ctx;
		this.dialog = dialog;
		this.rowLayoutId = rowLayoutId;
	}

	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView == null){
			convertView = UI.inflate(getContext(), rowLayoutId);
		}
		// Recycled rows get their background set in both branches, so a reused view cannot keep
		// the highlight of another position.
		if(selectedItem == position)
			convertView.setBackgroundColor(ORANGE_30);
		else
			convertView.setBackgroundColor(SHADE_0);
		return fillView(convertView, getItem(position));
	}
	
	abstract protected View fillView(View dataView, final T object);
	
	/**
	 * Only stores the index and does not redraw; the highlight appears the next time getView runs
	 * for that row.
	 */
	public void select(int getIndex){
		this.selectedItem = getIndex;
	}
	
	public T getSelected(){
		return (selectedItem < 0) ? null : getItem(selectedItem);
	}
	
	protected D dialog(){
		return dialog.get();
	}
	
	protected BaseActivity ctx(){
		return ctx.get();
	}
}
