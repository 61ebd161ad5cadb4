/*
 * Gives game code one place to read and change mechs, mech slots, blueprints and weapon and system
 * templates, and returns most results as RxJava Observables subscribed on Gos.io. Reads come from
 * the local MechDao, with in-memory maps in front of the template and blueprint lookups. Server
 * calls go through MechResourceConnector and mostly carry the account id from AccountService.
 * getMechBlueprint(type) and getFloatingMechs chain a local read to a server fetch or a second
 * lookup. setAccountService must run before any account-based call, and onDestroy releases the
 * DAO.
 */
package com.lantazo.gos.logic.service.game;

import android.content.Context;
import android.util.Pair;

import com.lantazo.gos.Gos;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.game.domain.mech.Mech;
import com.lantazo.gos.game.domain.mech.MechBlueprint;
import com.lantazo.gos.game.domain.mech.MechSlot;
import com.lantazo.gos.game.domain.mech.MechSlotTemplate;
import com.lantazo.gos.game.domain.mech.SystemTemplate;
import com.lantazo.gos.game.domain.mech.WeaponTemplate;
import com.lantazo.gos.game.message.SyncMechsResponseMessage;
import com.lantazo.gos.game.message.mech.BlueprintResponseMessage;
import com.lantazo.gos.game.message.mech.ColonyBlueprintsResponseMessage;
import com.lantazo.gos.game.message.mech.ColonySystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.ColonyWeaponTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.MechAttachResponseMessage;
import com.lantazo.gos.game.message.mech.MechBuildResponseMessage;
import com.lantazo.gos.game.message.mech.MechDetachResponseMessage;
import com.lantazo.gos.game.message.mech.MechRepairResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotBuildResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotTemplateResponseMessage;
import com.lantazo.gos.game.message.mech.MechSlotUnlockResponseMessage;
import com.lantazo.gos.game.message.mech.MechTemplateAttachResponseMessage;
import com.lantazo.gos.game.message.mech.MechUpgradeResponseMessage;
import com.lantazo.gos.game.message.mech.SystemTemplatesResponseMessage;
import com.lantazo.gos.game.message.mech.WeaponTemplatesResponseMessage;
import com.lantazo.gos.game.model.Model;
import com.lantazo.gos.logic.connector.MechResourceConnector;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.account.AccountService;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class MechService extends Service {
    /**
     * Bus event that carries one MechSlot; the second constructor passes a sticky flag through to
     * Event, and this class only chooses the payload type.
     */
    public static class MechSlotUpdate extends Event<MechSlot> {
        public MechSlotUpdate(MechSlot data) {
            super(data);
        }

        public MechSlotUpdate(MechSlot data, boolean sticky) {
            super(data, sticky);
        }
    }

    /**
     * Bus event for a MechBlueprint, with the same two constructor forms as MechSlotUpdate.
     */
    public static class MechBlueprintUpdate extends Event<MechBlueprint> {
        public MechBlueprintUpdate(MechBlueprint data) {
            super(data);
        }

        public MechBlueprintUpdate(MechBlueprint data, boolean sticky) {
            super(data, sticky);
        }
    }

    /**
     * Bus event that carries a single Mech; it has no sticky constructor.
     */
    public static class MechUpdate extends Event<Mech> {
        public MechUpdate(Mech data) {
            super(data);
        }
    }

    /**
     * Bus event that pairs a slot with a mech, so a listener gets both from one event instead of
     * matching two separate updates.
     */
    public static class MechUpdated extends Event<Pair<MechSlot, Mech>> {
        public MechUpdated(Pair<MechSlot, Mech> data) {
            super(data);
        }
    }

    /**
     * Set only through setAccountService; every connector call that needs an account id or auth
     * dereferences this field, so it must be set first or those calls fail with a
     * NullPointerException, which is sent to the subscriber as onError.
     */
    AccountService accountService;

    /**
     * Created lazily by sync(); volatile so that the unlocked first null check in sync() sees a
     * fully published Observable from another thread.
     */
    volatile Observable<SyncMechsResponseMessage> syncObservable;
    /**
     * One cached Observable per template type. The map holds the Observable, not the template
     * list, so every subscription still reads the DAO again.
     */
    Map<Integer, Observable<List<WeaponTemplate>>> weaponTemplatesObservables = new ConcurrentHashMap<>();
    Map<Integer, Observable<List<SystemTemplate>>> systemTemplatesObservables = new ConcurrentHashMap<>();
    /**
     * Keyed by "type:subtype"; it fills on the first DAO hit, and this service never evicts an
     * entry.
     */
    ConcurrentMap<String, WeaponTemplate> weaponCache;
    ConcurrentMap<String, SystemTemplate> systemCache;
    /**
     * Keyed by "type:level" and filled only by getMechBlueprint(type, level). A blueprint saved
     * through saveMechBlueprint is not added here; the next lookup finds it in the DAO instead.
     */
    ConcurrentMap<String, MechBlueprint> blueprintCache;

    ModelDao modelDao;
    MechDao mechDao;
    MechResourceConnector connector;

    /**
     * Private, so instances come from getInstance. ctx() is used for resources and MechDao, while
     * ModelDao receives the WeakReference itself.
     */
    private MechService(WeakReference<Context> context) {
        super(context);

        connector = MechResourceConnector.getInstance(ctx().getResources());
        mechDao = new MechDao(ctx());
        modelDao = new ModelDao(context);
        weaponCache = new ConcurrentHashMap<>();
        systemCache = new ConcurrentHashMap<>();
        blueprintCache = new ConcurrentHashMap<>();
    }

    public Model loadErrorModel() {
        return loadMechModel("error");
    }

    public Model loadEmptyModel() {
        return loadMechModel("empty");
    }

    public Model loadFloorModel() {
        return loadMechModel("floor");
    }

    /**
     * Loads a named model from ModelDao and falls back to the "error" model when the name is
     * missing. It can still return null when the error model itself is absent.
     */
    public Model loadMechModel(String name) {
        Model model;
        model = modelDao.loadModel(name);
        // Leaving out the name check would let a missing "error" model call loadErrorModel, which
        // calls this method with "error" again, with no end. With the check, a missing "error"
        // model returns null.
        if (model == null && !"error".equals(name)) {
            model = loadErrorModel();
        }

        return model;
    }


    /**
     * Sync
     */
    public Observable<SyncMechsResponseMessage> sync() {
        // Double-checked lazy creation under the instance lock, which getWeaponTemplates and
        // getSystemTemplates also take. Every caller gets the same Observable, but it is cold, so
        // each subscription calls syncRaw and makes a new network request.
        if (syncObservable == null) {
            synchronized (this) {
                if (syncObservable == null) {
                    // The exception from syncRaw, including a NullPointerException when
                    // accountService is unset, is sent to onError instead of being thrown on the
                    // io thread.
                    syncObservable = Observable.create(new Observable.OnSubscribe<SyncMechsResponseMessage>() {
                        @Override public void call(Subscriber<? super SyncMechsResponseMessage> subscriber) {
                            try {
                                subscriber.onNext(syncRaw());
                                subscriber.onCompleted();
                            }
                            catch (Exception exception) {
                                subscriber.onError(exception);
                            }

                        }
                    }).subscribeOn(Gos.io);
                }
            }
        }

        return syncObservable;
    }


    /**
     * Connector
     */
    public Observable<BlueprintResponseMessage> syncMechBlueprint(final int type, final int level) {
        // Fetches one blueprint from the server and does not save it locally;
        // getMechBlueprint(type) does the save. A null connector response is reported as the
        // shared illegal_state_exception, so subscribers never see a null item.
        return Observable.create(new Observable.OnSubscribe<BlueprintResponseMessage>() {
            @Override
            public void call(Subscriber<? super BlueprintResponseMessage> subscriber) {
                try {
                    BlueprintResponseMessage response = connector.getMechBlueprint(type, level);
                    // Only null is treated as a failure here. A non-200 status is passed on as a
                    // normal item, so callers must check response.status themselves.
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Server fetch of the weapon templates for one type. Storing them locally is left to
     * saveWeaponTemplates.
     */
    public Observable<WeaponTemplatesResponseMessage> syncWeaponTemplates(final int type) {
        return Observable.create(new Observable.OnSubscribe<WeaponTemplatesResponseMessage>() {
            @Override
            public void call(Subscriber<? super WeaponTemplatesResponseMessage> subscriber) {
                try {
                    WeaponTemplatesResponseMessage response = connector.getWeaponTemplates(type);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Server counterpart of getSystemTemplates, using the same null-to-error rule as
     * syncWeaponTemplates.
     */
    public Observable<SystemTemplatesResponseMessage> syncSystemTemplates(final int type) {
        return Observable.create(new Observable.OnSubscribe<SystemTemplatesResponseMessage>() {
            @Override
            public void call(Subscriber<? super SystemTemplatesResponseMessage> subscriber) {
                try {
                    SystemTemplatesResponseMessage response = connector.getSystemTemplates(type);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * DAO
     */

    public Observable<MechBlueprint> getMechBlueprint(final int type, final int level) {
        // Reads a blueprint through blueprintCache, going to MechDao only on a miss. A DAO miss
        // ends with a null item, not an error, and getMechBlueprint(type) depends on that to
        // decide when to fetch from the server.
        return Observable.create(new Observable.OnSubscribe<MechBlueprint>() {
            @Override public void call(Subscriber<? super MechBlueprint> subscriber) {
                // For example, type 4 at level 2 gives the key "4:2".
                String key = type+":"+level;
                if (!blueprintCache.containsKey(key)) {
                    try {
                        MechBlueprint blueprint = mechDao.getMechBlueprint(type, level);
                        // A null result is not cached, so a blueprint missing now is looked up
                        // again in the DAO on the next call. putIfAbsent keeps the first value if
                        // two subscriptions race on the same key.
                        if (blueprint != null) {
                            blueprintCache.putIfAbsent(key, blueprint);
                        }
                    }
                    catch (Exception ex) {
                        subscriber.onError(ex);
                        return;
                    }
                }
                // Reads from the cache, not from the local variable, so a racing writer's value
                // wins. The item is null when neither the cache nor the DAO had the blueprint.
                subscriber.onNext(blueprintCache.get(key));
                subscriber.onCompleted();
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Always asks for level 1. It tries the local path first; a null result switches to
     * syncMechBlueprint, which saves the payload through MechDao and then emits it. A non-200
     * server status becomes an IllegalStateException.
     */
    public Observable<MechBlueprint> getMechBlueprint(final int type) {
        return getMechBlueprint(type, 1)
                .flatMap(new Func1<MechBlueprint, Observable<MechBlueprint>>() {
                    @Override public Observable<MechBlueprint> call(MechBlueprint blueprint) {
                        if (blueprint == null) {
                            return syncMechBlueprint(type, 1).flatMap(new Func1<BlueprintResponseMessage, Observable<MechBlueprint>>() {
                                @Override
                                public Observable<MechBlueprint> call(BlueprintResponseMessage response) {
                                    // When the status is 200, saving comes before emitting, so a
                                    // subscriber that queries the DAO again after the item will
                                    // find the blueprint.
                                    if (response.status == 200) {
                                        // saveMechBlueprint catches and prints any save error, so
                                        // a failed save still emits the payload. The payload also
                                        // goes into neither blueprintCache nor the error path.
                                        MechService.this.saveMechBlueprint(response.payload);
                                        return Observable.just(response.payload);
                                    }
                                    else {
                                        return Observable.error(new IllegalStateException());
                                    }
                                }
                            });
                        }
                        else {
                            return Observable.just(blueprint);
                        }
                    }
                });
    }

    public Observable<List<WeaponTemplate>> getWeaponTemplates(final int type) {
        // Same double-checked creation as sync(), but keyed by type in a ConcurrentHashMap. The
        // lock makes sure only one Observable is stored per type, and the get after the block
        // reads without locking.
        if (!weaponTemplatesObservables.containsKey(type)) {
            synchronized (this) {
                if (!weaponTemplatesObservables.containsKey(type)) {
                    Observable<List<WeaponTemplate>> observable =
                            Observable.create(new Observable.OnSubscribe<List<WeaponTemplate>>() {
                                @Override
                                public void call(Subscriber<? super List<WeaponTemplate>> subscriber) {
                                    try {
                                        List<WeaponTemplate> templates = mechDao.getWeaponTemplates(type);
                                        subscriber.onNext(templates);
                                        subscriber.onCompleted();
                                    }
                                    catch (Exception ex) {
                                        subscriber.onError(ex);
                                    }
                                }
                            }).subscribeOn(Gos.io);

                    // Stored only after the Observable is fully built. A thread that sees the key
                    // through the unlocked containsKey check then also gets a usable value from
                    // get.
                    weaponTemplatesObservables.put(type, observable);
                }
            }
        }

        return weaponTemplatesObservables.get(type);
    }


    /**
     * Same cache-then-DAO flow as getMechBlueprint(type, level), applied to weaponCache. A
     * template the DAO lacks comes out as a null item, not as an error.
     */
    public Observable<WeaponTemplate> getWeaponTemplate(final int type, final int subtype) {
        return Observable.create(new Observable.OnSubscribe<WeaponTemplate>() {
            @Override
            public void call(Subscriber<? super WeaponTemplate> subscriber) {
                String key = type+":"+subtype;
                if (!weaponCache.containsKey(key)) {
                    try {
                        WeaponTemplate template = mechDao.getWeaponTemplate(type, subtype);
                        if (template != null) {
                            weaponCache.putIfAbsent(key, template);
                        }
                    }
                    catch (Exception ex) {
                        subscriber.onError(ex);
                        return;
                    }
                }
                subscriber.onNext(weaponCache.get(key));
                subscriber.onCompleted();
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Mirror of getWeaponTemplates for system templates, with its own map but the same instance
     * lock.
     */
    public Observable<List<SystemTemplate>> getSystemTemplates(final int type) {
        if (!systemTemplatesObservables.containsKey(type)) {
            synchronized (this) {
                if (!systemTemplatesObservables.containsKey(type)) {
                    Observable<List<SystemTemplate>> observable =
                            Observable.create(new Observable.OnSubscribe<List<SystemTemplate>>() {
                                @Override
                                public void call(Subscriber<? super List<SystemTemplate>> subscriber) {
                                    try {
                                        List<SystemTemplate> templates = mechDao.getSystemTemplates(type);
                                        subscriber.onNext(templates);
                                        subscriber.onCompleted();
                                    }
                                    catch (Exception ex) {
                                        subscriber.onError(ex);
                                    }
                                }
                            }).subscribeOn(Gos.io);

                    systemTemplatesObservables.put(type, observable);
                }
            }
        }

        return systemTemplatesObservables.get(type);
    }


    /**
     * Same cache-then-DAO flow as getWeaponTemplate, using systemCache and keyed by
     * "type:subtype".
     */
    public Observable<SystemTemplate> getSystemTemplate(final int type, final int subtype) {
        return Observable.create(new Observable.OnSubscribe<SystemTemplate>() {
            @Override
            public void call(Subscriber<? super SystemTemplate> subscriber) {
                String key = type+":"+subtype;
                if (!systemCache.containsKey(key)) {
                    try {
                        SystemTemplate template = mechDao.getSystemTemplate(type, subtype);
                        if (template != null) {
                            systemCache.putIfAbsent(key, template);
                        }
                    }
                    catch (Exception ex) {
                        subscriber.onError(ex);
                        return;
                    }
                }
                subscriber.onNext(systemCache.get(key));
                subscriber.onCompleted();
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Emits every stored slot one by one, then completes. The emit loop ignores subscriber
     * requests, so onBackpressureBuffer holds items for slow consumers instead of raising
     * MissingBackpressureException.
     */
    public Observable<MechSlot> getMechSlots() {
        return Observable.create(new Observable.OnSubscribe<MechSlot>() {
            @Override public void call(Subscriber<? super MechSlot> subscriber) {
                try {
                    for (MechSlot slot : mechDao.getMechSlots()) {
                        subscriber.onNext(slot);
                    }
                    subscriber.onCompleted();
                }
                catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .onBackpressureBuffer()
        .subscribeOn(Gos.io);
    }

    /**
     * Emits what MechDao returns for the id, which may be null. Only a thrown exception reaches
     * onError.
     */
    public Observable<MechSlot> getMechSlot(final int id) {
        return Observable.create(new Observable.OnSubscribe<MechSlot>() {
            @Override public void call(Subscriber<? super MechSlot> subscriber) {
                try {
                    subscriber.onNext(mechDao.getMechSlot(id));
                    subscriber.onCompleted();
                }
                catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * One-shot DAO lookup by UUID, with the same null pass-through as getMechSlot.
     */
    public Observable<Mech> getMech(final UUID id) {
        return Observable.create(new Observable.OnSubscribe<Mech>() {
            @Override public void call(Subscriber<? super Mech> subscriber) {
                try {
                    subscriber.onNext(mechDao.getMech(id));
                    subscriber.onCompleted();
                }
                catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Gos.io);
    }


    /**
     * Composite
     */

    public Observable<Mech> getFloatingMechs() {
        // Emits stored mechs that no slot refers to, each with its blueprint attached. For
        // example, with slots holding mechs A and B and stored mechs A, B and C, only C is
        // emitted, after its blueprint is filled in.
        return Observable.create(new Observable.OnSubscribe<Mech>() {
            @Override public void call(Subscriber<? super Mech> subscriber) {
                try {
                    // The map is used as a set of the mech ids held by slots; key and value are
                    // the same UUID, and slots with a null mech are skipped.
                    Map<UUID, UUID> slotMechIds = new HashMap<>();
                    for (MechSlot mechSlot : mechDao.getMechSlots()) {
                        if (mechSlot.mech != null) {
                            slotMechIds.put(mechSlot.mech, mechSlot.mech);
                        }
                    }

                    // Both DAO reads happen in the same subscription, so a slot change made
                    // between them can place a mech in both the slot check and the output.
                    for (Mech mech : mechDao.getMechs()) {
                        if (!slotMechIds.containsKey(mech.id)) {
                            subscriber.onNext(mech);
                        }
                    }
                    subscriber.onCompleted();
                }
                catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
        .flatMap(new Func1<Mech, Observable<Mech>>() {
            @Override public Observable<Mech> call(final Mech mech) {
                // zip waits for the single blueprint lookup and pairs it with the mech. The
                // lookups run on io threads, so with flatMap the output order can differ from the
                // DAO order.
                return Observable.zip(
                        Observable.just(mech),
                        getMechBlueprint(mech.type, mech.level),
                        new Func2<Mech, MechBlueprint, Mech>() {
                            @Override public Mech call(Mech mech, MechBlueprint blueprint) {
                                // Changes the Mech object that MechDao returned instead of making
                                // a copy. A null blueprint from a cache and DAO miss is assigned
                                // as null.
                                mech.blueprint = blueprint;
                                return mech;
                            }
                        });
            }
        })
        .onBackpressureBuffer()
        .subscribeOn(Gos.io);
    }

    /**
     * Always emits true. saveMechSlots catches every save error, so this Observable never fails.
     */
    public Observable<Boolean> saveMechSlotsObservable(final List<MechSlot> mechSlots) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(Subscriber<? super Boolean> subscriber) {
                saveMechSlots(mechSlots);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Same always-true wrapper as saveMechSlotsObservable, but with no subscribeOn, so the save
     * runs on whichever thread subscribes.
     */
    public Observable<Boolean> saveMechsObservable(final List<Mech> mechs) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override public void call(Subscriber<? super Boolean> subscriber) {
                saveMechs(mechs);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Asks the server to detach the mech from the numbered slot and does not change local storage.
     * observeOn(Gos.main) delivers the response on Gos.main instead of Gos.io.
     */
    public Observable<MechDetachResponseMessage> detachMech(final int slot) {
        return Observable.create(new Observable.OnSubscribe<MechDetachResponseMessage>() {
            @Override public void call(Subscriber<? super MechDetachResponseMessage> subscriber) {
                try {
                    MechDetachResponseMessage response = connector.detachMech(accountService.getAccountId(), slot);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io).observeOn(Gos.main);
    }

    /**
     * Server-side attach of a mech to a slot, delivered on Gos.main like detachMech. Writing the
     * result to MechDao is left to the caller.
     */
    public Observable<MechAttachResponseMessage> attachMech(final int slot, final UUID mech) {
        return Observable.create(new Observable.OnSubscribe<MechAttachResponseMessage>() {
            @Override public void call(Subscriber<? super MechAttachResponseMessage> subscriber) {
                try {
                    MechAttachResponseMessage response = connector.attachMech(accountService.getAccountId(), slot, mech);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io).observeOn(Gos.main);
    }

    /**
     * Unlike the other connector calls, this one also sends getAccountAuth. It is delivered on
     * Gos.main.
     */
    public Observable<ResponseMessage> recycleMech(final UUID mech) {
        return Observable.create(new Observable.OnSubscribe<ResponseMessage>() {
            @Override public void call(Subscriber<? super ResponseMessage> subscriber) {
                try {
                    ResponseMessage response = connector.recycleMech(accountService.getAccountId(), mech, accountService.getAccountAuth());
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io).observeOn(Gos.main);
    }


    /**
     * Server request to unlock a slot. The response comes back on Gos.io, because no observeOn is
     * applied here.
     */
    public Observable<MechSlotUnlockResponseMessage> unlockMechSlot(final int slot) {
        return Observable.create(new Observable.OnSubscribe<MechSlotUnlockResponseMessage>() {
            @Override public void call(Subscriber<? super MechSlotUnlockResponseMessage> subscriber) {
                try {
                    System.out.printf("-- unlocking slot %d\n", slot);
                    MechSlotUnlockResponseMessage response = connector.unlockMechSlot(accountService.getAccountId(), slot);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Server request to build on a slot, using the same null-to-error pattern. Any status check is
     * left to the subscriber.
     */
    public Observable<MechSlotBuildResponseMessage> buildMechSlot(final int slot) {
        return Observable.create(new Observable.OnSubscribe<MechSlotBuildResponseMessage>() {
            @Override public void call(Subscriber<? super MechSlotBuildResponseMessage> subscriber) {
                try {
                    MechSlotBuildResponseMessage response = connector.buildMechSlot(accountService.getAccountId(), slot);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Unlike the other connector wrappers, this one checks status 200 and unwraps the payload. A
     * null response and a non-200 status both end in illegal_state_exception, so subscribers
     * cannot tell them apart.
     */
    public Observable<MechSlotTemplate> getSlotTemplate(final int slot) {
        return Observable.create(new Observable.OnSubscribe<MechSlotTemplate>() {
            @Override public void call(Subscriber<? super MechSlotTemplate> subscriber) {
                try {
                    MechSlotTemplateResponseMessage response = connector.getSlotTemplate(slot);
                    if (response != null && response.status == 200) {
                        subscriber.onNext(response.payload);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Sends the mech id with the account id to the upgrade endpoint and passes back the raw
     * response, with no local save.
     */
    public Observable<MechUpgradeResponseMessage> upgradeMech(final UUID mechId) {
        return Observable.create(new Observable.OnSubscribe<MechUpgradeResponseMessage>() {
            @Override public void call(Subscriber<? super MechUpgradeResponseMessage> subscriber) {
                try {
                    MechUpgradeResponseMessage response = connector.upgradeMech(accountService.getAccountId(), mechId);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Repair counterpart of upgradeMech, with the same flow and error rules.
     */
    public Observable<MechRepairResponseMessage> repairMech(final UUID mechId) {
        return Observable.create(new Observable.OnSubscribe<MechRepairResponseMessage>() {
            @Override public void call(Subscriber<? super MechRepairResponseMessage> subscriber) {
                try {
                    MechRepairResponseMessage response = connector.repairMech(accountService.getAccountId(), mechId);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Fetches the account's colony weapons for a mech type. Only one item is emitted, so
     * onBackpressureBuffer here has at most one item to hold.
     */
    public Observable<ColonyWeaponTemplatesResponseMessage> getColonyWeapons(final int mechType) {
        return Observable.create(new Observable.OnSubscribe<ColonyWeaponTemplatesResponseMessage>() {
            @Override public void call(Subscriber<? super ColonyWeaponTemplatesResponseMessage> subscriber) {
                try {
                    ColonyWeaponTemplatesResponseMessage response = connector.getColonyWeapons(accountService.getAccountId(), mechType);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        })
        .onBackpressureBuffer()
        .subscribeOn(Gos.io);
    }

    /**
     * Colony system templates for a mech type. It uses the same request shape as getColonyWeapons
     * but without the backpressure buffer.
     */
    public Observable<ColonySystemTemplatesResponseMessage> getColonySystems(final int mechType) {
        return Observable.create(new Observable.OnSubscribe<ColonySystemTemplatesResponseMessage>() {
            @Override public void call(Subscriber<? super ColonySystemTemplatesResponseMessage> subscriber) {
                try {
                    ColonySystemTemplatesResponseMessage response = connector.getColonySystems(accountService.getAccountId(), mechType);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Attaches a weapon chosen by template type and subtype. attachMechWeapon does the same for
     * one specific weapon by UUID.
     */
    public Observable<MechTemplateAttachResponseMessage> attachMechWeaponTemplate(final UUID mechId, final int slot, final int type, final int subtype) {
        return Observable.create(new Observable.OnSubscribe<MechTemplateAttachResponseMessage>() {
            @Override public void call(Subscriber<? super MechTemplateAttachResponseMessage> subscriber) {
                try {
                    MechTemplateAttachResponseMessage response = connector.attachWeaponTemplate(accountService.getAccountId(), mechId, slot, type, subtype);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Attaches an existing weapon instance by its UUID to the numbered slot on the mech.
     */
    public Observable<MechTemplateAttachResponseMessage> attachMechWeapon(final UUID mechId, final int slot, final UUID weaponId) {
        return Observable.create(new Observable.OnSubscribe<MechTemplateAttachResponseMessage>() {
            @Override public void call(Subscriber<? super MechTemplateAttachResponseMessage> subscriber) {
                try {
                    MechTemplateAttachResponseMessage response = connector.attachWeapon(accountService.getAccountId(), mechId, slot, weaponId);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * System counterpart of attachMechWeaponTemplate, which picks the system by template type and
     * subtype.
     */
    public Observable<MechTemplateAttachResponseMessage> attachMechSystemTemplate(final UUID mechId, final int slot, final int type, final int subtype) {
        return Observable.create(new Observable.OnSubscribe<MechTemplateAttachResponseMessage>() {
            @Override public void call(Subscriber<? super MechTemplateAttachResponseMessage> subscriber) {
                try {
                    MechTemplateAttachResponseMessage response = connector.attachSystemTemplate(accountService.getAccountId(), mechId, slot, type, subtype);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Attaches an existing system instance by UUID, with the same response type as the other
     * attach calls.
     */
    public Observable<MechTemplateAttachResponseMessage> attachMechSystem(final UUID mechId, final int slot, final UUID systemId) {
        return Observable.create(new Observable.OnSubscribe<MechTemplateAttachResponseMessage>() {
            @Override public void call(Subscriber<? super MechTemplateAttachResponseMessage> subscriber) {
                try {
                    MechTemplateAttachResponseMessage response = connector.attachSystem(accountService.getAccountId(), mechId, slot, systemId);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Fetches every blueprint for the account's colony. Saving them is left to the caller, for
     * example through saveMechBlueprint.
     */
    public Observable<ColonyBlueprintsResponseMessage> getColonyBlueprints() {
        return Observable.create(new Observable.OnSubscribe<ColonyBlueprintsResponseMessage>() {
            @Override public void call(Subscriber<? super ColonyBlueprintsResponseMessage> subscriber) {
                try {
                    ColonyBlueprintsResponseMessage response = connector.getColonyBlueprints(accountService.getAccountId());
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Asks the server to build a mech of the given type and returns the raw response with no local
     * save.
     */
    public Observable<MechBuildResponseMessage> buildMech(final int mechType) {
        return Observable.create(new Observable.OnSubscribe<MechBuildResponseMessage>() {
            @Override public void call(Subscriber<? super MechBuildResponseMessage> subscriber) {
                try {
                    MechBuildResponseMessage response = connector.buildMech(accountService.getAccountId(), mechType);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }
                    else {
                        subscriber.onError(illegal_state_exception);
                    }
                }
                catch (Exception ex) {
                    subscriber.onError(ex);
                }
            }
        }).subscribeOn(Gos.io);
    }

    /**
     * Save
     */

    public void saveMechSlots(List<MechSlot> mechSlots) {
        // saveMechSlot catches its own errors, so one failing slot does not stop the loop. This
        // outer catch only sees errors from the iteration itself, such as a null list.
        try {
            for (MechSlot mechSlot : mechSlots) {
                saveMechSlot(mechSlot);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every save method below prints and swallows its exception, so callers cannot detect a failed
     * write.
     */
    public void saveWeaponTemplates(List<WeaponTemplate> templates) {
        try {
            mechDao.saveWeaponTemplates(templates);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list through MechDao in one call, the same as saveWeaponTemplates.
     */
    public void saveSystemTemplates(List<SystemTemplate> templates) {
        try {
            mechDao.saveSystemTemplates(templates);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one slot; saveMechSlots calls this for each slot instead of making a batch DAO call.
     */
    public void saveMechSlot(MechSlot mechSlot) {
        try {
            mechDao.saveMechSlot(mechSlot);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Batch mech write, which is also used by saveMechsObservable.
     */
    public void saveMechs(List<Mech> mechs) {
        try {
            mechDao.saveMechs(mechs);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a single mech through MechDao, printing and swallowing any error.
     */
    public void saveMech(Mech mech) {
        try {
            mechDao.saveMech(mech);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to MechDao only, so blueprintCache is not refreshed. An entry already cached for the
     * same "type:level" key keeps its old value.
     */
    public void saveMechBlueprint(MechBlueprint blueprint) {
        try {
            mechDao.saveMechBlueprint(blueprint);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroy
     */
    public void removeColony() {
        // Clears colony data through MechDao but leaves the in-memory template and blueprint
        // caches untouched, so cached values can outlive the removal.
        try {
            mechDao.removeColony();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw
     */

    SyncMechsResponseMessage syncRaw() {
        // Blocking call that sync() wraps. Calling it directly runs the request on the caller's
        // thread.
        return connector.sync(accountService.getAccountId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mechDao != null) {
            mechDao.onDestroy();
        }
    }

    /**
     * Has to be called before sync or any of the account-based connector wrappers, since none of
     * them check the field for null.
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Each call builds a new service with fresh caches and DAOs, so the caller must keep one
     * instance to share its caches.
     */
    static public MechService getInstance(WeakReference<Context> context) {
        return new MechService(context);
    }
}
