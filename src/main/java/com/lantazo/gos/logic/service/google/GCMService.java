/*
 * Turns incoming push messages into game notifications, and registers this device's push token
 * with the game server. onMessage reads a class name and a Base64 JSON payload from the bundle,
 * builds the typed CloudMessage with Gson, and dispatches it through the handlers map. That map is
 * filled once in the constructor with the handleMessage overloads. Token registration is one Rx
 * chain on Gos.io: look up the stored token, create one only when none exists or a new one is
 * forced, send it through accountService, then store what the server call emits. The two nested
 * platform services forward token refreshes and received messages to the shared instance from
 * Gos.sf().
 */
package com.lantazo.gos.logic.service.google;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.widget.RemoteViews;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.util.ReflectionUtils;
import com.lantazo.gos.game.cloud.ArenaResult;
import com.lantazo.gos.game.cloud.AttackWarning;
import com.lantazo.gos.game.cloud.BattleResult;
import com.lantazo.gos.game.cloud.BlueprintComplete;
import com.lantazo.gos.game.cloud.BlueprintDiscovered;
import com.lantazo.gos.game.cloud.CloudMessage;
import com.lantazo.gos.game.cloud.ExplorationFailure;
import com.lantazo.gos.game.cloud.ExplorationResult;
import com.lantazo.gos.game.cloud.FleetReturned;
import com.lantazo.gos.logic.service.Service;
import com.lantazo.gos.logic.service.account.AccountService;
import com.lantazo.gos.logic.service.metadata.Metadata;
import com.lantazo.gos.logic.service.metadata.MetadataDao;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class GCMService extends Service {
    /**
     * Metadata key for the stored token; registerClient looks it up and saveToken writes it, so
     * both must keep using this same key.
     */
    static final String gcm_token = "gcmToken";
    /**
     * Must match the name of the handleMessage overloads below, because the constructor finds them
     * by this string.
     */
    static final String handleMessage = "handleMessage";
    Gson gson = new Gson();
    AccountService accountService;
    /**
     * Keyed by the exact message class; onMessage looks up message.getClass(), so a subclass of a
     * registered type finds no handler.
     */
    Map<Class<? extends CloudMessage>, Method> handlers = new HashMap<>();
    /**
     * Field initializers run after super(ctx), so ctx() is already set when the dao is built.
     */
    MetadataDao dao = new MetadataDao(ctx());

    private GCMService(WeakReference<Context> ctx) {
        super(ctx);
        // handlers are resolved by reflection from the overloaded handleMessage methods
        handlers.put(ExplorationResult.class, ReflectionUtils.findMethod(getClass(), handleMessage, ExplorationResult.class));
        handlers.put(ExplorationFailure.class, ReflectionUtils.findMethod(getClass(), handleMessage, ExplorationFailure.class));
        handlers.put(BlueprintComplete.class, ReflectionUtils.findMethod(getClass(), handleMessage, BlueprintComplete.class));
        handlers.put(BlueprintDiscovered.class, ReflectionUtils.findMethod(getClass(), handleMessage, BlueprintDiscovered.class));
        handlers.put(AttackWarning.class, ReflectionUtils.findMethod(getClass(), handleMessage, AttackWarning.class));
        handlers.put(BattleResult.class, ReflectionUtils.findMethod(getClass(), handleMessage, BattleResult.class));
        handlers.put(ArenaResult.class, ReflectionUtils.findMethod(getClass(), handleMessage, ArenaResult.class));
        // A new CloudMessage type needs both a handleMessage overload and an entry here; otherwise
        // onMessage only logs that it has no handler.
        handlers.put(FleetReturned.class, ReflectionUtils.findMethod(getClass(), handleMessage, FleetReturned.class));
    }

    /**
     * Expects the bundle keys "class" (a fully qualified class name) and "payload" (Base64-encoded
     * JSON); from is not used. Any failure is printed and absorbed by the catch, and nothing is
     * rethrown: an unknown class, a class outside CloudMessage, bad Base64 or bad JSON.
     */
    public void onMessage(String from, Bundle data) {
        try {
            // initialize=false loads the class without running its static initializers, and
            // asSubclass rejects non-CloudMessage classes before Gson builds anything.
            Class<? extends CloudMessage> claz = Class.forName(data.getString("class"), false, getClass().getClassLoader())
                    .asSubclass(CloudMessage.class);
            byte[] decode = Base64.decode(data.getString("payload"), Base64.DEFAULT);
            // If Gson yields null, as for an empty payload, message.getClass() throws below and
            // the catch handles it.
            CloudMessage message = (CloudMessage) gson.fromJson(new String(decode), claz);
            if (handlers.containsKey(message.getClass())) {
                System.out.println("-- GCM: invoking handler for message " + message.getClass());
                // Runs the handler reflectively with this service as the receiver and the decoded
                // message as its only argument.
                ReflectionUtils.invokeMethod(handlers.get(message.getClass()), this, message);
            } else {
                System.out.println("-- GCM: No handler for message " + message.getClass());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleMessage(ExplorationResult msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_exploration_complete);
        // Exploration gains always get a leading "+", so metal 50 shows as "+50".
        view.setTextViewText(R.id.exploration_complete_metal_value, "+" + msg.metal);
        view.setTextViewText(R.id.exploration_complete_oil_value, "+" + msg.oil);
        view.setTextViewText(R.id.exploration_complete_water_value, "+" + msg.water);
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_scavenger_back));
    }

    public void handleMessage(ExplorationFailure msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_exploration_failed);
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_scavenger_lost));
    }

    public void handleMessage(BlueprintComplete msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_blueprint_complete);
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_blueprint_complete));
    }

    public void handleMessage(BlueprintDiscovered msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_blueprint_discovered);
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_blueprint_discovered));
    }

    public void handleMessage(AttackWarning msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_attack_warning);
        // Shows the absolute time of the attack: timeTillAttack is added to the current time in
        // milliseconds, so 600000 displays a time ten minutes from now.
        view.setTextViewText(R.id.attack_warning_time, UI.formatTime(System.currentTimeMillis() + msg.timeTillAttack));
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_attack_incoming));
    }

    public void handleMessage(BattleResult msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_battle_result);
        view.setTextViewText(R.id.battle_result_dmgdealt_value, "" + msg.damageDealt);
        view.setTextViewText(R.id.battle_result_dmgtaken_value, "" + msg.damageTaken);
        // Only non-negative values get "+"; a negative number already carries its "-", so 0 shows
        // "+0" and -20 shows "-20".
        view.setTextViewText(R.id.battle_result_metal_value, (msg.metal >= 0 ? "+" : "") + msg.metal);
        view.setTextViewText(R.id.battle_result_oil_value, (msg.oil >= 0 ? "+" : "") + msg.oil);
        view.setTextViewText(R.id.battle_result_water_value, (msg.water >= 0 ? "+" : "") + msg.water);
        // Negative resource changes are drawn in red; other values keep the layout's own colour.
        if (msg.metal < 0)
            view.setTextColor(R.id.battle_result_metal_value, ctx().getResources().getColor(R.color.red));
        if (msg.oil < 0)
            view.setTextColor(R.id.battle_result_oil_value, ctx().getResources().getColor(R.color.red));
        if (msg.water < 0)
            view.setTextColor(R.id.battle_result_water_value, ctx().getResources().getColor(R.color.red));
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_attack_complete));
    }

    public void handleMessage(ArenaResult msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_arena_result);
        // Reuses the battle_result_* view IDs, so the arena layout must define views with those
        // same IDs.
        view.setTextViewText(R.id.battle_result_dmgdealt_value, "" + msg.damageDealt);
        view.setTextViewText(R.id.battle_result_dmgtaken_value, "" + msg.damageTaken);
        view.setTextViewText(R.id.battle_result_metal_value, (msg.metal >= 0 ? "+" : "") + msg.metal);
        view.setTextViewText(R.id.battle_result_oil_value, (msg.oil >= 0 ? "+" : "") + msg.oil);
        view.setTextViewText(R.id.battle_result_water_value, (msg.water >= 0 ? "+" : "") + msg.water);
        if (msg.metal < 0)
            view.setTextColor(R.id.battle_result_metal_value, ctx().getResources().getColor(R.color.red));
        if (msg.oil < 0)
            view.setTextColor(R.id.battle_result_oil_value, ctx().getResources().getColor(R.color.red));
        if (msg.water < 0)
            view.setTextColor(R.id.battle_result_water_value, ctx().getResources().getColor(R.color.red));
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_fight_complete));
    }

    public void handleMessage(FleetReturned msg) {
        RemoteViews view = new RemoteViews(ctx().getPackageName(), R.layout.notification_fleet_returned);
        Gos.sf().notificationService().post(view, UI.getString(ctx(), R.string.notification_mechs_back));
    }

    /**
     * Keeps an already stored token; only creates and sends one when none is saved.
     */
    public void registerClient() {
        registerClient(false);
    }

    public void registerClient(boolean generateNew) {
        // Each step runs only if the previous one emits, so an existing token ends the chain at
        // once. A failed server update means nothing is saved and a later call tries again.
        // saveToken stores the string emitted by updateGCMToken, not necessarily the token that
        // was generated.
        dao.lookupMetadata(gcm_token)
                .flatMap(generateGCMToken(generateNew))
                .flatMap(sendTokenToServer())
                .flatMap(saveToken())
                .subscribeOn(Gos.io)
                .observeOn(Gos.io)
                .subscribe(new SimpleSubscriber<String>() {
                });
    }

    Func1<Metadata, Observable<String>> generateGCMToken(final boolean generateNew) {
        return new Func1<Metadata, Observable<String>>() {

            @Override
            public Observable<String> call(Metadata metadata) {
                // A null result from the lookup is taken to mean no token is stored yet;
                // generateNew forces a new token even when one exists.
                if (metadata == null || generateNew) {
                    System.out.println("-- GCM: generating new token");
                    return getGCMToken();
                } else {
                    // Empty completes the chain without sending or saving anything.
                    return Observable.empty();
                }
            }
        };
    }

    Func1<String, Observable<String>> sendTokenToServer() {
        return new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String token) {
                // accountService is only set by setAccountService, so that call must come before
                // registerClient.
                return accountService.updateGCMToken(token);
            }
        };
    }

    Func1<String, Observable<String>> saveToken() {
        return new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String token) {
                try {
                    System.out.println("-- GCM: token saved");
                    // A failed save is only printed; the chain still completes, and the next
                    // registerClient() sees no token and registers again.
                    dao.save(gcm_token, token);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Observable.empty();
            }
        };
    }

    /**
     * InstanceID.getToken blocks while it fetches the token; on any failure this returns empty, so
     * nothing is sent or saved.
     */
    Observable<String> getGCMToken() {
        InstanceID instances = InstanceID.getInstance(ctx());
        try {
            // Uses the sender ID from string resources with the "GCM" scope and no extra options.
            return Observable.just(instances.getToken(ctx().getString(R.string.gcm_defaultSenderId), "GCM", null));
        } catch (Exception e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dao was opened at construction, so it is released here after the parent's cleanup.
        if (dao != null) {
            dao.onDestroy();
        }
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    /**
     * Each call builds a new instance and resolves the handlers again; the listener services reach
     * the shared one through Gos.sf().gcmService().
     */
    public static GCMService getInstance(WeakReference<Context> ctx) {
        return new GCMService(ctx);
    }

    /**
     * On a token refresh, registerClient(true) skips the stored-token check, so a new token is
     * always fetched and sent.
     */
    public static final class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

        @Override
        public void onTokenRefresh() {
            System.out.println("-- GCM: token refresh requested");
            Gos.sf().gcmService().registerClient(true);
        }
    }

    /**
     * Hands each downstream message to the shared service's onMessage, which decodes and
     * dispatches it.
     */
    public static final class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

        @Override
        public void onMessageReceived(String from, Bundle data) {
            System.out.println("-- GCM: extracting downstream message");
            Gos.sf().gcmService().onMessage(from, data);
        }
    }
}
