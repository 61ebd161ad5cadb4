/*
 * Lays out fourteen technology cells and keeps them in step with colony data that arrives over the
 * event bus. init creates the cells and a pair of event traces for each one, then
 * initTechnologyCells asks the colony service for technologies and templates and posts each item
 * back onto the bus. The handlers below take in those events. Technology updates fill in and
 * redraw a cell. Template updates enable a cell once the cached lab building is high enough. A
 * type 4 building update refreshes that cache and repeats the whole request. A cell id equals the
 * technology type it shows.
 */
package com.lantazo.gos.activity.tech.grid;

import android.view.MotionEvent;

import com.lantazo.gos.Gos;
import com.lantazo.gos.activity.tech.dialog.TechInfoDialog;
import com.lantazo.gos.core.bus.EventTrace;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.grid.CellDescriptor;
import com.lantazo.gos.core.ui.grid.Grid;
import com.lantazo.gos.core.ui.view.AbstractView;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;
import com.lantazo.gos.logic.service.game.ColonyService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class TechGrid extends Grid<TechnologyCell> {

	TechInfoDialog dialog;
	volatile Building techLab;

	Map<Integer, TechnologyCell> cellMap = new HashMap<Integer, TechnologyCell>();

	EventTrace buildingUpdateTrace = new EventTrace();
	Map<Integer, EventTrace> techUpdateTraces = new HashMap<Integer, EventTrace>();
	Map<Integer, EventTrace> templateUpdateTraces = new HashMap<Integer, EventTrace>();

	public TechGrid(AbstractView view) {
		super(view);
	}

	public void init() {
		// Cell ids run from 0 to 13, and each id gets its own trace in both maps, so a handler can
		// look up a trace by type.
		for (int i = 0; i < 14; i++) {
			final TechnologyCell cell = new TechnologyCell(i, view.ctx);
			addCell(cell);
			cellMap.put(cell.getId(), cell);

			techUpdateTraces.put(cell.getId(), new EventTrace());
			templateUpdateTraces.put(cell.getId(), new EventTrace());
		}

		initTechnologyCells();

	}

	@Override
	public boolean onTap(MotionEvent event) {
		CellDescriptor selected = getSelectedCell(event);
		if(selected != null) {
			return selected.onTap(event);
		}
		return false;
	}

	void initTechnologyCells() {

		// Items are not applied here but posted again, so they go through the same trace checks as
		// any other update.
		Gos.sf().colonyService().getTechnologies()
				.subscribe(new SimpleSubscriber<Technology>() {
					@Override
					public void onNext(Technology technology) {
						ctx().emit(
								new ColonyService.TechnologyUpdate(technology,
										true));
					}
				});

		Gos.sf().colonyService().getTechnologyTemplates()
				.subscribe(new SimpleSubscriber<TechnologyTemplate>() {
					@Override
					public void onNext(TechnologyTemplate template) {
						ctx().emit(
								new ColonyService.TechnologyTemplateUpdate(
										template));
					}
				});

	}

	/**
	 * Under greenrobot EventBus this runs on the main thread, so the cell can be redrawn directly.
	 */
	public void onEventMainThread(final ColonyService.TechnologyUpdate event) {
		final Technology tech = event.getPayload();

		final EventTrace trace = techUpdateTraces.get(tech.type);
		// A local payload is dropped without being recorded once this type's trace reports remote.
		if (trace.isRemote() && event.isPayloadLocal())
			return;
		trace.record(event);

		updateTechCell(event.getPayload());
	}

	public void onEventAsync(final ColonyService.TechnologyTemplateUpdate event) {
		final TechnologyTemplate template = event.getPayload();

		final EventTrace trace = templateUpdateTraces.get(template.type);
		if (trace.isRemote() && event.isPayloadLocal())
			return;
		trace.record(event);

		// reuse the cached tech lab, otherwise load building type 4
		Observable<Building> observable = techLab != null ? Observable.just(
				techLab) : Gos.sf().colonyService()
				.getBuilding(4);

		// The building loads on the io scheduler and the result is handled on main. For example, a
		// template with labLevel 3 enables its cell when the lab is at level 3 or above; types 12
		// and 13 are never enabled here.
		observable.subscribeOn(Gos.io).observeOn(Gos.main)
				.subscribe(new SimpleSubscriber<Building>() {
					@Override
					public void onNext(Building building) {
						techLab = building;
						TechnologyTemplate template = event.getPayload();

						if (template.labLevel <= techLab.level
								&& template.getType() < 12) {
							TechnologyCell cell = getTechCell(template.type);
							cell.enable();
						}
					}
				});

	}

	public void onEventAsync(final ColonyService.BuildingUpdate event) {
		Building building = event.getPayload();
		if (building.type == 4) {

			if (buildingUpdateTrace.isRemote() && event.isPayloadLocal())
				return;
			buildingUpdateTrace.record(event);

			// Only a first lab or a higher level is taken. With level 2 cached, an update to level
			// 3 replaces it and requests all data again, while another level 2 update is ignored.
			if (techLab == null || event.getPayload().level > techLab.level) {
				techLab = event.getPayload();

				initTechnologyCells();
			}
		}
	}

	void updateTechCell(final Technology technology) {
		TechnologyCell cell = getTechCell(technology.type);
		cell.setTechnology(technology);
		cell.invalidate();
	}

	TechnologyCell getTechCell(final Integer type) {
		return cellMap.get(type);
	}

	public void onDestroy() {
		for (TechnologyCell cell : cells) {
			cell.onDestroy();
		}
	}
}
