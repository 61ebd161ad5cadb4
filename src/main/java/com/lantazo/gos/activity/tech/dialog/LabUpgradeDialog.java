/*
 * Shows the cost of upgrading the research lab (time, energy, metal, oil and water) and whether
 * the upgrade can proceed. It reacts only to UpgradeResource events whose first payload value is
 * 4; it stores such an event, shows itself and hands off to handleEvent. The subscriber from
 * createSubscriber receives one template and resource pair per resource and fills the matching
 * cost row, marking rows that cannot be paid. On completion it explains any shortage and hides the
 * proceed button.
 */
package com.lantazo.gos.activity.tech.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.R;
import com.lantazo.gos.activity.resources.dialog.ResourceUpgradeDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class LabUpgradeDialog extends ResourceUpgradeDialog{
	
	public LabUpgradeDialog(WeakReference<? extends BaseActivity> ref){
		super(ref, R.style.dialog, R.layout.main_tech_lab_upgrade_dialog);
	}

	/** Activity Lifecycle */
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		UI.typeface(this, "neo", 
			R.id.research_lab_upgrade_dialog_header,  
			R.id.research_lab_upgrade_dialog_footer,
			
			R.id.research_lab_upgrade_dialog_metal_label,
			R.id.research_lab_upgrade_dialog_metal_value,
			R.id.research_lab_upgrade_dialog_oil_label,
			R.id.research_lab_upgrade_dialog_oil_value,
			R.id.research_lab_upgrade_dialog_water_label,
			R.id.research_lab_upgrade_dialog_water_value,
			R.id.research_lab_upgrade_dialog_time_label,
			R.id.research_lab_upgrade_dialog_time_value,
			R.id.research_lab_upgrade_dialog_energy_label,
			R.id.research_lab_upgrade_dialog_energy_value,	
			
			R.id.research_lab_upgrade_dialog_button_proceed_txt,
			R.id.research_lab_upgrade_dialog_message);	
	
		proceed = new ImageButton(
				(ImageView)findViewById(R.id.research_lab_upgrade_dialog_button_proceed_img),
				(TextView)findViewById(R.id.research_lab_upgrade_dialog_button_proceed_txt), 
				new int[] { 
					R.drawable.mainmenu_button_bg_normal, 
					R.drawable.mainmenu_button_bg_pressed,
					R.drawable.mainmenu_button_bg_disabled });				
	}
	
	@Override
	protected void reset() {
		// Dashes act as placeholders until the subscriber writes the real costs.
		UI.text(this, R.id.research_lab_upgrade_dialog_time_value, "-");
		UI.text(this, R.id.research_lab_upgrade_dialog_energy_value, "-");
		UI.text(this, R.id.research_lab_upgrade_dialog_metal_value, "-");
		UI.text(this, R.id.research_lab_upgrade_dialog_oil_value, "-");		
		UI.text(this, R.id.research_lab_upgrade_dialog_water_value, "-");
		
		// Cleared because onCompleted only appends to the message, so text from an earlier showing
		// would otherwise remain.
		UI.text(this, R.id.research_lab_upgrade_dialog_message, "");
		
		proceed.deselect();
		proceed.show();
		
		// Deselects the object held as the second element of the stored event payload, so event
		// must already be set whenever reset runs.
		event.getPayload().second.deselect();
	}		
	
	@Override 
	public void onEventMainThread(UpgradeResource e) {
		// Events with any other first value are ignored by this dialog.
		if (e.getPayload().first == 4) {
			// The event is stored before show() and handleEvent() because reset reads its payload.
			event = e;
			
			show();	
			handleEvent();
		}
	}	
	

	@Override
	protected SimpleSubscriber<Pair<BuildingTemplate, Resource>> createSubscriber(final AtomicInteger output) {
		return new SimpleSubscriber<Pair<BuildingTemplate, Resource>>(){
			
			// Each createSubscriber call gets fresh flags, so every subscription starts with none
			// set; volatile makes writes made in onNext visible to whichever thread runs
			// onCompleted.
			volatile boolean uiUpdated = false;
			
			volatile boolean notEnoughEnergy = false;
			volatile boolean notEnoughResources = false;
			
			@Override
			public void onNext(Pair<BuildingTemplate, Resource> payload) {
				final Resource resource = payload.second; 
				final BuildingTemplate details = payload.first;
							
				// Time and energy are written from the first pair's template only; later pairs
				// update just their own resource row.
				if (!uiUpdated) {
					UI.text(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_time_value, UI.timeLeft(details.costTime));	
					UI.text(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_energy_value, String.valueOf(details.energy));
					
					UI.hide(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_message);
					proceed.show();
					
					// not enough energy
					if (output.get() < 80) {
						proceed.hide();
						
						notEnoughEnergy = true;
					} 
					
					uiUpdated = true;
				}
				
				// metal
				if(resource.type == 0) {
					UI.text(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_metal_value, UI.formatRaw(details.costMetal));
					
					// A shortfall swaps the row background to bg3_2 and sets notEnoughResources;
					// otherwise bg3 is set, which also clears a mark left from an earlier showing.
					if(resource.value < details.costMetal) {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_metal_container, R.drawable.bg3_2);
						notEnoughResources = true;
					} else {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_metal_container, R.drawable.bg3);
					}
				}
				
				// oil
				if(resource.type == 1) {
					UI.text(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_oil_value, UI.formatRaw(details.costOil));
					
					if(resource.value < details.costOil) {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_oil_container, R.drawable.bg3_2);
						notEnoughResources = true;
					} else {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_oil_container, R.drawable.bg3);
					}
				}		
				
				// water
				if(resource.type == 2) {
					UI.text(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_water_value, UI.formatRaw(details.costWater));
					
					if(resource.value < details.costWater) {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_water_container, R.drawable.bg3_2);
						notEnoughResources = true;
					} else {
						UI.bg(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_water_container, R.drawable.bg3);
					}
				}					
			}	
			
			@Override
			public void onCompleted(){
				// When energy and resources both fall short, both messages are appended one after
				// the other.
				if(notEnoughEnergy) {
					UI.textAppend(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_message, R.string.msg_insufficient_energy);
				}
				
				if(notEnoughResources) {
					UI.textAppend(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_message, R.string.msg_insufficient_resources);
				}						
				
				// The message is shown only when there is a shortfall; otherwise it stays hidden
				// from onNext, and proceed keeps the visibility set there.
				if (notEnoughEnergy || notEnoughResources){
					UI.show(LabUpgradeDialog.this, R.id.research_lab_upgrade_dialog_message);
					proceed.hide();
				}
			}
		};
	}
}
