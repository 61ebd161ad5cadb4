/*
 * Creates and caches one instance per Service subclass, keyed by class, and wires dependencies
 * between them on each lookup. Every accessor goes through getServiceInstance, which finds the
 * subclass's public static getInstance method by reflection and calls it with the shared context
 * reference. The store and games services also receive a weak activity reference. Accessors that
 * need other services fetch those first and hand them to the cached instance on every call, so the
 * account service exists before any dependent one. onDestroy tears down each cached service and
 * empties the cache.
 */
package com.lantazo.gos.logic.service;

import android.content.Context;
import android.os.Vibrator;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;
import com.lantazo.gos.logic.service.account.AccountService;
import com.lantazo.gos.logic.service.asset.AssetService;
import com.lantazo.gos.logic.service.game.ColonyService;
import com.lantazo.gos.logic.service.game.MechService;
import com.lantazo.gos.logic.service.google.GCMService;
import com.lantazo.gos.logic.service.google.PlayGamesService;
import com.lantazo.gos.logic.service.google.PlayStoreService;
import com.lantazo.gos.logic.service.metadata.MetadataService;
import com.lantazo.gos.logic.service.notification.NotificationService;
import com.lantazo.gos.logic.service.sector.SectorService;
import com.lantazo.gos.logic.service.sound.SoundService;
import com.lantazo.gos.logic.service.sync.SyncService;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ServiceFactory implements Serializable {

  //////////////////////////////////////////
  // constants

  static final String getInstance = "getInstance";

  //////////////////////////////////////////
  // members

  private Map<Class<? extends Service>, Service> services = Collections.synchronizedMap(new HashMap<Class<? extends Service>, Service>());
  /**
   * Weak so the factory does not keep the context alive; it is passed unchanged to every service
   * the factory builds.
   */
  public final WeakReference<Context> ctx;

  //////////////////////////////////////////
  // creation

  public ServiceFactory(WeakReference<Context> ctx) {
    this.ctx = ctx;
  }

  //////////////////////////////////////////
  // getters/setters - service acquisition

  public PlayStoreService storeService(BaseActivity activity) {
    // The activity is used only when the instance is first created; once it is cached, later calls
    // return it without passing the new activity.
    return getServiceInstance(PlayStoreService.class, activity);
  }

  public PlayGamesService playService(BaseActivity activity) {
    return getServiceInstance(PlayGamesService.class, activity);
  }

  public MetadataService metadataService() {
    return getServiceInstance(MetadataService.class);
  }

  public GCMService gcmService() {
    AccountService accountService = accountService();
    GCMService gcmService = getServiceInstance(GCMService.class);
    gcmService.setAccountService(accountService);
    return gcmService;
  }

  public AccountService accountService() {
    return getServiceInstance(AccountService.class);
  }

  public SectorService sectorService() {
    AccountService accountService = accountService();
    SectorService sectorService = getServiceInstance(SectorService.class);
    sectorService.setAccountService(accountService);
    return sectorService;
  }

  public ColonyService colonyService() {
    AccountService accountService = accountService();
    ColonyService colonyService = getServiceInstance(ColonyService.class);
    colonyService.setAccountService(accountService);
    return colonyService;
  }

  public MechService mechService() {
    AccountService accountService = accountService();
    MechService mechService = getServiceInstance(MechService.class);
    mechService.setAccountService(accountService);
    return mechService;
  }

  public SyncService syncService() {
    // Fetching the colony and mech services first also creates and wires the account service they
    // need, before the sync service receives them.
    ColonyService colonyService = colonyService();
    MechService mechService = mechService();
    SyncService syncService = getServiceInstance(SyncService.class);
    syncService.setColonyService(colonyService);
    syncService.setMechService(mechService);
    return syncService;
  }

  public AssetService assetService() {
    return getServiceInstance(AssetService.class);
  }

  public NotificationService notificationService() {
    return getServiceInstance(NotificationService.class);
  }

  public SoundService soundService() {
    return getServiceInstance(SoundService.class);
  }

  public Vibrator deviceVibrator() {
    return (Vibrator) ctx.get().getSystemService(Context.VIBRATOR_SERVICE);
  }

  //////////////////////////////////////////
  // lifecycle

  public void onDestroy() {
    // Each cached service gets onDestroy before the map is cleared, so the next accessor call
    // builds a fresh instance.
    for (Service service : this.services.values()) {
      service.onDestroy();
    }
    this.services.clear();
  }

  //////////////////////////////////////////
  // utility methods - service acquisition

  protected <T extends Service> T getServiceInstance(Class<T> type) {
    // Double-checked: the synchronizedMap makes single reads safe, and the class-wide lock plus
    // the second check keep two threads from both invoking getInstance for the same type.
    if (!this.services.containsKey(type)) {
      synchronized (ServiceFactory.class) {
        if (this.services.containsKey(type)) {
          return (T) this.services.get(type);
        }
        try {
          // Calls the static getInstance(WeakReference) named by the getInstance constant, with a
          // null receiver. If the method is missing or throws, the trace is printed, nothing is
          // cached and the method returns null.
          T service = (T) (type.getMethod(ServiceFactory.getInstance, WeakReference.class)
              .invoke(null, ServiceFactory.this.ctx));
          this.services.put(type, service);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return (T) this.services.get(type);
  }

  protected <T extends Service> T getServiceInstance(Class<T> type, BaseActivity activity) {
    if (!this.services.containsKey(type)) {
      synchronized (ServiceFactory.class) {
        if (this.services.containsKey(type)) {
          return (T) this.services.get(type);
        }
        try {
          // Same as the one-argument version, but looks up getInstance(WeakReference,
          // WeakReference) and wraps the activity in a weak reference first.
          T service = (T) (type.getMethod(ServiceFactory.getInstance, WeakReference.class, WeakReference.class)
              .invoke(null, ServiceFactory.this.ctx, Ref.weak(activity)));
          this.services.put(type, service);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return (T) this.services.get(type);
  }

}
