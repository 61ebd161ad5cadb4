/*
 * Base for mech dialogs that let the player pick a template from a list and attach it with a
 * proceed button. The constructor resolves the ids of the metal, oil and water cost panels and of
 * the button by name, using a layout-specific prefix. onCreate builds the button, and each fresh
 * show calls the subclass's handleTemplateSelect. A press on the enabled button sends the
 * subclass's attach request. On success the handler stores the returned mech and resources and
 * emits update events; otherwise it shows an error alert. Cancelling resets the button, list, cost
 * panels and dependencies.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.adapter.AbstractTemplateListAdapter;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.EventAwareDialog;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.dependency.Dependency;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.message.mech.MechTemplateAttachResponseMessage;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public abstract class AbstractTemplateDialog<T1, T2, T3 extends AbstractTemplateDialog.SelectTemplate>
        extends EventAwareDialog<T3> {

    /**
     * Dependencies collected for the current selection. A tap on the disabled button turns them
     * into the explanatory message, and reset clears them.
     */
    public List<Dependency> templateDependencies = new ArrayList<>();

    /**
     * Volatile, so a write on one thread is visible to reads on another.
     */
    public volatile T1 currentTemplate;
    public ImageButton attach;
    ListView templateList;
    AbstractTemplateListAdapter templateListAdapter;
    public int metal_container_id;
    public int metal_value_id;
    public int metal_label_id;
    public int oil_container_id;
    public int oil_value_id;
    public int oil_label_id;
    public int water_container_id;
    public int water_value_id;
    public int water_label_id;
    public int proceed_img_id;
    public int proceed_txt_id;
    String field_prefix;

	/**
	 * Each id is looked up by name as field_prefix followed by a fixed suffix such as metal_value,
	 * so the names in layoutId must follow that pattern. onCreate and reset rely on these ids.
	 */
	public AbstractTemplateDialog(WeakReference<? extends BaseActivity> context, int layoutId, String field_prefix) {
		super(context, R.style.dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Any cancel goes through here, including a touch outside and the cancel() after a
                // successful attach, so the dialog always reopens empty.
                reset();
            }
        });

        getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;

        this.field_prefix = field_prefix;

        metal_container_id = UI.getFieldId(field_prefix + "metal_container");
        metal_value_id = UI.getFieldId(field_prefix + "metal_value");
        metal_label_id = UI.getFieldId(field_prefix + "metal_label");

        oil_container_id = UI.getFieldId(field_prefix + "oil_container");
        oil_value_id = UI.getFieldId(field_prefix + "oil_value");
        oil_label_id = UI.getFieldId(field_prefix + "oil_label");

        water_container_id = UI.getFieldId(field_prefix + "water_container");
        water_value_id = UI.getFieldId(field_prefix + "water_value");
        water_label_id = UI.getFieldId(field_prefix + "water_label");

        proceed_img_id = UI.getFieldId(field_prefix + "button_proceed_img");
        proceed_txt_id = UI.getFieldId(field_prefix + "button_proceed_txt");
	}

    @Override
    protected void reset() {
        // attach is created in onCreate, so reset assumes onCreate has already run.
        attach.deselect();
        attach.disable();

        // The adapter is optional. When no adapter is assigned, only the button, cost panels and
        // dependencies are reset.
        if (templateListAdapter != null) {
            templateListAdapter.select(-1);
            templateListAdapter.clear();
            templateListAdapter.notifyDataSetChanged();
        }

        // Each cost panel goes back to the neutral background, with a dash in place of its amount.
        UI.bg(this, metal_container_id, R.drawable.bg3);
        UI.bg(this, oil_container_id, R.drawable.bg3);
        UI.bg(this, water_container_id, R.drawable.bg3);

        UI.text(this, metal_value_id, "-");
        UI.text(this, oil_value_id, "-");
        UI.text(this, water_value_id, "-");

        templateDependencies.clear();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UI.typeface(this, "neo",
                metal_label_id,
                metal_value_id,
                oil_label_id,
                oil_value_id,
                water_label_id,
                water_value_id,
                proceed_txt_id);

        attach = new ImageButton((ImageView) findViewById(proceed_img_id),
                (TextView) findViewById(proceed_txt_id),
                "#fddbb4",
                "#7e7e7e",
                new int[]{
                        R.drawable.mainmenu_button_bg_normal,
                        R.drawable.mainmenu_button_bg_pressed,
                        R.drawable.mainmenu_button_bg_disabled});

        // Starts disabled, so a press reports the missing selection or the unmet dependencies
        // instead of attaching.
        attach.disable();
    }

    abstract void handleTemplateSelect();

    @Override
    public void show() {
        // The guard keeps a repeated show on a visible dialog from running handleTemplateSelect
        // again.
        if (!isShowing()) {
            super.show();
            handleTemplateSelect();
        }
    }

    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // Only a press-down inside the button counts; other actions, and touches elsewhere, are
        // ignored.
        if (getAction(event) == MotionEvent.ACTION_DOWN && attach.isSelected(event)) {
            if (attach.enabled) {
                attach.select();

                // The connecting alert stays up until the success path hides it or an error alert
                // is shown.
                alert(R.string.msg_connecting);

                attachTemplate();

            } else {
                // Holds whatever template is selected, despite the name.
                Object weapon = templateListAdapter.getSelected();
                if (weapon == null) {
                    UI.alert(ctx(), R.string.msg_nothing_selected);

                } else {
                    handleAttachDisabledClick(weapon);
                }
            }
        }
    }

    /**
     * The template argument is not read; the message comes entirely from templateDependencies.
     */
    void handleAttachDisabledClick(Object template) {
        String msg = UI.processDependencies(ctx().getResources(), templateDependencies);

        UI.error();

        UI.alert(ctx(), msg, true);
    }

    void attachTemplate() {
        // observeOn(Gos.main) moves response handling onto that scheduler, where the handlers
        // update views and emit events.
        attachTemplateObservable(templateListAdapter.getSelected())
        .observeOn(Gos.main)
        .subscribe(new SimpleSubscriber<MechTemplateAttachResponseMessage>() {
            @Override
            public void onNext(MechTemplateAttachResponseMessage message) {
                switch (message.status) {
                    // Success: the mech and the resources are saved before the update events are
                    // emitted, with one ResourceUpdate per resource followed by a single
                    // MechUpdate.
                    case 200:
                        UI.sfx(7);

                        Gos.sf().mechService().saveMech(message.mech);

                        Gos.sf().colonyService().saveResources(message.resources);
                        for (Resource resource : message.resources) {
                            ctx().emit(new ColonyService.ResourceUpdate(resource));
                        }

                        ctx().emit(new MechService.MechUpdate(message.mech));

                        hideAlert();
                        cancel();
                        break;

                    // For 412 and 413 the dialog stays open with a dismissible alert. Dismissing
                    // it deselects the button so the player can press it again.
                    case 412:
                        UI.error();
                        showAlert(R.string.msg_insufficient_resources);
                        break;

                    case 413:
                        UI.error();
                        showAlert(R.string.msg_dependency_check_failed);
                        break;

                    default:
                        // Any other status is routed to onError and shown as a connection failure.
                        onError(new IllegalStateException());
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);

                UI.error();

                showAlert(R.string.msg_cant_connect);
            }
        });
    }

    /**
     * Subclasses build the request for the selected template. It may be null if nothing is
     * selected when the enabled button is pressed.
     */
    protected abstract Observable<MechTemplateAttachResponseMessage>
            attachTemplateObservable(Object template);

    @Override
    protected void updateButtonCoordinates() {
        attach.measure(true);
    }

    void showAlert(int resourceId) {
        alert(resourceId, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                attach.deselect();
                dialog.dismiss();
            }
        });
    }

    /**
     * The payload pairs an Integer with a Mech. The two subclasses give system and weapon
     * selection separate event types that share this payload.
     */
    public static class SelectTemplate extends Event<Pair<Integer, Mech> > {
        public SelectTemplate(Pair<Integer, Mech> template) {
            super(template);
        }
    }

    public static class SelectMechSystem extends SelectTemplate {
        public SelectMechSystem(Pair<Integer, Mech> mech) {
            super(mech);
        }
    }

    public static class SelectMechWeapon extends SelectTemplate {
        public SelectMechWeapon(Pair<Integer, Mech> mech) {
            super(mech);
        }
    }
}
