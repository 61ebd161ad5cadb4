/*
 * Lists the weapons a mech can fit into one slot and attaches the one the player picks. The list
 * mixes weapons the colony owns with base templates of the same tier. A SelectMechWeapon event is
 * saved and the dialog shown, then handleTemplateSelect builds the list. It zips the colony
 * weapons with the templates, flattens them, and resolves each colony weapon's template. It then
 * sorts by subtype with colony entries first and adds the result to the adapter, dropping a base
 * template that follows a colony entry of the same subtype. It also records currentTemplate as the
 * base template matching the mech's current weapon. attachTemplateObservable picks the attach
 * request by item type.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.util.Pair;
import android.widget.ListView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.adapter.WeaponTemplateListViewAdapter;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.mech.ColonyWeaponTemplate;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;
import com.lantazo.gos.game.message.mech.ColonyWeaponTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.MechTemplateAttachResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechWeaponDialog extends AbstractTemplateDialog<WeaponTemplate, ColonyWeaponTemplate, AbstractTemplateDialog.SelectMechWeapon> {

    /**
     * Sorts by ascending subtype, and within one subtype puts colony entries before base
     * templates. For a colony entry and a base template both of subtype 3, the result is 0 - 1 =
     * -1. Two colony entries of the same subtype compare as 0.
     */
    static final Comparator<Object> templateComparator = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            int l = getSubtype(lhs);
            int r = getSubtype(rhs);
            if (l == r) {
                return ((lhs instanceof ColonyWeaponTemplate) ? 0 : 1) - ((rhs instanceof ColonyWeaponTemplate) ? 0 : 1);
            } else {
                return l - r;
            }
        }
    };

    public MechWeaponDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.layout.main_mechs_weapons_dialog, "mech_weapons_dialog_");

        templateList = (ListView) UI.find(this, R.id.mech_weapons_dialog_list);
        // The adapter starts empty and is filled only by handleTemplateSelect.
        templateListAdapter = new WeaponTemplateListViewAdapter(this, ctx.get(), R.layout.main_mechs_weapons_dialog_row, new ArrayList<Object>());
        templateList.setAdapter(templateListAdapter);
        templateList.setOnItemClickListener(new WeaponTemplateListViewAdapter.WeaponListOnItemClickListener());
    }

    public void onEventMainThread(SelectMechWeapon event) {
        save(event);
        show();
    }

    @Override
    void handleTemplateSelect() {
        // Turns off auto-notify so that each add does not refresh the list. onCompleted notifies
        // once at the end.
        templateListAdapter.setNotifyOnChange(false);

        final int weaponIndex = event.getPayload().first;
        // Integer division maps two slots to one tier: slots 0 and 1 give tier 0, and slots 2 and
        // 3 give tier 1.
        int tier = event.getPayload().first / 2;
        final Mech mech = event.getPayload().second;

        final MechService service = Gos.sf().mechService();
        service.getColonyWeapons(tier)
                .zipWith(service.getWeaponTemplates(tier), new Func2<ColonyWeaponTemplatesResponseMessage, List<WeaponTemplate>, List<Object>>() {
                    @Override
                    public List<Object> call(ColonyWeaponTemplatesResponseMessage colonyResponse, List<WeaponTemplate> templates) {
                        List<Object> mix = new ArrayList<>();
                        // Colony weapons are included only when the response status is 200.
                        // Otherwise the list holds base templates alone.
                        if (colonyResponse.status == 200) {
                            mix.addAll(colonyResponse.list);
                        }
                        mix.addAll(templates);
                        return mix;
                    }
                })
                .flatMap(new Func1<List<Object>, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(List<Object> objects) {
                        return Observable.from(objects);
                    }
                })
                // attach the resolved WeaponTemplate to each ColonyWeaponTemplate
                .flatMap(new Func1<Object, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Object object) {
                        if (object instanceof WeaponTemplate) {
                            WeaponTemplate template = (WeaponTemplate) object;
                            // Records the base template whose subtype equals the weapon the mech
                            // currently has in this slot.
                            if (template.subType == mech.getWeapon(weaponIndex)) {
                                currentTemplate = template;
                            }
                            return Observable.just(object);
                        } else {
                            final ColonyWeaponTemplate colonyTemplate = (ColonyWeaponTemplate) object;
                            // Waits for the template lookup before emitting the colony entry, so
                            // output order can differ from input order. The sort that follows
                            // restores a fixed order.
                            return Observable.zip(Observable.just(colonyTemplate),
                                    service.getWeaponTemplate(colonyTemplate.type, colonyTemplate.subtype),
                                    new Func2<ColonyWeaponTemplate, WeaponTemplate, Object>() {
                                        @Override
                                        public ColonyWeaponTemplate call(ColonyWeaponTemplate colonyWeaponTemplate, WeaponTemplate weaponTemplate) {
                                            colonyWeaponTemplate.template = weaponTemplate;
                                            return colonyWeaponTemplate;
                                        }
                                    });
                        }
                    }
                })
                .toSortedList(new Func2<Object, Object, Integer>() {
                    @Override
                    public Integer call(Object lhs, Object rhs) {
                        return templateComparator.compare(lhs, rhs);
                    }
                })
                .flatMap(new Func1<List<Object>, Observable<?>>() {
                    @Override
                    public Observable<Object> call(List<Object> objects) {
                        return Observable.from(objects);
                    }
                })
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Object>() {
                    // Starts as null, which getSubtype reads as subtype 0.
                    Object previous;

                    @Override
                    public void onNext(Object template) {
                        // For items that share the previous item's subtype, only colony entries
                        // are added. After a colony entry, the base template of that subtype is
                        // dropped, while several colony entries of one subtype are all kept.
                        if (getSubtype(previous) == getSubtype(template)) {
                            // cut out all WeaponTemplates if similar ColonyWeaponTemplate exists
                            if (!(template instanceof WeaponTemplate)) {
                                templateListAdapter.add(template);
                            }
                        } else {
                            // this assume that colony templates produced before main templates
                            templateListAdapter.add(template);
                        }
                        previous = template;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // The single refresh for all items added above.
                        templateListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected Observable<MechTemplateAttachResponseMessage> attachTemplateObservable(Object object) {
        Integer templateSlot = event.getPayload().first;
        Mech mech = event.getPayload().second;
        // A base template is attached by its type and subtype. A colony weapon is attached by its
        // own id. Both use the slot index from the payload.
        if (object instanceof WeaponTemplate) {
            WeaponTemplate template = (WeaponTemplate) object;
            return Gos.sf().mechService().attachMechWeaponTemplate(mech.id, templateSlot, template.type, template.subType);
        } else {
            final ColonyWeaponTemplate colonyTemplate = (ColonyWeaponTemplate) object;
            return Gos.sf().mechService().attachMechWeapon(mech.id, templateSlot, colonyTemplate.id);
        }
    }

    // a null object (e.g. no previous element yet) counts as subtype 0
    static int getSubtype(Object template) {
        if (template == null) {
            return 0;
        } else {
            // For a colony entry this reads the resolved template's subtype, so it relies on the
            // resolve step having set template first.
            return (template instanceof WeaponTemplate)
                    ? ((WeaponTemplate) template).subType
                    : ((ColonyWeaponTemplate) template).template.subType;
        }
    }
}
