/*
 * Shows the description text for a building type. On the main thread, a ShowBuildingInfo event is
 * saved and then the dialog is shown. show builds a string-resource key from the event's integer
 * payload, resolves it to a resource id, and fills the body with that text. For example, type 2
 * gives "building_2_description". reset scrolls the body back to the top and puts in a "-"
 * placeholder, so text from an earlier building is not left showing.
 */
package com.lantazo.gos.activity.resources.dialog;

import android.os.Bundle;

import com.lantazo.gos.R;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;

import java.lang.ref.WeakReference;

public class BuildingInfoDialog extends EventAwareDialog<BuildingInfoDialog.ShowBuildingInfo> {
    public BuildingInfoDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_status_events_announcement_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UI.typeface(this, "mono", R.id.announcement_header);
        UI.typeface(this, "neo", R.id.announcement_body);
    }

    @Override
    protected void reset() {
        super.reset();

        UI.find(this, R.id.announcement_body).scrollTo(0, 0);
        UI.text(this, R.id.announcement_body, "-");
    }

    @Override
    public void show() {
        super.show();

        // event is the one stored by save, which is why the handler below calls save before show.
        String descriptionKey = "building_" + event.getPayload() + "_description";
        int stringId = UI.getStringId(descriptionKey);
        String description = UI.getString(this, stringId);

        UI.text(this, R.id.announcement_body, description);
    }

    public void onEventMainThread(ShowBuildingInfo e) {
        save(e); show();
    }

    public static class ShowBuildingInfo extends Event<Integer> {
        public ShowBuildingInfo(Integer type) {
            super(type);
        }
    }
}
