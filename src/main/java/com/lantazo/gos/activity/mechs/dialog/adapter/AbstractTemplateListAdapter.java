/*
 * Provides a shared base for the list adapters of the mech template dialogs, whose rows hold
 * either templates (T1) or owned instances (T2), plus a click listener that decides whether the
 * selected row may be attached. On each click the listener clears the dialog's dependency list,
 * disables its attach button and records every unmet requirement as a dependency object. Any row
 * is checked for mech level; a template is also checked for technology levels and for metal, oil
 * and water costs, which are fetched asynchronously. The attach button is enabled only when a
 * check finishes with the list empty. A generation counter lets results from an earlier click be
 * ignored once a newer click has started.
 */
package com.lantazo.gos.activity.mechs.dialog.adapter;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.mechs.dialog.AbstractTemplateDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.view.DialogAwareArrayAdapter;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.dependency.MechLevelDependency;
import com.lantazo.gos.game.domain.dependency.ResourceDependency;
import com.lantazo.gos.game.domain.dependency.TechLevelDependency;
import com.lantazo.gos.game.domain.mech.AbstractTemplate;
import com.lantazo.gos.game.domain.mech.Mech;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Items are typed as Object so one list can hold both kinds of row; subclasses tell them apart
 * through isTemplateInstance and getTemplate.
 */
public abstract class AbstractTemplateListAdapter<T1 extends AbstractTemplate, T2, D1 extends AbstractTemplateDialog<T1, T2, ?>> extends DialogAwareArrayAdapter<Object, D1> {
   
    public AbstractTemplateListAdapter(D1 dialog, BaseActivity activity, int resource, List<Object> objects) {
        super(Ref.weak(dialog), Ref.weak(activity), resource, objects);
    }
    
    @Override
    protected abstract View fillView(View view, Object object);
    
    /**
     * Only records the position; the caller must call notifyDataSetChanged to redraw the rows.
     */
    @Override
    public void select(int position) {
        this.selectedItem = position;
    }
    
    
    abstract View fillFromTemplate(View view, T1 object);
    
    abstract View fillFromInstance(View view, T2 object);
    
    
    public static abstract class AbstractTemplateListItemClickListener<T1 extends AbstractTemplate> implements AdapterView.OnItemClickListener {
        
        /**
         * Incremented on every click. Each dependency check captures the current value and drops
         * its results if another click has changed it since.
         */
        private int checkGeneration;
        
        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            final AbstractTemplateListAdapter adapter = (AbstractTemplateListAdapter<?, ?, ?>) parent.getAdapter();
            final AbstractTemplateDialog dialog = (AbstractTemplateDialog<?, ?, ?>) adapter.dialog();
            adapter.select(position);
            adapter.notifyDataSetChanged();
            
            Object selected = adapter.getSelected();
            T1 t = getTemplate(selected);
            adapter.ctx();
            
            // Bumping the generation before clearing the dependencies and disabling attach means
            // nothing from an earlier, still-running check can enable attach for this row.
            checkGeneration++;
            dialog.templateDependencies.clear();
            dialog.attach.disable();
            
            // An instance row has only the mech-level check and no resource cost, so its cost
            // panels are reset to zero with the normal background, and attach is decided
            // synchronously.
            if (isTemplateInstance(selected)) {
                checkMechLevel(dialog, t);
    
                UI.bg(dialog, dialog.metal_container_id, R.drawable.bg3);
                UI.bg(dialog, dialog.oil_container_id, R.drawable.bg3);
                UI.bg(dialog, dialog.water_container_id, R.drawable.bg3);
    
                UI.text(dialog, dialog.metal_value_id, "0");
                UI.text(dialog, dialog.oil_value_id, "0");
                UI.text(dialog, dialog.water_value_id, "0");
    
                if (dialog.templateDependencies.isEmpty()) {
                    dialog.attach.enable();
                }
            } else {
                runDependencyCheck(dialog, t);
            }
        }
    
        /**
         * The technology and resource checks are chained: count waits until every technology has
         * been examined, its value is ignored, and only then are resources requested, so
         * onCompleted sees the full dependency list.
         */
        void runDependencyCheck(final AbstractTemplateDialog dialog, final T1 t) {
            final int generation = checkGeneration;
            checkMechLevel(dialog, t);
        
            Gos.sf().colonyService().getTechnologies().observeOn(Gos.main).map(new Func1<Technology, Boolean>() {
                @Override
                public Boolean call(Technology technology) {
                    // A technology requirement is unmet when the template needs a higher level
                    // than the colony has. Needing level 3 while the colony has level 2 adds a
                    // TechLevelDependency for level 3.
                    if (generation == checkGeneration && t.getTechLevel(technology.type) > technology.level) {
                        dialog.templateDependencies.add(new TechLevelDependency(
                                t.getTechLevel(technology.type),
                                technology.type
                        ));
                    }
                    return true;
                }
            }).count().flatMap(new Func1<Integer, Observable<Resource>>() {
                @Override
                public Observable<Resource> call(Integer integer) {
                    return Gos.sf().colonyService().getResources();
                }
            }).observeOn(Gos.main).subscribe(new SimpleSubscriber<Resource>() {
                @Override
                public void onNext(Resource resource) {
                    // Stale replies are dropped so they neither repaint the cost panels nor add
                    // dependencies to a newer selection.
                    if (generation != checkGeneration) {
                        return;
                    }
                    // resource types: 0 metal, 1 oil, 2 water
                    switch (resource.type) {
                        case 0:
                            UI.text(dialog, dialog.metal_value_id, String.valueOf(t.costMetal));
        
                            // A shortfall switches the panel to the warning background and records
                            // a dependency that blocks attach; oil and water follow the same
                            // pattern.
                            if (resource.value < t.costMetal) {
                                UI.bg(dialog, dialog.metal_container_id, R.drawable.bg3_2);
                                dialog.templateDependencies.add(new ResourceDependency(0, t.costMetal));
                            } else {
                                UI.bg(dialog, dialog.metal_container_id, R.drawable.bg3);
                            }
                            break;
    
                        case 1:
                            UI.text(dialog, dialog.oil_value_id, String.valueOf(t.costOil));
        
                            if (resource.value < t.costOil) {
                                UI.bg(dialog, dialog.oil_container_id, R.drawable.bg3_2);
                                dialog.templateDependencies.add(new ResourceDependency(1, t.costOil));
                            } else {
                                UI.bg(dialog, dialog.oil_container_id, R.drawable.bg3);
                            }
                            break;
    
                        case 2:
                            UI.text(dialog, dialog.water_value_id, String.valueOf(t.costWater));
        
                            if (resource.value < t.costWater) {
                                UI.bg(dialog, dialog.water_container_id, R.drawable.bg3_2);
                                dialog.templateDependencies.add(new ResourceDependency(2, t.costWater));
                            } else {
                                UI.bg(dialog, dialog.water_container_id, R.drawable.bg3);
                            }
                            break;
                    }
                }
    
                @Override
                public void onCompleted() {
                    // Attach opens only if this is still the latest click and no technology,
                    // resource or mech-level dependency was recorded.
                    if (generation == checkGeneration && dialog.templateDependencies.isEmpty()) {
                        dialog.attach.enable();
                    }
        
                    super.onCompleted();
                }
            });
        }
    
        void checkMechLevel(AbstractTemplateDialog dialog, T1 t) {
            // Requires the dialog's event payload to be a Pair whose second element is the Mech
            // being equipped. A template above that mech's level adds a MechLevelDependency.
            if (((Mech) ((Pair) dialog.getEvent().getPayload()).second).level < t.level) {
                dialog.templateDependencies.add(new MechLevelDependency(t.level));
            }
        }
    
        abstract boolean isTemplateInstance(Object object);
        abstract T1 getTemplate(Object object);
    }
}
