/*
 * Lists the system templates a mech slot can take and builds the request that attaches the chosen
 * one. handleTemplateSelect merges the colony's owned systems with the generic templates for a
 * type and links each owned system to its template. It then sorts them by subtype with owned ones
 * first, and fills the list adapter, dropping a generic template when an item of the same subtype
 * precedes it. attachTemplateObservable turns the selection into an attach call, either by
 * template type and subtype or by owned-system id. Both methods read the saved SelectMechSystem
 * event, whose payload pairs a slot number with a mech.
 */
package com.lantazo.gos.activity.mechs.dialog;

import android.util.Pair;
import android.widget.ListView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.adapter.SystemTemplateListViewAdapter;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.mech.ColonySystemTemplate;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.SystemTemplate;
import com.lantazo.gos.game.message.mech.ColonySystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.MechTemplateAttachResponseMessage;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechSystemDialog extends AbstractTemplateDialog<SystemTemplate, ColonySystemTemplate, AbstractTemplateDialog.SelectMechSystem> {
    public MechSystemDialog(WeakReference<? extends BaseActivity> baseActivity) {
        super(baseActivity, R.layout.main_mechs_systems_dialog, "mech_systems_dialog_");

        // The adapter starts with an empty list and is filled later by handleTemplateSelect.
        templateList = (ListView) UI.find(this, R.id.mech_systems_dialog_list);
        templateListAdapter = new SystemTemplateListViewAdapter(this, baseActivity.get(),
                R.layout.main_mechs_systems_dialog_row,
                new ArrayList<>());
        templateList.setAdapter(templateListAdapter);
        templateList.setOnItemClickListener(new SystemTemplateListViewAdapter.SystemListOnItemClickListener());
    }

    /**
     * Only saves and shows the dialog. The list is filled separately through handleTemplateSelect.
     */
    public void onEventMainThread(final SelectMechSystem event) {
        save(event);
        show();
    }

    void handleTemplateSelect() {
        // With automatic notification off, the per-item adds do not redraw the list. onCompleted
        // notifies once at the end.
        templateListAdapter.setNotifyOnChange(false);
        final int slot = (Integer)((Pair)event.getPayload()).first;
        final int type = (Integer)((Pair)event.getPayload()).first;
        final Mech mech = (Mech)((Pair)event.getPayload()).second;
        final MechService service = Gos.sf().mechService();
        // Zips the one colony-systems reply with the template list for the type into a single
        // mixed list of owned systems and generic templates.
        service.getColonySystems(type).zipWith(service.getSystemTemplates(type),
                new Func2<ColonySystemTemplatesResponseMessage, List<SystemTemplate>, List<Object>>() {
                    @Override
                    public List<Object> call(ColonySystemTemplatesResponseMessage colonySystems, List<SystemTemplate> systemTemplates) {
                        List<Object> list = new ArrayList<>();
                        // Owned systems are added only on status 200. Otherwise the list holds
                        // only the generic templates.
                        if (colonySystems.status == 200) {
                            list.addAll(colonySystems.list);
                        }
                        list.addAll(systemTemplates);
                        return list;
                    }
                }).flatMap(new Func1<List<Object>, Observable<Object>>() {
            @Override
            public Observable<Object> call(List<Object> list) {
                return Observable.from(list);
            }
        }).flatMap(new Func1<Object, Observable<Object>>() {
            @Override
            public Observable<Object> call(Object systemTemplate) {
                if(systemTemplate instanceof SystemTemplate) {
                    SystemTemplate st = (SystemTemplate) systemTemplate;
                    // Remembers the generic template whose subtype matches the system currently in
                    // the mech's slot.
                    if(st.subType == mech.getSystem(slot))
                        currentTemplate = st;
                    return Observable.just(systemTemplate);
                } else {
                    final ColonySystemTemplate cst = (ColonySystemTemplate) systemTemplate;
                    // Owned systems get their template attached before sorting, because getSubtype
                    // reads that template field.
                    return Observable.zip(Observable.just(cst), service.getSystemTemplate(cst.type, cst.subtype),
                            new Func2<ColonySystemTemplate, SystemTemplate, Object>() {
                                @Override
                                public ColonySystemTemplate call(ColonySystemTemplate colonySystemTemplate, SystemTemplate systemTemplate) {
                                    colonySystemTemplate.template = systemTemplate;
                                    return colonySystemTemplate;
                                }
                            });
                }
            }
        })
                .toSortedList(new Func2<Object, Object, Integer>() {
                    // Collects everything before sorting, so nothing reaches the adapter until
                    // every owned system has its template.
                    @Override
                    public Integer call(Object object, Object object2) {
                        return templateComparator.compare(object, object2);
                    }
                })
                .flatMap(new Func1<List<Object>, Observable<?>>() {
                    @Override
                    public Observable<Object> call(List<Object> list) {
                        return Observable.from(list);
                    }
                })
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Object>() {
                    Object previous;

                    @Override
                    public void onNext(Object system) {
                        // Sorting puts owned systems ahead within a subtype, so a generic template
                        // that follows an item of the same subtype is skipped. Owned systems of
                        // one subtype are all kept.
                        if (getSubtype(previous) == getSubtype(system)) {
                            if(!(system instanceof SystemTemplate))
                                templateListAdapter.add(system);
                        } else {
                            templateListAdapter.add(system);
                        }
                        previous = system;
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Redraws the list once, after every item has been added.
                        templateListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * A generic template is attached by its type and subtype, and an owned system by its own id.
     * Both use the slot and mech from the event.
     */
    protected Observable<MechTemplateAttachResponseMessage> attachTemplateObservable(Object template) {
        Integer slot = event.getPayload().first;
        Mech mech = event.getPayload().second;
        if(template instanceof SystemTemplate) {
            SystemTemplate t = (SystemTemplate) template;
            return Gos.sf().mechService().attachMechSystemTemplate(mech.id, slot, t.type, t.subType);
        } else {
            ColonySystemTemplate t = (ColonySystemTemplate) template;
            return Gos.sf().mechService().attachMechSystem(mech.id, slot, t.id);
        }
    }


    /**
     * Returns 0 only for the same subtype and kind. Different subtypes order ascending, for
     * example 3 against 1 gives 2, so 1 comes first. For equal subtypes, a ColonySystemTemplate is
     * placed ahead.
     */
    static final Comparator<Object> templateComparator = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            // Sorts both kinds by the subtype of the underlying template.
            int typeA = MechSystemDialog.getSubtype(a);
            int typeB = MechSystemDialog.getSubtype(b);
            if(typeA == typeB)
                return (a instanceof ColonySystemTemplate ? -1 : 0) - (b instanceof ColonySystemTemplate ? -1 : 0);
            return typeA - typeB;
        }
    };

    /**
     * Null yields 0, which is how the first list item is compared while nothing precedes it.
     */
    static int getSubtype(Object system) {
        if(system == null)
            return 0;
        // For an owned system this reads the template attached during loading, so calling it
        // before that is done would fail.
        SystemTemplate template = system instanceof SystemTemplate ? (SystemTemplate) system : ((ColonySystemTemplate) system).template;
        return template.subType;
    }
}
