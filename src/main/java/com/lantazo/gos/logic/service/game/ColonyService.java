/*
 * Exposes colony data and server actions as RxJava Observables. Remote work goes through a
 * ColonyResourceConnector and local storage through a ColonyDao. Each Observable is cold, so
 * nothing runs until subscription, and the work reruns for every subscriber, normally on the
 * Gos.io scheduler. Most remote calls need the account id or auth from the AccountService given to
 * setAccountService, and it must be set before subscribing; otherwise the call fails inside the
 * try block and reaches onError. The save and remove methods write synchronously to the DAO and
 * only print failures. The nested classes are payload wrappers for the core bus.
 */
package com.lantazo.gos.logic.service.game;

import android.content.Context;

import com.lantazo.gos.Gos;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.game.domain.BattleReport;
import com.lantazo.gos.game.domain.BattleReportEntry;
import com.lantazo.gos.game.domain.Beacon;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.BuildingTemplate;
import com.lantazo.gos.game.domain.Channel;
import com.lantazo.gos.game.domain.Colony;
import com.lantazo.gos.game.domain.ExplorationReport;
import com.lantazo.gos.game.domain.Resource;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.message.BattleReportDetailsResponseMessage;
import com.lantazo.gos.game.message.BattleReportResponseMessage;
import com.lantazo.gos.game.message.ExplorationReportResponseMessage;
import com.lantazo.gos.game.message.SyncResponseMessage;
import com.lantazo.gos.game.message.colony.AnnouncementResponseMessage;
import com.lantazo.gos.game.message.colony.BeaconReportMessage;
import com.lantazo.gos.game.message.colony.BuildingResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingTemplateResponseMessage;
import com.lantazo.gos.game.message.colony.BuildingUpgradeResponseMessage;
import com.lantazo.gos.game.message.colony.ChannelListResponseMessage;
import com.lantazo.gos.game.message.colony.ChannelMessage;
import com.lantazo.gos.game.message.colony.ChannelResponseMessage;
import com.lantazo.gos.game.message.colony.CollectResourceMessage;
import com.lantazo.gos.game.message.colony.ColonyEventsResponseMessage;
import com.lantazo.gos.game.message.colony.ColonyResponseMessage;
import com.lantazo.gos.game.message.colony.ResourcesResponseMessage;
import com.lantazo.gos.game.message.sector.SectorBeaconsResponseMessage;
import com.lantazo.gos.game.message.tech.TechnologyTemplateResponseMessage;
import com.lantazo.gos.game.message.tech.TechnologyUpgradeResponseMessage;
import com.lantazo.gos.logic.connector.ColonyResourceConnector;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.account.AccountService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;

/**
 * Instances come only from getInstance, and each one owns its own ColonyDao, which onDestroy
 * releases. The three lazily cached Observables are per instance, not shared between instances.
 */
public class ColonyService extends Service {

    /**
     * These are built once by sync, getColony and getResources under double-checked locking.
     * volatile makes sure a thread that sees a non-null value also sees the fully built
     * Observable. Caching keeps the object only, not results: every subscription still reruns its
     * query.
     */
    volatile Observable<SyncResponseMessage> syncObservable;
    volatile Observable<Colony> colonyObservable;
    volatile Observable<Resource> resourcesObservable;
    /**
     * One shared instance is sent for every null response, non-200 status or swallowed exception.
     * Its stack trace points to class initialisation, not to the failing call, and subscribers
     * cannot tell the failure causes apart.
     */
    static final IllegalStateException illegal_state_exception = new IllegalStateException();

    /**
     * Obtained from ColonyResourceConnector.getInstance with the context's resources. All network
     * calls in this class go through it.
     */
    ColonyResourceConnector connector;
    ColonyDao colonyDao;
    /**
     * Null until setAccountService is called. It supplies the account id, used as the colony id in
     * requests, and the auth string sent with writes.
     */
    AccountService accountService;

    /**
     * Private, so construction only happens through getInstance. ctx() resolves the weak context
     * held by Service. The DAO is created here, so the context must still be alive at
     * construction.
     */
    private ColonyService(WeakReference<Context> ctx) {
        super(ctx);
        connector = ColonyResourceConnector.getInstance(ctx().getResources());
        colonyDao = new ColonyDao(ctx());
    }

    /**
     * Releases the DAO after the base cleanup. The null check covers a constructor that threw
     * before colonyDao was assigned.
     */
    public void onDestroy() {
        super.onDestroy();
        if (colonyDao != null) {
            colonyDao.onDestroy();
        }
    }


    /**
     * Fetches the colony from the server for the current account. This is one of the two methods
     * here that also observe on Gos.main, so onNext runs on the main scheduler; most others
     * deliver on the io scheduler.
     */
    public Observable<ColonyResponseMessage> syncColony() {
        return Observable.create(new Observable.OnSubscribe<ColonyResponseMessage>() {
            @Override
            public void call(Subscriber<? super ColonyResponseMessage> subscriber) {
                try {
                    ColonyResponseMessage colony = syncColonyRaw();
                    if (colony != null) {
                        subscriber.onNext(colony);
                        subscriber.onCompleted();
                    } else {
                        // A null response becomes the shared IllegalStateException, so subscribers
                        // never receive a null colony.
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        })
                .subscribeOn(Gos.io)
                .observeOn(Gos.main);
    }


    /**
     * Same pattern as syncColony, but without observeOn, so subscribers receive on Gos.io. Any
     * exception from the connector is passed through unchanged, not replaced.
     */
    public Observable<ResourcesResponseMessage> syncResources() {
        return Observable.create(new Observable.OnSubscribe<ResourcesResponseMessage>() {
            @Override
            public void call(Subscriber<? super ResourcesResponseMessage> subscriber) {
                try {
                    // The account id is read when the Observable is subscribed, not when
                    // syncResources is called, so a later account change is picked up.
                    ResourcesResponseMessage response = connector.getResources(accountService.getAccountId());
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Asks the server for one building template at a level. It needs no account, so it works
     * before setAccountService. It is the remote counterpart of getBuildingTemplate, which reads
     * only the DAO.
     */
    public Observable<BuildingTemplateResponseMessage> syncBuildingTemplate(final int building,
            final int level) {
        return Observable.create(new Observable.OnSubscribe<BuildingTemplateResponseMessage>() {
            @Override
            public void call(Subscriber<? super BuildingTemplateResponseMessage> subscriber) {
                try {
                    BuildingTemplateResponseMessage response =
                            connector.getBuildingTemplate(building, level);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Remote counterpart of getTechnologyTemplate, with the same null-to-error rule as
     * syncBuildingTemplate.
     */
    public Observable<TechnologyTemplateResponseMessage> syncTechnologyTemplate(final int tech,
            final int level) {
        return Observable.create(new Observable.OnSubscribe<TechnologyTemplateResponseMessage>() {
            @Override
            public void call(Subscriber<? super TechnologyTemplateResponseMessage> subscriber) {
                try {
                    TechnologyTemplateResponseMessage response =
                            connector.getTechnologyTemplate(tech, level);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }

            }
        })
                .subscribeOn(Gos.io);
    }


    /**
     * Returns the cached full-sync Observable, building it on first use. A thread that passes the
     * first null check waits on the lock and then sees the field already set by the second check.
     */
    public Observable<SyncResponseMessage> sync() {
        if (syncObservable == null) {
            synchronized (this) {
                // The second check stops two threads that both saw null from each creating an
                // Observable.
                if (syncObservable == null) {
                    syncObservable = Observable.create(
                            new Observable.OnSubscribe<SyncResponseMessage>() {
                                @Override
                                public void call(Subscriber<? super SyncResponseMessage> subscriber) {
                                    try {
                                        // Unlike syncColony, there is no null check here, so a
                                        // null response from the connector is emitted as an item
                                        // and not turned into an error.
                                        subscriber.onNext(syncRaw());
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                }
                            })
                            .subscribeOn(Gos.io);
                }
            }
        }
        return syncObservable;
    }

    /**
     * Sends an upgrade request for the building id under the current account. A null reply becomes
     * an error, and connector exceptions pass through as they are.
     */
    public Observable<BuildingUpgradeResponseMessage> upgradeBuilding(final int building) {
        return Observable.create(new Observable.OnSubscribe<BuildingUpgradeResponseMessage>() {
            @Override
            public void call(Subscriber<? super BuildingUpgradeResponseMessage> subscriber) {
                try {
                    UUID id = accountService.getAccountId();
                    BuildingUpgradeResponseMessage response =
                            connector.upgradeBuilding(id, building);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Technology counterpart of upgradeBuilding, with the same account lookup at subscription time
     * and the same null handling.
     */
    public Observable<TechnologyUpgradeResponseMessage> upgradeTechnology(final int tech) {
        return Observable.create(new Observable.OnSubscribe<TechnologyUpgradeResponseMessage>() {
            @Override
            public void call(Subscriber<? super TechnologyUpgradeResponseMessage> subscriber) {
                try {
                    UUID id = accountService.getAccountId();
                    TechnologyUpgradeResponseMessage response =
                            connector.upgradeTechnology(id, tech);
                    if (response != null) {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Cached Observable that reads the stored colony from the DAO on each subscription. It uses
     * the same double-checked locking as sync.
     */
    public Observable<Colony> getColony() {
        if (colonyObservable == null) {
            synchronized (this) {
                if (colonyObservable == null) {
                    colonyObservable = Observable.create(
                            new Observable.OnSubscribe<Colony>() {
                                @Override
                                public void call(Subscriber<? super Colony> subscriber) {
                                    try {
                                        // Whatever the DAO returns, including null, is emitted as
                                        // is.
                                        subscriber.onNext(colonyDao.getColony());
                                        subscriber.onCompleted();
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }
                                }
                            })
                            .subscribeOn(Gos.io);
                }
            }
        }
        return colonyObservable;
    }

    /**
     * Emits the stored buildings one at a time and then completes. onBackpressureBuffer is needed
     * because the loop ignores downstream request counts. Delivery is on Gos.main.
     */
    public Observable<Building> getBuildings() {
        return Observable.create(new Observable.OnSubscribe<Building>() {
            @Override
            public void call(Subscriber<? super Building> subscriber) {
                try {
                    // If the DAO throws while iterating, subscribers have already seen the earlier
                    // buildings before onError, so partial results are possible.
                    for (Building building : colonyDao.getBuildings()) {
                        subscriber.onNext(building);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io)
                .observeOn(Gos.main);
    }

    /**
     * Reads a single building by id from local storage. It emits the DAO result even when that
     * result is null.
     */
    public Observable<Building> getBuilding(final int id) {
        return Observable.create(new Observable.OnSubscribe<Building>() {
            @Override
            public void call(Subscriber<? super Building> subscriber) {
                try {
                    subscriber.onNext(colonyDao.getBuilding(id));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Cached stream of every stored resource, buffered for backpressure like getBuildings. Each
     * subscription rereads the DAO.
     */
    public Observable<Resource> getResources() {
        if (resourcesObservable == null) {
            synchronized (this) {
                if (resourcesObservable == null) {
                    resourcesObservable = Observable.create(new Observable.OnSubscribe<Resource>() {
                        @Override
                        public void call(Subscriber<? super Resource> subscriber) {
                            try {
                                for (Resource resource : colonyDao.getResources()) {
                                    subscriber.onNext(resource);
                                }
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    })
                            .onBackpressureBuffer()
                            .subscribeOn(Gos.io);
                }
            }
        }
        return resourcesObservable;
    }

    /**
     * Single stored resource by id, emitted as the DAO returns it.
     */
    public Observable<Resource> getResource(final int id) {
        return Observable.create(new Observable.OnSubscribe<Resource>() {
            @Override
            public void call(Subscriber<? super Resource> subscriber) {
                try {
                    subscriber.onNext(colonyDao.getResource(id));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Builds a collect request from the resource type, the amount and the account auth, and posts
     * it for the current account. amount is a short, so callers must keep it within -32768..32767.
     */
    public Observable<ResponseMessage> collectResource(final int resource, final short amount) {
        return Observable.create(new Observable.OnSubscribe<ResponseMessage>() {
            @Override
            public void call(Subscriber<? super ResponseMessage> subscriber) {
                try {
                    UUID id = accountService.getAccountId();
                    CollectResourceMessage message = new CollectResourceMessage();
                    message.type = resource;
                    message.amount = amount;
                    message.auth = accountService.getAccountAuth();
                    // There is no null or status check here: the connector's reply is emitted as
                    // is, and only a thrown exception becomes onError.
                    subscriber.onNext(connector.collectResource(id, message));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Reads the cached template for the type and level from the DAO only. Use
     * syncTechnologyTemplate to fetch it from the server.
     */
    public Observable<TechnologyTemplate> getTechnologyTemplate(final int type, final int level) {
        return Observable.create(new Observable.OnSubscribe<TechnologyTemplate>() {
            @Override
            public void call(Subscriber<? super TechnologyTemplate> subscriber) {
                try {
                    subscriber.onNext(colonyDao.getTechnologyTemplate(type, level));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Local lookup of a building template. The remote fetch is syncBuildingTemplate.
     */
    public Observable<BuildingTemplate> getBuildingTemplate(final int type, final int level) {
        return Observable.create(new Observable.OnSubscribe<BuildingTemplate>() {
            @Override
            public void call(Subscriber<? super BuildingTemplate> subscriber) {
                try {
                    subscriber.onNext(colonyDao.getBuildingTemplate(type, level));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Streams stored technologies with a backpressure buffer. An empty list completes at once with
     * no items.
     */
    public Observable<Technology> getTechnologies() {
        return Observable.create(new Observable.OnSubscribe<Technology>() {
            @Override
            public void call(Subscriber<? super Technology> subscriber) {
                try {
                    for (Technology tech : colonyDao.getTechnologies()) {
                        subscriber.onNext(tech);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Streams every stored technology template, completing immediately when there are none.
     */
    public Observable<TechnologyTemplate> getTechnologyTemplates() {
        return Observable.create(new Observable.OnSubscribe<TechnologyTemplate>() {
            @Override
            public void call(Subscriber<? super TechnologyTemplate> subscriber) {
                try {
                    for (TechnologyTemplate template : colonyDao.getTechnologyTemplates()) {
                        subscriber.onNext(template);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Single stored technology by id, emitted without a null check.
     */
    public Observable<Technology> getTechnology(final int id) {
        return Observable.create(new Observable.OnSubscribe<Technology>() {
            @Override
            public void call(Subscriber<? super Technology> subscriber) {
                try {
                    subscriber.onNext(colonyDao.getTechnology(id));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Runs saveColony on Gos.io. saveColony catches and prints every Exception, so true only means
     * the call returned, not that the write succeeded.
     */
    public Observable<Boolean> saveColonyObservable(final Colony colony) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                saveColony(colony);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Background wrapper for saveBuildings. It emits true even when the DAO write failed, for the
     * same reason as saveColonyObservable.
     */
    public Observable<Boolean> saveBuildingsObservable(final List<Building> buildings) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                saveBuildings(buildings);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Background wrapper for saveResources. The list parameter is passed through to it unchanged.
     */
    public Observable<Boolean> saveResourcesObservable(final List<Resource> buildings) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                saveResources(buildings);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Background wrapper for saveTechnologies, always emitting true once the call returns.
     */
    public Observable<Boolean> saveTechnologiesObservable(final List<Technology> buildings) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                saveTechnologies(buildings);
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Reports a beacon on behalf of the current colony, sending the account auth with the message.
     * The result is true for status 200 and false for any other status. Only a null reply or an
     * exception becomes an error.
     */
    public Observable<Boolean> reportBeacon(final Beacon beacon) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    BeaconReportMessage message = new BeaconReportMessage();
                    message.colonyId = accountService.getAccountId();
                    message.beacon = beacon;
                    ResponseMessage response = connector.reportBeacon(accountService.getAccountAuth(), message);
                    if (response != null) {
                        if (response.status == 200) {
                            subscriber.onNext(Boolean.TRUE);
                        } else {
                            subscriber.onNext(Boolean.FALSE);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    // Any exception, including a missing accountService, is replaced by the shared
                    // exception, and the original cause is dropped.
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Sends a text beacon to an integer target for the current account. The outcome follows the
     * same rule as reportBeacon: 200 gives true, other statuses give false, and null or an
     * exception gives onError.
     */
    public Observable<Boolean> sendBeacon(final String message, final int target) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    ResponseMessage response = connector.sendBeacon(accountService.getAccountId(), message, target);
                    if (response != null) {
                        if (response.status == 200) {
                            subscriber.onNext(Boolean.TRUE);
                        } else {
                            subscriber.onNext(Boolean.FALSE);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Sends a message over an existing channel: the sender is the current account, and the
     * recipient is the channel's target. A channel from getChannel's 404 branch carries a freshly
     * generated id, so this call is how such a channel first reaches the server.
     */
    public Observable<Boolean> sendBeacon(final String message, final Channel channel) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    ChannelMessage m = new ChannelMessage();
                    m.source = accountService.getAccountId();
                    m.target = channel.target;
                    m.body = message;

                    // The channel id goes as a separate argument; the message holds only source,
                    // target and body.
                    ResponseMessage response = connector.sendBeacon(channel.id, m);
                    if (response != null) {
                        if (response.status == 200) {
                            subscriber.onNext(Boolean.TRUE);
                        } else {
                            subscriber.onNext(Boolean.FALSE);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Lists the beacons of a sector since the given time. A null response or a non-200 status
     * completes with no items rather than failing, so an empty result and a server refusal look
     * the same to subscribers.
     */
    public Observable<Beacon> getBeacons(final int sectorId, final long time) {
        return Observable.create(new Observable.OnSubscribe<Beacon>() {
            @Override
            public void call(Subscriber<? super Beacon> subscriber) {
                try {
                    SectorBeaconsResponseMessage message = connector.getBeacons(sectorId, time);
                    if (message != null) {
                        if (message.status == 200) {
                            // If message.list is null, the for-each throws, and the catch reports
                            // it as the shared exception.
                            for (Beacon beacon : message.list) {
                                subscriber.onNext(beacon);
                            }
                        }
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Same as the sector overload, but keyed by channel id, with the same rule that a failed
     * response gives an empty stream.
     */
    public Observable<Beacon> getBeacons(final UUID channel, final long time) {
        return Observable.create(new Observable.OnSubscribe<Beacon>() {
            @Override
            public void call(Subscriber<? super Beacon> subscriber) {
                try {
                    SectorBeaconsResponseMessage message = connector.getBeacons(channel, time);
                    if (message != null) {
                        if (message.status == 200) {
                            for (Beacon beacon : message.list) {
                                subscriber.onNext(beacon);
                            }
                        }
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Streams the channels of the current account. Unlike getBeacons, a null response or a non-200
     * status is an error here, not an empty stream.
     */
    public Observable<Channel> getChannels() {
        return Observable.create(new Observable.OnSubscribe<Channel>() {
            @Override
            public void call(Subscriber<? super Channel> subscriber) {
                try {
                    ChannelListResponseMessage message = connector.getChannels(accountService.getAccountId());
                    if (message != null && message.status == 200) {
                        for (Channel channel : message.list) {
                            // Each channel gets the server time of the response and the device
                            // time when it was emitted, so consumers can relate server timestamps
                            // to the local clock. clientTime is sampled per item, so items in one
                            // batch may differ by a few milliseconds.
                            channel.serverTime = message.serverTime;
                            channel.clientTime = System.currentTimeMillis();
                            subscriber.onNext(channel);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }


    /**
     * Finds the channel between the current account and target. Status 200 emits the server's
     * channel. Status 404 emits a new local Channel with a random id and the given target, which
     * the server does not yet know. Any other status completes with no item.
     */
    public Observable<Channel> getChannel(final UUID target) {
        return Observable.create(new Observable.OnSubscribe<Channel>() {
            @Override
            public void call(Subscriber<? super Channel> subscriber) {
                try {
                    ChannelResponseMessage message = connector.getChannel(accountService.getAccountId(), target);
                    if (message != null) {
                        if (message.status == 200) {
                            subscriber.onNext(message.payload);
                        } else if (message.status == 404) {
                            // The generated channel has only id and target set, so serverTime,
                            // clientTime and any other fields keep their defaults.
                            Channel channel = new Channel();
                            channel.id = UUID.randomUUID();
                            channel.target = target;
                            subscriber.onNext(channel);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }


    /**
     * Streams the colony events since time, stamping each event with the server and client times
     * as getChannels does. Failed or null responses complete empty rather than erroring.
     */
    public Observable<Event> getColonyEvents(final long time) {
        return Observable.create(new Observable.OnSubscribe<Event>() {
            @Override
            public void call(Subscriber<? super Event> subscriber) {
                try {
                    ColonyEventsResponseMessage message = connector.getColonyEvents(
                            accountService.getAccountId(), time);
                    if (message != null && message.status == 200) {
                        for (Event event : message.events) {
                            event.serverTime = message.serverTime;
                            event.clientTime = System.currentTimeMillis();
                            subscriber.onNext(event);
                        }
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Fetches one announcement's text. Anything but a 200 response with a reply present is an
     * error.
     */
    public Observable<String> getAnnouncement(final UUID announcement) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    AnnouncementResponseMessage message = connector.getAnnouncement(announcement);
                    if (message != null && message.status == 200) {
                        subscriber.onNext(message.payload);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Fetches one battle report and emits its payload once. The backpressure buffer matters little
     * here, since at most one item is emitted.
     */
    public Observable<BattleReport> getBattleReport(final UUID battleReport) {
        return Observable.create(new Observable.OnSubscribe<BattleReport>() {
            @Override
            public void call(Subscriber<? super BattleReport> subscriber) {
                try {
                    BattleReportResponseMessage message = connector.getBattleReport(battleReport);
                    if (message != null && message.status == 200) {
                        subscriber.onNext(message.payload);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Streams the entries of a battle report detail response. It errors on a null or non-200
     * response, and an empty list completes with no items.
     */
    public Observable<BattleReportEntry> getBattleReportDetails(final UUID entryId) {
        return Observable.create(new Observable.OnSubscribe<BattleReportEntry>() {
            @Override
            public void call(Subscriber<? super BattleReportEntry> subscriber) {
                try {
                    BattleReportDetailsResponseMessage message = connector.getBattleReportDetails(entryId);
                    if (message != null && message.status == 200) {
                        for (BattleReportEntry entry : message.list) {
                            subscriber.onNext(entry);
                        }
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .onBackpressureBuffer()
                .subscribeOn(Gos.io);
    }

    /**
     * Fetches one exploration report, with the same 200-or-error rule as getBattleReport.
     */
    public Observable<ExplorationReport> getExplorationReport(final UUID explorationReport) {
        return Observable.create(new Observable.OnSubscribe<ExplorationReport>() {
            @Override
            public void call(Subscriber<? super ExplorationReport> subscriber) {
                try {
                    ExplorationReportResponseMessage message = connector.getExplorationReport(explorationReport);
                    if (message != null && message.status == 200) {
                        subscriber.onNext(message.payload);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }


    /**
     * Asks the server to turn the shield on with the account id and auth. It emits the returned
     * building, meaning the payload of a 200 response, and errors otherwise.
     */
    public Observable<Building> shieldOn() {
        return Observable.create(new Observable.OnSubscribe<Building>() {
            @Override
            public void call(Subscriber<? super Building> subscriber) {
                try {
                    UUID id = accountService.getAccountId();
                    String auth = accountService.getAccountAuth();
                    BuildingResponseMessage message = connector.shieldOn(id, auth);
                    if (message != null && message.status == 200) {
                        subscriber.onNext(message.payload);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }

    /**
     * Mirror of shieldOn that switches the shield off, with the same status handling.
     */
    public Observable<Building> shieldOff() {
        return Observable.create(new Observable.OnSubscribe<Building>() {
            @Override
            public void call(Subscriber<? super Building> subscriber) {
                try {
                    UUID id = accountService.getAccountId();
                    String auth = accountService.getAccountAuth();
                    BuildingResponseMessage message = connector.shieldOff(id, auth);
                    if (message != null && message.status == 200) {
                        subscriber.onNext(message.payload);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(illegal_state_exception);
                    }
                } catch (Exception e) {
                    subscriber.onError(illegal_state_exception);
                }
            }
        })
                .subscribeOn(Gos.io);
    }


    /**
     * Synchronous write on the caller's thread. Failures are printed and swallowed, so callers
     * cannot detect them; use it off the main thread or through saveColonyObservable.
     */
    public void saveColony(Colony colony) {
        try {
            colonyDao.saveColony(colony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given buildings through the DAO. Exceptions, including a null list if the DAO
     * rejects it, are only printed.
     */
    public void saveBuildings(List<Building> buildings) {
        try {
            colonyDao.saveBuildings(buildings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the technologies synchronously and swallows any DAO failure.
     */
    public void saveTechnologies(List<Technology> technologies) {
        try {
            colonyDao.saveTechnologies(technologies);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Single-building write, synchronous, with failures only printed.
     */
    public void saveBuilding(Building building) {
        try {
            colonyDao.saveBuilding(building);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Single-technology write with the same print-and-continue handling.
     */
    public void saveTechnology(Technology technology) {
        try {
            colonyDao.saveTechnology(technology);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the resources list that getResources later streams back. Failures are printed, not
     * thrown.
     */
    public void saveResources(List<Resource> resources) {
        try {
            colonyDao.saveResources(resources);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a building template locally, which getBuildingTemplate can then read. Errors are
     * printed only.
     */
    public void saveBuildingTemplate(BuildingTemplate template) {
        try {
            colonyDao.saveBuildingTemplate(template);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a technology template for getTechnologyTemplate, with failures swallowed.
     */
    public void saveTechnologyTemplate(TechnologyTemplate template) {
        try {
            colonyDao.saveTechnologyTemplate(template);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored colony through the DAO. Exceptions are printed and do not reach the
     * caller.
     */
    public void removeColony() {
        try {
            colonyDao.removeColony();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Blocking call used by syncColony. It reads accountService directly, so a
     * NullPointerException here means setAccountService was never called.
     */
    ColonyResponseMessage syncColonyRaw() {
        return connector.getColony(accountService.getAccountId());
    }

    /**
     * Blocking full sync used inside sync's Observable. It returns whatever the connector gives,
     * null included.
     */
    SyncResponseMessage syncRaw() {
        return connector.sync(accountService.getAccountId());
    }

    /**
     * Must run before subscribing to any Observable that reads the account id or auth. Those
     * Observables read the field at subscription time, so replacing it affects later subscriptions
     * only.
     */
    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Builds a new ColonyService on every call, with its own DAO and caches. Despite the name it
     * returns no shared instance, so callers must keep the one they want to reuse.
     */
    public static ColonyService getInstance(WeakReference<Context> ctx) {
        return new ColonyService(ctx);
    }


    /**
     * Carries a technology template on the core bus; it only passes the payload to the base
     * constructor.
     */
    public static class TechnologyTemplateUpdate extends com.lantazo.gos.core.bus.Event<TechnologyTemplate> {

        public TechnologyTemplateUpdate(TechnologyTemplate payload) {
            super(payload);
        }
    }

    /**
     * Bus event carrying a technology, built with the payload only.
     */
    public static class TechnologyUpdated extends com.lantazo.gos.core.bus.Event<Technology> {

        public TechnologyUpdated(Technology payload) {
            super(payload);
        }
    }

    /**
     * Technology bus event that can also be created with an error flag through the second
     * constructor.
     */
    public static class TechnologyUpdate extends com.lantazo.gos.core.bus.Event<Technology> {

        public TechnologyUpdate(Technology payload) {
            super(payload);
        }

        /**
         * Passes isError to the base Event so listeners can tell a failed update from a normal
         * one.
         */
        public TechnologyUpdate(Technology payload, boolean isError) {
            super(payload, isError);
        }
    }

    /**
     * Bus event holding a building, with no error variant.
     */
    public static class BuildingUpdated extends com.lantazo.gos.core.bus.Event<Building> {

        public BuildingUpdated(Building payload) {
            super(payload);
        }
    }

    /**
     * Bus event holding a building template.
     */
    public static class BuildingTemplateUpdate extends com.lantazo.gos.core.bus.Event<BuildingTemplate> {

        public BuildingTemplateUpdate(BuildingTemplate payload) {
            super(payload);
        }
    }

    /**
     * Building bus event with an optional error flag, like TechnologyUpdate.
     */
    public static class BuildingUpdate extends com.lantazo.gos.core.bus.Event<Building> {

        public BuildingUpdate(Building payload) {
            super(payload);
        }

        /**
         * Same as the single-argument form, plus the isError flag passed to the base Event.
         */
        public BuildingUpdate(Building payload, boolean isError) {
            super(payload, isError);
        }
    }

    /**
     * Bus event carrying a building, of the same type that shieldOn and shieldOff emit.
     */
    public static class ShieldStateChanged extends com.lantazo.gos.core.bus.Event<Building> {

        public ShieldStateChanged(Building payload) {
            super(payload);
        }
    }

    /**
     * Resource bus event with an optional error flag.
     */
    public static class ResourceUpdate extends com.lantazo.gos.core.bus.Event<Resource> {

        public ResourceUpdate(Resource payload) {
            super(payload);
        }

        /**
         * Passes isError to the base Event along with the resource payload.
         */
        public ResourceUpdate(Resource payload, boolean isError) {
            super(payload, isError);
        }
    }

    /**
     * Bus event wrapping a whole Colony; it has no error variant.
     */
    public static class ColonyUpdate extends com.lantazo.gos.core.bus.Event<Colony> {

        public ColonyUpdate(Colony payload) {
            super(payload);
        }
    }
}
