/*
 * Base dialog for resource screens that hands layout-specific work to a ResourceHelper subclass
 * chosen by its class. The constructor creates the helper by reflection and initializes it.
 * Touch-downs, button measuring and the pause, resume and destroy callbacks are all forwarded to
 * that helper after the dialog's own handling.
 */
package com.lantazo.gos.activity.status.dialog;

import android.view.MotionEvent;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.ResourceHelper;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;

import java.lang.ref.WeakReference;

public abstract class ResourceDialog extends AbstractDialog
{
    ResourceHelper helper;

    public ResourceDialog(WeakReference<? extends BaseActivity> ctx, int layout,
                          Class<? extends ResourceHelper> acceptor)
    {
        super(ctx, R.style.dialog, layout);

        // getConstructor only finds a public constructor taking exactly two WeakReference
        // parameters, so each helper class must declare one. It receives the activity reference
        // and a weak reference to this dialog.
        try {
            helper = acceptor.getConstructor(WeakReference.class, WeakReference.class)
                             .newInstance(ctx, Ref.weak(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper.init();
    }

    /**
     * Update all Button::sx,Button::dx
     */
    @Override
    protected void updateButtonCoordinates()
    {
        // Upgrade and body are always measured, while the progress bar is optional and is skipped
        // when the helper has none.
        helper.upgrade.measure(true);
        if (helper.progressBar != null)
            helper.progressBar.measure(true);
        helper.body.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event)
    {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
            helper.onTap(event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        helper.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        helper.onDestroy();
    }
}
