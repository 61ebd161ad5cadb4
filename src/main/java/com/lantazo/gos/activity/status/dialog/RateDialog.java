/*
 * Offers to open the app's store listing and records the choice under the app_rating metadata key.
 * Choosing proceed stores "0" and dismisses the dialog before launching the store. Cancelling runs
 * onCancelDialog, which stores the current time in milliseconds unless "0" is already stored. Once
 * "0" is saved, later cancels never overwrite it.
 */
package com.lantazo.gos.activity.status.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.logic.service.metadata.Metadata;
import com.lantazo.gos.logic.service.metadata.MetadataService;

import java.lang.ref.WeakReference;

public class RateDialog extends AbstractDialog
{
    /**
     * The stored value is either "0", meaning the store was opened, or a millisecond timestamp of
     * the last cancel.
     */
    public static final String app_rating = "event:apprating";

    public RateDialog(WeakReference<? extends BaseActivity> ctx)
    {
        super(ctx, R.style.dialog, R.layout.main_dialog_rate);
        // The listener is set in the constructor so that every cancel of this dialog, including
        // the one triggered by the cancel button, goes through onCancelDialog.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog)
            {
                onCancelDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UI.typeface(this,
            "neo",
            R.id.rate_dialog_info,
            R.id.rate_dialog_button_proceed_txt,
            R.id.rate_dialog_button_cancel_txt);

        proceed = new ImageButton(
            UI.<ImageView>find(this, R.id.rate_dialog_button_proceed_img),
            UI.<TextView>find(this, R.id.rate_dialog_button_proceed_txt),
            new int[]{
                R.drawable.mainmenu_button_bg_normal,
                R.drawable.mainmenu_button_bg_pressed,
                R.drawable.mainmenu_button_bg_disabled
            }
        );

        cancel = new ImageButton(
            UI.<ImageView>find(this, R.id.rate_dialog_button_cancel_img),
            UI.<TextView>find(this, R.id.rate_dialog_button_cancel_txt),
            new int[]{
                R.drawable.mainmenu_button_bg_normal,
                R.drawable.mainmenu_button_bg_pressed,
                R.drawable.mainmenu_button_bg_disabled
            }
        );
    }

    /**
     * Both buttons are assigned in onCreate, so they are null before the dialog is created and
     * again after onCancelDialog runs.
     */
    ImageButton proceed;
    ImageButton cancel;

    @Override
    protected void updateButtonCoordinates()
    {
        proceed.measure(true);
        cancel.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event)
    {
        // The two buttons are checked independently rather than with else-if.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            if (proceed.isSelected(event)) {
                openPlayStore();
            }
            if (cancel.isSelected(event)) {
                cancel();
            }
        }
    }

    void openPlayStore()
    {
        // Dialog.dismiss does not invoke the OnCancelListener, so this "0" is not replaced by the
        // timestamp logic in onCancelDialog.
        Gos.sf().metadataService().save(app_rating, "0");
        dismiss();
        try {
            ctx()
                .startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + ctx().getPackageName()
                    )));
        } catch (ActivityNotFoundException anfe) {
            ctx()
                .startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + ctx().getPackageName()
                    )));
        }
    }

    void onCancelDialog()
    {
        proceed = null;
        cancel = null;
        final MetadataService meta = Gos.sf().metadataService();

        // Both subscribeOn and observeOn use Gos.immediate.
        meta.lookupMetadata(app_rating, true)
            .observeOn(Gos.immediate)
            .subscribeOn(Gos.immediate)
            .subscribe(new SimpleSubscriber<Metadata>() {
                @Override
                public void onNext(Metadata m)
                {
                    // A missing record or any value other than "0" is replaced with the current
                    // time. For example, a stored timestamp from an earlier cancel is overwritten
                    // with the new one, while "0" is kept.
                    if (m == null || !"0".equals(m.getValue())) {
                        meta.save(app_rating, Long.toString(System.currentTimeMillis()));
                    }
                }
            });
    }
}
