/*
 * Polls the server every 30 seconds for colony and mech state, saves the replies through
 * ColonyService and MechService, and emits update events. For each synced item it also fetches any
 * missing building, technology, blueprint, weapon and system templates, so that they are cached
 * locally. The two polling observables are built once; sync subscribes to them, and stop or
 * onDestroy unsubscribes. The forceSync methods fetch and save once, and return whether the save
 * succeeded. The setters must be called before sync, because the polling and save code reads both
 * service fields.
 */
package com.lantazo.gos.logic.service.sync;

import android.content.Context;

import com.lantazo.gos.Gos;
import com.lantazo.gos.activity.status.beacons.SectorBeacons;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.domain.mech.SystemTemplate;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;
import com.lantazo.gos.game.message.SyncMechsResponseMessage;
import com.lantazo.gos.game.message.SyncResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingTemplateResponseMessage;
import com.lantazo.gos.game.message.colony.ResourcesResponseMessage;
import com.lantazo.gos.game.message.mech.BlueprintResponseMessage;
import com.lantazo.gos.game.message.mech.SystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.WeaponTemplatesResponseMessage;
import com.lantazo.gos.game.message.tech.TechnologyTemplateResponseMessage;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func4;
import rx.functions.FuncN;
import rx.internal.operators.OnSubscribeTimerPeriodically;

public class SyncService extends Service {

	ColonyService colonyService;
	MechService mechService;
	
	/**
	 * These are cold observables: each subscription starts its own timer, so at most one
	 * subscription of each is kept.
	 */
	final Observable<SyncResponseMessage> colonySync;
	final Observable<SyncMechsResponseMessage> mechSync;
	
	Subscription cssub, mssub;
	
	private SyncService(WeakReference<Context> ref) {
		super(ref);
				
		colonySync = colonySyncObservable();
		mechSync = mechsSyncObservable();
	}
	
	/**
	 * Synchronized so that two concurrent calls cannot both see no subscription and subscribe
	 * twice.
	 */
	public synchronized void sync() {
		syncColony();
		syncMechs();
	}
	
	// colony
	
	private void syncColony() {
		
		// A subscription is made only when none is active, so repeated sync calls after the first
		// have no effect until stop or onDestroy.
		if (cssub == null || cssub.isUnsubscribed()) {

			cssub = colonySync.subscribe(new SimpleSubscriber<SyncResponseMessage>() {
				
				@Override
				public void onNext(final SyncResponseMessage message) {					
				
					if (message != null && message.status == 200) {
						
						// The update events are emitted only after all four saves have produced an
						// item.
						Observable.zip(
								colonyService.saveColonyObservable(message.colony), 
								colonyService.saveBuildingsObservable(message.buildings),
								colonyService.saveResourcesObservable(message.resources),
								colonyService.saveTechnologiesObservable(message.technologies),
								new Func4<Object, Object, Object, Object, Object> () {

									@Override
									public Object call(Object c, Object b, Object r, Object t) {

										emit(new ColonyService.ColonyUpdate(message.colony));
										emit(new SectorBeacons.ChannelsTimestamp(message.timestamp));
										
										for (Building b1 : message.buildings) emit(new ColonyService.BuildingUpdate(b1));
										for (Resource r1 : message.resources) emit(new ColonyService.ResourceUpdate(r1));
										for (Technology t1 : message.technologies) emit(new ColonyService.TechnologyUpdate(t1));
										
										for (Building b2 : message.buildings) {

											// Type 5 is skipped. For other types the current and
											// next level templates are fetched, e.g. level 2
											// fetches levels 2 and 3.
											if (b2.type != 5) {
												syncBuildingTemplate(b2.type, b2.level);
												syncBuildingTemplate(b2.type, b2.level + 1);
											}
										}
										
										for (Technology t2 : message.technologies) {
											// The next level is capped at 6: level 3 fetches 4,
											// while levels 6 and above fetch 6.
											syncTechnologyTemplate(t2.type, t2.level < 6 ? t2.level + 1 : 6);
										}
										
										return null;
									}
						}).subscribe(new SimpleSubscriber<Object>() {});
					}
				}
			});
		}
	}
	
	// mechs
	
	private void syncMechs() {
		
		if (mssub == null || mssub.isUnsubscribed()) {

			mssub = mechSync.subscribe(new SimpleSubscriber<SyncMechsResponseMessage>() {
				
				@Override
				public void onNext(final SyncMechsResponseMessage message) {

					// A non-200 status drops this tick; the timer keeps polling.
					if (message.status == 200) {
													
						Observable.zip(
						
						mechService.saveMechSlotsObservable(message.slots),
						mechService.saveMechsObservable(message.mechs),					
					
						new Func2<Object, Object, Object> () {

							@Override
							public Object call(Object s, Object m) {

								for (MechSlot s2 : message.slots) {
									emit(new MechService.MechSlotUpdate(s2));
								}

								for (Mech m2 : message.mechs) {

									// warmup cache
									syncMechBlueprint(m2.type, m2.level);
									// The blueprints for the current and next level are fetched,
									// so an upgrade view can find them locally.
									syncMechBlueprint(m2.type, m2.level + 1);	
								}
								
								// Weapon and system templates are fetched for each mech, but both
								// methods ignore the mech and cover every template type.
								for (Mech m3 : message.mechs) {

									// warmup cache
									syncWeaponTemplates(m3);
									syncSystemTemplates(m3);
								}								
								
								return null;
							}
						}).subscribe(new SimpleSubscriber<Object>() {});
					}
				}
			});
		}
	}
	
	// warmup caches

	public void syncBuildingTemplate(final int type, final int level) {
		
		// The server is asked only when the local lookup yields null; otherwise the flatMap is
		// empty and nothing is saved or emitted.
		colonyService.getBuildingTemplate(type, level)
			.flatMap(new Func1<BuildingTemplate, Observable<BuildingTemplateResponseMessage>>() {

					@Override
					public Observable<BuildingTemplateResponseMessage> call(BuildingTemplate bt) {
						
						return bt == null? 
								colonyService.syncBuildingTemplate(type, level) :
									Observable.<BuildingTemplateResponseMessage> empty();
					}
			}).subscribe(new SimpleSubscriber<BuildingTemplateResponseMessage>() {
				
				@Override
				public void onNext(BuildingTemplateResponseMessage m) {

					if (m.status == 200) {
						colonyService.saveBuildingTemplate(m.payload);
						emit(new ColonyService.BuildingTemplateUpdate(m.payload));
					}
				}
		});
	}
	
	public void syncTechnologyTemplate(final int type, final int level) {
		
		colonyService.getTechnologyTemplate(type, level)
			.flatMap(new Func1<TechnologyTemplate, Observable<TechnologyTemplateResponseMessage>>() {

					@Override
					public Observable<TechnologyTemplateResponseMessage> call(TechnologyTemplate t) {
						
						return t == null? 
								colonyService.syncTechnologyTemplate(type, level) :
									Observable.<TechnologyTemplateResponseMessage> empty();
					}
			}).subscribe(new SimpleSubscriber<TechnologyTemplateResponseMessage>() {
				
				@Override
				public void onNext(TechnologyTemplateResponseMessage m) {

					if (m.status == 200) {
						colonyService.saveTechnologyTemplate(m.payload);
						emit(new ColonyService.TechnologyTemplateUpdate(m.payload));
					}
				}
		});
	}	
	
	public void syncMechBlueprint(final int type, final int level) {
		
		mechService.getMechBlueprint(type, level)
			.flatMap(new Func1<MechBlueprint, Observable<BlueprintResponseMessage>>() {

					@Override
					public Observable<BlueprintResponseMessage> call(MechBlueprint b) {
						
						return b == null? mechService.syncMechBlueprint(type, level) : 
							Observable.<BlueprintResponseMessage> empty();
					}
			}).subscribe(new SimpleSubscriber<BlueprintResponseMessage>() {
				
				@Override
				public void onNext(BlueprintResponseMessage m) {

					if (m.status == 200) {
						mechService.saveMechBlueprint(m.payload);
						emit(new MechService.MechBlueprintUpdate(m.payload));
					}
				}
		});
	}
	
	public void syncWeaponTemplates(final Mech mech) {

		final List<Observable<WeaponTemplatesResponseMessage>> o = new ArrayList<>();
		
		// Weapon template types 0 to 3 are checked, one observable per type.
		for (int i = 0; i < 4; i++) {
			
			final int type = i;
			o.add(mechService.getWeaponTemplates(i)
				.flatMap(new Func1<List<WeaponTemplate>, Observable<WeaponTemplatesResponseMessage>>() {

					@Override
					public Observable<WeaponTemplatesResponseMessage> call(List<WeaponTemplate> w) {
						
						// A cached list, or a failed fetch, yields a placeholder with status 500.
						// In this way zip still gets one item per type, and that type is skipped
						// when saving.
						return (w == null || w.isEmpty())? 
								mechService.syncWeaponTemplates(type)
									.onErrorResumeNext(Observable.just(new WeaponTemplatesResponseMessage(500))) : 
										
								Observable.just(new WeaponTemplatesResponseMessage(500));
					}
			}));
		}
		
		// Each list with status 200 is saved. The Boolean result is true if any list was saved,
		// but the subscriber ignores it.
		Observable.zip(o, new FuncN<Boolean> () {

			@Override
			public Boolean call(Object... args) {
						
				boolean r = false;
				
				for (Object o : args) {
					
					WeaponTemplatesResponseMessage r2 = (WeaponTemplatesResponseMessage) o;
					if (r2.status == 200) {
						mechService.saveWeaponTemplates(r2.list);
						r = true;
					}
				}
						
				return r;
			}
			
		}).subscribeOn(Gos.io).subscribe(new SimpleSubscriber<Boolean>() {

			@Override
			public void onNext(Boolean r) {

				// no emit
			}
		});
	}	
	
	public void syncSystemTemplates(final Mech mech) {

		final List<Observable<SystemTemplatesResponseMessage>> o = new ArrayList<>();
		
		// System template types 0 to 2 are checked, in the same way as the weapon templates.
		for (int i = 0; i < 3; i++) {
			
			final int type = i;
			o.add(mechService.getSystemTemplates(i)
				.flatMap(new Func1<List<SystemTemplate>, Observable<SystemTemplatesResponseMessage>>() {

					@Override
					public Observable<SystemTemplatesResponseMessage> call(List<SystemTemplate> w) {
						
						return (w == null || w.isEmpty())? 
								mechService.syncSystemTemplates(type)
									.onErrorResumeNext(Observable.just(new SystemTemplatesResponseMessage(500))) : 
										
								Observable.just(new SystemTemplatesResponseMessage(500));
					}
			}));
		}
		
		Observable.zip(o, new FuncN<Boolean> () {

			@Override
			public Boolean call(Object... args) {
						
				boolean r = false;
				
				for (Object o : args) {
					
					SystemTemplatesResponseMessage r2 = (SystemTemplatesResponseMessage) o;
					if (r2.status == 200) {
						mechService.saveSystemTemplates(r2.list);
						r = true;
					}
				}
						
				return r;
			}
			
		}).subscribeOn(Gos.io).subscribe(new SimpleSubscriber<Boolean>() {

			@Override
			public void onNext(Boolean r) {

				// no emit
			}
		});
	}	
	
	// force re-fetch and overwrite
	
	public Observable<Boolean> forceSyncResources() {
		
		// ResourceUpdate events are emitted before the save is done. The result is the save
		// observable's value, or false when the status is not 200.
		return colonyService.syncResources().flatMap(new Func1<ResourcesResponseMessage, Observable<Boolean>> () {

			@Override
			public Observable<Boolean> call(ResourcesResponseMessage message) {
				
				if (message.status == 200) {
					
					for (Resource r : message.list) emit(new ColonyService.ResourceUpdate(r));					
					return colonyService.saveResourcesObservable(message.list);					
				}
				
				return Observable.just(false);
			}
			
		});
	}

	public Observable<Boolean> forceSyncMechs() {
		
		return mechService.sync().flatMap(new Func1<SyncMechsResponseMessage, Observable<Boolean>> () {

			@Override
			public Observable<Boolean> call(SyncMechsResponseMessage message) {
				
				if (message.status == 200) {

					// The result is true only when both the mech save and the slot save report
					// true.
					return Observable.zip(						
							mechService.saveMechsObservable(message.mechs), mechService.saveMechSlotsObservable(message.slots), 
							new Func2<Boolean, Boolean, Boolean> () {

								@Override
								public Boolean call(Boolean m, Boolean s) {
									
									return m && s;
								}							
						});
				}
				
				return Observable.just(false);
			}
			
		});
	}
	
	// factories
	
	Observable<SyncResponseMessage> colonySyncObservable() {

		// Fires at once and then every 30 seconds on Gos.ticker. retry resubscribes after an
		// error, which restarts the timer and fetches again immediately.
		return Observable.create(new OnSubscribeTimerPeriodically(0L, 30L, TimeUnit.SECONDS, Gos.ticker))
				.flatMap(new Func1<Long, Observable<SyncResponseMessage>> () {

					@Override
					public Observable<SyncResponseMessage> call(Long l) {

						return colonyService.sync();
					}
					
				}).retry();
	}
	
	Observable<SyncMechsResponseMessage> mechsSyncObservable() {
		
		return Observable.create(new OnSubscribeTimerPeriodically(0L, 30L, TimeUnit.SECONDS, Gos.ticker))
				.flatMap(new Func1<Long, Observable<SyncMechsResponseMessage>> () {

					@Override
					public Observable<SyncMechsResponseMessage> call(Long l) {

						return mechService.sync();
					}
					
				}).retry();
	}
	
	// others
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unsubscribe(cssub);
		unsubscribe(mssub);
	}
	
	/**
	 * Unsubscribing lets a later sync call subscribe again, since syncColony and syncMechs check
	 * isUnsubscribed.
	 */
	public void stop() {
		unsubscribe(cssub);
		unsubscribe(mssub);
	}
	

	void unsubscribe(Subscription s) {
		
		if (s != null) s.unsubscribe();
	}
	
	public void setColonyService(ColonyService cs) {
		colonyService = cs;
	}
	
	public void setMechService(MechService ms) {
		mechService = ms;
	}
	
	/**
	 * Each call builds a new instance, and its service setters must be called before sync.
	 */
	public static SyncService getInstance(WeakReference<Context> ref) {
		return new SyncService(ref);
	}
}
