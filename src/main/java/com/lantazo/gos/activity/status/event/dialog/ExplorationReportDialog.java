/*
 * Shows one exploration report in a dialog and lets the player jump to its map position. The
 * constructor sets fonts and creates the jump button in a disabled state. show starts an
 * asynchronous load of the report by id, and the result arrives on Gos.main. That result fills the
 * resource and coordinate fields, is stored in report, and enables the button. reset puts "-"
 * placeholders back, clears report and disables the button again. A press on the enabled button
 * calls jump, which needs a stored report to start the explore activity and dismiss the dialog.
 */
package com.lantazo.gos.activity.status.event.dialog;

import android.app.Dialog;
import android.content.Intent;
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
import com.lantazo.gos.game.domain.ExplorationReport;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ExplorationReportDialog extends AbstractDialog {

    /**
     * Touchable image-plus-label button that stays disabled until a report has loaded, so a press
     * before then does nothing.
     */
    ImageButton jump;

    /**
     * Written by the subscriber callback and read by jump(), hence volatile; null means no report
     * is loaded.
     */
    volatile ExplorationReport report;

    public ExplorationReportDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_status_events_exploration_dialog);
        init();
    }

    void init() {
        UI.typeface(this, "neo", R.id.report_summary_metal_label, R.id.report_summary_metal_value, R.id.report_summary_oil_label,
                R.id.report_summary_oil_value, R.id.report_summary_water_label, R.id.report_summary_water_value, R.id.map_site_header,
                R.id.map_site_lon, R.id.map_site_lat, R.id.map_site_delim1, R.id.map_site_delim2, R.id.map_site_sector, R.id.report_summary_button_map_txt);
        jump = new ImageButton(
                (ImageView) findViewById(R.id.report_summary_button_map_img),
                (TextView) findViewById(R.id.report_summary_button_map_txt),
                "#fddbb4",
                "#7e7e7e"
        );
        // Starts disabled so the button cannot fire before displayReport has delivered a report.
        jump.disable();
    }

    @Override
    protected void reset() {
        UI.image(this, R.id.map_site_img, R.drawable.bg_empty);
        UI.text(this, R.id.report_summary_metal_value, "-");
        UI.text(this, R.id.report_summary_oil_value, "-");
        UI.text(this, R.id.report_summary_water_value, "-");
        UI.text(this, R.id.map_site_lon, "-");
        UI.text(this, R.id.map_site_lat, "-");
        UI.text(this, R.id.map_site_sector, "-");
        // Clearing the report also makes jump() a no-op if a touch arrives before the button state
        // catches up.
        report = null;
        jump.disable();
    }

    /**
     * Does nothing while the dialog is already open, so repeated calls do not start a second load.
     * The dialog becomes visible before the report arrives and shows whatever the fields last
     * held.
     */
    public void show(UUID reportId) {
        if (!isShowing()) {
            super.show();
            displayReport(reportId);
        }
    }

    void displayReport(UUID reportId) {
        final Dialog dialog = this;
        // The report is observed on Gos.main, so every view update in onNext runs on that
        // scheduler.
        Gos.sf().colonyService().getExplorationReport(reportId)
            .observeOn(Gos.main)
            .subscribe(new SimpleSubscriber<ExplorationReport>() {
                @Override
                public void onNext(final ExplorationReport r) {

                    // Stored before the button is enabled, so an enabled button always finds a
                    // report for jump().
                    report = r;

                    // Gains show with a leading plus in green; a metal value of 120 shows as
                    // "+120".
                    UI.text(dialog, R.id.report_summary_metal_value, "+" + r.metal, R.color.green);
                    UI.text(dialog, R.id.report_summary_oil_value, "+" + r.oil, R.color.green);
                    UI.text(dialog, R.id.report_summary_water_value, "+" + r.water, R.color.green);
                    UI.text(dialog, R.id.map_site_sector, String.valueOf(r.sector));
                    UI.text(dialog, R.id.map_site_lon, String.valueOf(r.lon));
                    UI.text(dialog, R.id.map_site_lat, String.valueOf(r.lat));

                    jump.enable();

                    // The type picks the header caption and picture: 0 is a site and 1 to 4 are
                    // ship variants. Any other type leaves the header and image as they were.
                    switch (r.type) {
                        case 0:
                            updateHeader(dialog, R.string.map_site, R.drawable.bg_site);
                            break;
                        case 1:
                            updateHeader(dialog, R.string.map_ship_1, R.drawable.bg_ship_1);
                            break;
                        case 2:
                            updateHeader(dialog, R.string.map_ship_2, R.drawable.bg_ship_2);
                            break;
                        case 3:
                            updateHeader(dialog, R.string.map_ship_3, R.drawable.bg_ship_3);
                            break;
                        case 4:
                            updateHeader(dialog, R.string.map_ship_4, R.drawable.bg_ship_4);
                            break;
                    }
                }
            });
    }

    void updateHeader(Dialog dialog, int caption, int image) {
        UI.text(dialog, R.id.map_site_header, caption);
        UI.image(dialog, R.id.map_site_img, image);
    }

    @Override
    protected void updateButtonCoordinates() {
        jump.measure(true);
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Acts only on the press-down, only inside the button and only while it is enabled.
        if (MotionEvent.ACTION_DOWN == getAction(event) && jump.isSelected(event) && jump.enabled) {
            jump();
        }
    }

    void jump() {
        if (report != null) {
            // The intent carries the report's sector, lon and lat plus jump=true. The dialog is
            // dismissed after the activity starts.
            Intent intent = new Intent("com.lantazo.gos.EXPLORE");
            intent.putExtra("sector", report.sector);
            intent.putExtra("jump", true);
            intent.putExtra("lon", report.lon);
            intent.putExtra("lat", report.lat);
            ctx().startActivity(intent);
            dismiss();
        }
    }

}
