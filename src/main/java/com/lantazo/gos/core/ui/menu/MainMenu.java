/*
 * Runs a menu of buttons, keyed by index, whose selection flips a ViewFlipper between pages with
 * sliding animations. Descriptors are added first; init then binds each one to its container, the
 * container's first ImageView and first TextView, and a listener built reflectively from the
 * descriptor's class. Touches, taps, swipes and showView all end in click, which plays a blip and
 * calls that listener. The listener updates activeButton and slides the flipper by the index
 * distance, so button indices must line up with page positions.
 */
package com.lantazo.gos.core.ui.menu;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lantazo.gos.Gos;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.gesture.SwipeAware;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.logic.service.sound.SoundService;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MainMenu implements SwipeAware, TapAware {

	/**
	 * Null until the first click; showView, focus and the swipe handlers treat null as nothing
	 * selected.
	 */
	public MenuButtonDescriptor activeButton;
	/**
	 * Keyed by descriptor index, not view id, so adding a descriptor with an index already present
	 * replaces the earlier one.
	 */
	public Map<Integer, MenuButtonDescriptor> buttons;
	public boolean horizontal = true;
	/**
	 * Null when the one-argument constructor is used; init then builds no animations, and the
	 * slide methods need it to be set.
	 */
	protected ViewFlipper viewFlipper;
	protected Animation inFromRight;
	protected Animation outToLeft;
	protected Animation inFromLeft;
	protected Animation outToRight;
	protected WeakReference<? extends BaseActivity> ctx;
	public AbstractView contextView;
	/**
	 * -1 means unset. setActiveButton swaps images only when these are positive, while enable and
	 * disable pass them on unchanged.
	 */
	int buttonNormal = -1; int buttonActive = -1; int buttonDisabled = -1;
	/**
	 * Parsed with Color.parseColor on each enable or disable, so the value must be a format that
	 * method accepts, such as "#rrggbb"; anything else throws IllegalArgumentException.
	 */
	String enabledTextColor  = "#fddbb4";
	String disabledTextColor = "#7e7e7e";

	SoundService sfx;

	public MainMenu(WeakReference<? extends BaseActivity> ctx) {
		this.sfx = Gos.sf().soundService();
		this.ctx = ctx;
		buttons = new HashMap<Integer, MenuButtonDescriptor>();
	}

	public MainMenu(WeakReference<? extends BaseActivity> ctx, ViewFlipper f) {
		this(ctx);
		this.viewFlipper = f;
	}

	public MainMenu(WeakReference<? extends BaseActivity> ctx, ViewFlipper f, boolean isHorizontal) {
		this(ctx, f);
		this.horizontal = isHorizontal;
	}

	/**
	 * Must run after descriptors are added and after the activity's layout is set, since views are
	 * looked up through the activity. Any exception, such as a missing view or a listener class
	 * without a (ViewFlipper, MainMenu, MenuButtonDescriptor) constructor, is printed and ends the
	 * loop. Later descriptors then stay unbound and the animations are not built.
	 */
	public void init() {
		try {
			for (MenuButtonDescriptor b : getButtons()) {
				View container  = findViewById(b.id);
				ImageView image = UI.firstChild(container, ImageView.class);
				TextView text   = UI.firstChild(container, TextView.class);
				// The cast requires the listener class to extend MenuButtonListener; any other
				// class throws ClassCastException, which the catch below absorbs.
				MenuButtonListener l = (MenuButtonListener) b.listener.getDeclaredConstructor(ViewFlipper.class, MainMenu.class, MenuButtonDescriptor.class).
					newInstance(viewFlipper, this, b);
				b.container = container;
				b.image = image;
				b.text = text;
				b.clickListener = l;
			}
			initAnimations();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * In animations start one parent extent away and end at rest; out animations go the other way.
	 * With horizontal true, inFromRight starts at x = +1.0 parent width; with horizontal false it
	 * starts at y = +1.0 parent height, below the view. Each one lasts 380 ms and accelerates.
	 */
	protected void initAnimations() {
		if (viewFlipper != null) {
			Animation anim;
			anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, horizontal ?  1.0f : 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, horizontal ?  0.0f : 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
					);
			inFromRight = anim;
			inFromRight.setDuration(380);
			inFromRight.setInterpolator(new AccelerateInterpolator());

			anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, horizontal ? -1.0f : 0.0f, TranslateAnimation.RELATIVE_TO_PARENT,  0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, horizontal ?  0.0f : -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
					);
			inFromLeft = anim;
			inFromLeft.setDuration(380);
			inFromLeft.setInterpolator(new AccelerateInterpolator());

			anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, horizontal ? -1.0f : 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, horizontal ?  0.0f : -1.0f
					);
			outToLeft = anim;
			outToLeft.setDuration(380);
			outToLeft.setInterpolator(new AccelerateInterpolator());

			anim = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, horizontal ? 1.0f : 0.0f,
					TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, horizontal ? 0.0f : 1.0f
					);
			outToRight = anim;
			outToRight.setDuration(380);
			outToRight.setInterpolator(new AccelerateInterpolator());
		}
	}

	/**
	 * The DOWN case falls through to default, so this returns false in every case, even after a
	 * button was clicked.
	 */
	public boolean onTouchEvent(MotionEvent e) {
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				clickMenuButton(e);
			default: return false;
		}
	}

	@Override
	public boolean onTap(MotionEvent e) {
		return clickMenuButton(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	public void addButtonDescriptor(MenuButtonDescriptor descriptor) {
		buttons.put(descriptor.index, descriptor);
	}

	public void addButtonDescriptor(final MenuButtonDescriptor... descriptors) {
		for (MenuButtonDescriptor descriptor : descriptors) {
			addButtonDescriptor(descriptor);
		}
	}

	/**
	 * Does nothing when the requested index is already active. An index with no descriptor passes
	 * null to click, which then throws NullPointerException.
	 */
	public void showView(int viewIndex) {
		if (this.activeButton != null && this.activeButton.index == viewIndex) return;
		click(buttons.get(viewIndex));
	}

	public void showView() {
		// Because of showView's guard, asking for the active index does nothing, so in effect this
		// clicks button 0 only when no button is active.
		if (this.activeButton == null) showView(0);
		else showView(this.activeButton.index);
	}

	public void unclick(final int buttonIndex) {
		// Negative indices are ignored; any other index must be present in buttons.
		if (buttonIndex >= 0) {
			final MenuButtonDescriptor descriptor = buttons.get(buttonIndex);
			descriptor.clickListener.unclick();
		}
	}

	/**
	 * Goes straight to the listener and ignores the descriptor's active flag; only clickMenuButton
	 * checks that flag.
	 */
	public void click(MenuButtonDescriptor descriptor) {
		UI.blip();
		descriptor.clickListener.onClick(descriptor.container);
	}

	/**
	 * Raw screen coordinates are tested against each button's cached rectangle, with edges
	 * included. For example, a button at (100,200) sized 80x40 spans 100..180 by 200..240, so a
	 * touch at (180,220) hits it. Inactive buttons are skipped, and the first match in map order
	 * wins.
	 */
	public boolean clickMenuButton(MotionEvent e) {
		final int x = (int) e.getRawX();
		final int y = (int) e.getRawY();
		for (MenuButtonDescriptor descriptor : getButtons()) {
			final int[] loc = descriptor.getScreenLocation();
			if (x >= loc[0] && x <= loc[2] && y >= loc[1] && y <= loc[3] && descriptor.active) {
				this.click(descriptor);
				return true;
			}
		}
		return false;
	}

	public void setActiveButton(MenuButtonDescriptor newActiveButton) {
		// The previous button gets its normal image back before the switch. newActiveButton must
		// not be null when an active image is set.
		if (activeButton != null && buttonNormal > 0) {
			activeButton.image.setImageResource(buttonNormal);
		}
		activeButton = newActiveButton;
		if (buttonActive > 0) {
			activeButton.image.setImageResource(buttonActive);
		}
	}

	public void slideLeft() { slideLeft(1); }
	/**
	 * Moves forward by delta children, bringing the new page in from the right. ViewFlipper sends
	 * an index past the end to child 0 and an index below 0 to the last child.
	 */
	public void slideLeft(int delta) {
		viewFlipper.setInAnimation(inFromRight);
		viewFlipper.setOutAnimation(outToLeft);
		viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() + delta);
	}

	public void slideRight() { slideRight(1); }
	public void slideRight(int delta) {
		viewFlipper.setInAnimation(inFromLeft);
		viewFlipper.setOutAnimation(outToRight);
		viewFlipper.setDisplayedChild(viewFlipper.getDisplayedChild() - delta);
	}

	public void setNormalButtonResource(int buttonResourceId) {
		this.buttonNormal = buttonResourceId;
	}

	public void setDisabledButtonResource(int buttonResourceId) {
		this.buttonDisabled = buttonResourceId;
	}

	public void setActiveButtonResource(int buttonResourceId) {
		this.buttonActive = buttonResourceId;
	}

	public void setEnabledTextColor(String htmlColorCode) {
		this.enabledTextColor = htmlColorCode;
	}

	public void setDisabledTextColor(String htmlColorCode) {
		this.disabledTextColor = htmlColorCode;
	}

	protected View findViewById(int id) {
		return ctx().findViewById(id);
	}

	public void focus() {
		if (activeButton == null) showView(0);
		else showView(activeButton.index);
	}

	public void disable(MenuButtonDescriptor d) {
		d.image.setImageResource(buttonDisabled);
		if (disabledTextColor != null)
			d.text.setTextColor(Color.parseColor(disabledTextColor));
	}

	public void enable (MenuButtonDescriptor d) {
		d.enabled = true;
		d.image.setImageResource(buttonNormal);
		if (disabledTextColor != null)
			d.text.setTextColor(Color.parseColor(enabledTextColor));
	}

	public Collection<? extends MenuButtonDescriptor> getButtons() {
		return buttons.values();
	}

	public MenuButtonDescriptor getButton(int i) {
		return buttons.get(i);
	}

	public void enableButton(int buttonId) {
		if (buttons.containsKey(buttonId)) {
			MenuButtonDescriptor d = buttons.get(buttonId);
			// The active button is skipped so its active image is not overwritten by the normal
			// one.
			if (d != activeButton) {
				enable(d);
			}
		}
	}

	public ViewFlipper getFlipper() {
		return viewFlipper;
	}

	/**
	 * Unchecked cast: the type the caller expects must match the stored view, or
	 * ClassCastException surfaces at the call site.
	 */
	public<T extends AbstractView> T getContextView() {
		return (T) contextView;
	}

	public void setContextView(AbstractView view) {
		this.contextView = view;
	}

	@Override
	public boolean onSwipeLeft() {
		// Swiping left moves to the next index, matching slideLeft; for example, with index 2
		// active it clicks button 3 if one exists. A swipe on the wrong axis returns false so
		// another handler can take it, while a swipe at the last button is still consumed.
		if (horizontal && activeButton != null) {
			MenuButtonDescriptor left = this.buttons.get(this.activeButton.index+1);
			if (left != null) this.click(left);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSwipeRight() {
		if (horizontal && activeButton != null) {
			MenuButtonDescriptor right = this.buttons.get(this.activeButton.index-1);
			if (right != null) this.click(right);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSwipeUp() {
		if (!horizontal && activeButton != null) {
			MenuButtonDescriptor up = this.buttons.get(this.activeButton.index+1);
			if (up != null) this.click(up);
			return true;
		}
		return false;
	}

	@Override
	public boolean onSwipeDown() {
		if (!horizontal && activeButton != null) {
			MenuButtonDescriptor down = this.buttons.get(this.activeButton.index-1);
			if (down != null) this.click(down);
			return true;
		}
		return false;
	}

	public BaseActivity ctx() {
		// Returns null once the activity has been garbage-collected.
		return this.ctx.get();
	}

}
