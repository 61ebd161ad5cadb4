/*
 * Runs the beacon chat panel of the status screen, where a timer polls every 5 seconds for beacons
 * of either the current sector or a chosen channel and appends them to one list view. Taps on
 * three areas send a beacon, open the language picker, or swap the list over to a channel picker.
 * ChangeLanguage and ChangeChannel events stop polling, reset the timestamp cursor, clear the list
 * and start polling again. The sector, channel and timestamp atomics are shared by the poller, the
 * send path and the keyboard context. init must run before startSync, because startSync subscribes
 * to the observable that initSync builds.
 */
package com.lantazo.gos.activity.status.beacons;

import android.view.MotionEvent;
import android.widget.AdapterView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.status.beacons.dialog.BeaconDialog;
import com.lantazo.gos.activity.status.beacons.dialog.LanguageDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.bus.Event;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Input;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.SelectableView;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.gesture.TapAware;
import com.lantazo.gos.core.ui.keyboard.InputClickListener;
import com.lantazo.gos.core.ui.view.CustomListView;
import com.lantazo.gos.game.domain.Beacon;
import com.lantazo.gos.game.domain.Channel;
import com.lantazo.gos.logic.service.metadata.Metadata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.internal.operators.OnSubscribeTimerPeriodically;

/**
 * Receives taps through TapAware, and through Pausable joins or leaves the activity's event bus as
 * the screen resumes or pauses.
 */
public class SectorBeacons implements TapAware, Pausable {

    /**
     * Held weakly, and every UI call reaches it through ctx().
     */
    WeakReference<Main> ctx;
    /**
     * -1 until a ChangeLanguage event, or the language saved by one, sets the sector.
     */
    AtomicInteger sector = new AtomicInteger(-1);
    /**
     * Null means sector mode; a non-null channel sends polling and sending to that channel
     * instead.
     */
    AtomicReference<Channel> channel = new AtomicReference<>();
    /**
     * Timestamp of the last beacon received, passed to getBeacons on each fetch; it is reset to 0
     * whenever the sector or channel changes.
     */
    AtomicLong timestamp = new AtomicLong(0);

    /**
     * Hit-test wrappers for the three tap targets checked in onTap.
     */
    SelectableView send, flag, chat;
    Input input;
    InputClickListener listener;
    public CustomListView beaconList;

    BeaconListViewAdapter beaconListAdapter;
    AdapterView.OnItemClickListener beaconClickListener = new BeaconListViewAdapter.BeaconListOnItemClickListener();

    ChannelListViewAdapter channelListAdapter;
    AdapterView.OnItemClickListener channelClickListener = new ChannelListViewAdapter.ChannelListOnItemClickListener();

    BeaconDialog beaconDialog;

    /**
     * Built by initSync but inert until startSync subscribes to it.
     */
    Observable<Beacon> beaconSync;

    /**
     * Null or unsubscribed means startSync may subscribe again.
     */
    Subscription beaconSyncSub;

    /**
     * Language dialog, created on the first flag tap and reused after that.
     */
    AbstractDialog dialog;

    /**
     * The channel adapter is built here but only attached to the list by handleChannelSelect.
     */
    public SectorBeacons(WeakReference<Main> ctx) {
        this.ctx = ctx;

        beaconList = (CustomListView) UI.find(ctx(), R.id.status_beacons);
        beaconListAdapter = new BeaconListViewAdapter(ctx, R.layout.main_status_beacons_row, new ArrayList<Beacon>());
        channelListAdapter = new ChannelListViewAdapter(ctx, R.layout.main_status_channels_row, new ArrayList<Channel>());

        beaconList.setAdapter(beaconListAdapter);
        beaconList.setOnItemClickListener(beaconClickListener);
    }

    /**
     * initSync must build beaconSync before initLanguage, because a saved language calls the
     * ChangeLanguage handler, which calls startSync.
     */
    public void init() {
        initUI();
        initSync();
        initLanguage();
    }

    /**
     * The language saved under "beacons:sector" comes back: its flag, and its list from the start.
     */
    void initLanguage() {
        // Polling is not started here; with no saved value nothing runs until a language or
        // channel is picked.
        Gos.sf().metadataService()
                .lookupMetadata("beacons:sector")
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Metadata>() {
                    @Override
                    public void onNext(Metadata metadata) {
                        if (metadata != null) {
                            // Calls the event handler directly, so restoring a saved language
                            // takes the same path as picking one.
                            onEventMainThread(new ChangeLanguage(Integer.valueOf(metadata.getValue())));
                        }
                    }
                });
    }

    void initUI() {
        UI.typeface(ctx(), "neo", R.id.status_beacons_input, R.id.status_beacons_send);

        input = (Input) UI.find(ctx(), R.id.status_beacons_input);
        // The keyboard context gets the same atomic objects, so later sector or channel changes
        // reach it without rebuilding.
        listener = new InputClickListener(ctx().keyboard(), input, new BeaconsKeyboardContext(sector, channel));

        UI.onclick(ctx(), R.id.status_beacons_input, listener);
        UI.onfocus(ctx(), R.id.status_beacons_input, listener);

        send = new SelectableView(UI.find(ctx(), R.id.status_beacons_send));
        flag = new SelectableView(UI.find(ctx(), R.id.status_beacons_sector));
        chat = new SelectableView(UI.find(ctx(), R.id.status_beacons_chat));
    }

    void initSync() {
        // Fires at once, then every 5 seconds on Gos.ticker, and each tick runs one fetch; retry()
        // resubscribes after an error, restarting the timer so polling outlives failures.
        beaconSync = Observable.create(new OnSubscribeTimerPeriodically(0L, 5L, TimeUnit.SECONDS, Gos.ticker))
                .flatMap(new Func1<Long, Observable<Beacon>>() {
                    @Override
                    public Observable<Beacon> call(Long aLong) {
                        return getSectorBeacons();
                    }
                }).retry();
    }

    public void startSync() {
        // Keeps a second poll from running when startSync is called while one is live.
        if (beaconSyncSub == null || beaconSyncSub.isUnsubscribed()) {
            beaconSyncSub = beaconSync
                    .observeOn(Gos.main)
                    .subscribe(new SimpleSubscriber<Beacon>() {
                        @Override
                        public void onNext(Beacon beacon) {
                            beaconListAdapter.add(beacon);
                            // Moving the cursor here makes the next tick's request use this
                            // beacon's time.
                            timestamp.set(beacon.timestamp);
                            beaconListAdapter.notifyDataSetChanged();
                            // Scrolls to the newest row, which is the last one.
                            beaconList.setSelection(beaconListAdapter.getCount() - 1);

                            // Saves the last seen time under "channel:<id>" in channel mode, and
                            // does nothing in sector mode.
                            timestampChannel(channel.get(), beacon.timestamp);
                        }
                    });
        }
    }

    public void stopSync() {
        // The field stays set but unsubscribed, which startSync treats as restartable.
        if (beaconSyncSub != null) {
            beaconSyncSub.unsubscribe();
        }
    }

    @Override
    public boolean onTap(MotionEvent motionEvent) {
        send.measure(false);
        flag.measure(false);
        chat.measure(false);

        // Checked in the order send, flag, chat, and the first match takes the tap; false lets
        // other handlers have it.
        if (send.isSelected(motionEvent)) {
            handleSend();
            return true;
        }

        else if (flag.isSelected(motionEvent)) {
            // Shown only when not already showing, so repeated taps don't stack dialogs.
            synchronized (this) {
                if (dialog == null) {
                    dialog = new LanguageDialog(ctx);
                }
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }

            return true;
        }

        else if (chat.isSelected(motionEvent)) {
            handleChannelSelect();
            return true;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    void handleSend() {
        // Every failure branch below hides this alert before its own; on success the sending
        // subscriber hides it on completion.
        UI.alert(ctx(), R.string.msg_connecting, false);

        if (input.hasText()) {
            String payload = input.getText().toString();

            // Handle beacon spamming

            UUID accountId = Gos.sf().accountService().getAccountId();

            // The adapter's own spam check runs first, then a rate check.
            if (beaconListAdapter.isSpamming(accountId)) {
                UI.error();
                UI.hideAlert();
                UI.alert(ctx(), R.string.msg_comms_buffer_full);
                return;
            }

            LinkedList<Beacon> beacons = beaconListAdapter.getColonyBeacons(accountId);

            // Needs more than three of this account's beacons. Rate is beacons per minute from the
            // first one until now, e.g. 4 beacons with the first 30000 ms ago gives 30000/4 = 7500
            // ms each, so 60000/7500 = 8 > 5 and the send is refused; at 60000 ms the rate is 4
            // and the send goes ahead.
            if (beacons.size() > 3) {
                Beacon head = beacons.getFirst();
                Beacon tail = beacons.getLast();

                if (head != null && tail != null && head != tail) {
                    long duration = System.currentTimeMillis() - head.timestamp;

                    // A zero or negative span skips the rate check.
                    if (duration > 0) {
                        float bpm = 60000f / (((float) duration) / beacons.size());

                        if (bpm > 5.0f) {
                            UI.error();
                            UI.hideAlert();
                            UI.alert(ctx(), R.string.msg_comms_hot);
                            return;
                        }
                    }
                }
            }

            // Send beacon to server...

            if (channel.get() != null) {
                // Channel mode wins over sector mode.
                sendChannelBeacon(payload, channel.get());
            }
            else {
                sendSectorBeacon(payload, sector.get());
            }
        }
        else {
            UI.error();
            UI.hideAlert();
            UI.alert(ctx(), R.string.msg_beacon_empty);
        }
    }

    /**
     * On true it fetches from the current cursor, so the sent beacon shows without waiting for the
     * next tick; false completes empty, which still runs onCompleted and clears the input.
     */
    void sendChannelBeacon(String payload, Channel channel) {
        Gos.sf().colonyService()
                .sendBeacon(payload, channel)
                .flatMap(new Func1<Boolean, Observable<Beacon>>() {
                    @Override
                    public Observable<Beacon> call(Boolean aBoolean) {
                        return (aBoolean ? getSectorBeacons() : Observable.<Beacon>empty());
                    }
                })
                .observeOn(Gos.main)
                .subscribe(newBeaconsSubscriber());
    }

    /**
     * Same flow as sendChannelBeacon, but the beacon goes to the sector number.
     */
    void sendSectorBeacon(String payload, int sector) {
        Gos.sf().colonyService()
                .sendBeacon(payload, sector)
                .flatMap(new Func1<Boolean, Observable<Beacon>>() {
                    @Override
                    public Observable<Beacon> call(Boolean aBoolean) {
                        return (aBoolean ? getSectorBeacons() : Observable.<Beacon>empty());
                    }
                })
                .observeOn(Gos.main)
                .subscribe(newBeaconsSubscriber());
    }

    /**
     * Resets the icon to the plain inbox and stops polling; it stays stopped until a ChangeChannel
     * or ChangeLanguage event restarts it.
     */
    void handleChannelSelect() {
        UI.image(ctx(), R.id.status_beacons_chat, R.drawable.inbox);

        stopSync();

        beaconListAdapter.clear();
        beaconListAdapter.notifyDataSetChanged();

        // The one list view is shared, so both adapter and click listener are swapped together.
        beaconList.setAdapter(channelListAdapter);
        beaconList.setOnItemClickListener(channelClickListener);

        channelListAdapter.clear();
        channelListAdapter.notifyDataSetChanged();

        Gos.sf().colonyService()
                .getChannels()
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Channel>() {
                    @Override
                    public void onNext(Channel channel) {
                        channelListAdapter.add(channel);

                        channelListAdapter.notifyDataSetChanged();
                        beaconList.setSelection(channelListAdapter.getCount() - 1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        UI.error();
                        UI.alert(ctx(), R.string.msg_cant_connect);
                    }
                });
    }

    Observable<Beacon> getSectorBeacons() {
        // Passing the AtomicInteger rather than its int means sector, channel and timestamp are
        // read when the inner function runs, giving each fetch the current values.
        return Observable.just(sector)
                .flatMap(new Func1<AtomicInteger, Observable<Beacon>>() {
                    @Override
                    public Observable<Beacon> call(AtomicInteger atomicInteger) {
                        if (channel.get() == null) {
                            // Sector mode asks by sector number, channel mode by channel id.
                            return Gos.sf().colonyService().getBeacons(atomicInteger.get(), timestamp.get());
                        }
                        else {
                            return Gos.sf().colonyService().getBeacons(channel.get().id, timestamp.get());
                        }
                    }
                });
    }

    /**
     * Unlike the poll subscriber, this one refreshes and scrolls the list once on completion
     * rather than per beacon.
     */
    SimpleSubscriber<Beacon> newBeaconsSubscriber() {
        return new SimpleSubscriber<Beacon>() {
            @Override
            public void onNext(Beacon beacon) {
                beaconListAdapter.add(beacon);
                timestamp.set(beacon.timestamp);

                timestampChannel(channel.get(), beacon.timestamp);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();

                beaconListAdapter.notifyDataSetChanged();
                UI.hideAlert();
                beaconList.setSelection(beaconListAdapter.getCount() - 1);
                // Input is cleared only on completion, so after an error the text stays for
                // another try.
                input.getText().clear();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                UI.hideAlert();
                UI.alert(ctx(), R.string.msg_cant_connect);
            }
        };
    }

    // Flag

    public void onEvent(DisplayBeacon event) {
        displayBeacon(event.getPayload());
    }

    public static class DisplayBeacon extends Event<Beacon> {
        public DisplayBeacon(Beacon payload) {
            super(payload);
        }
    }

    public void onEventMainThread(ChangeLanguage event) {
        // Maps the sector code to a flag: -2 de, -3 ru, -4 pl, -5 es, -6 pr, -7 fr, -8 pirate, and
        // any other value, -1 included, en. Each later test replaces the flag only when it
        // matches.
        int flag = event.getPayload() == -2 ?
                R.drawable.flag_de : R.drawable.flag_en;

        flag = event.getPayload() == -3 ?
                R.drawable.flag_ru : flag;

        flag = event.getPayload() == -4 ?
                R.drawable.flag_pl : flag;

        flag = event.getPayload() == -5 ?
                R.drawable.flag_es : flag;

        flag = event.getPayload() == -6 ?
                R.drawable.flag_pr : flag;

        flag = event.getPayload() == -7 ?
                R.drawable.flag_fr : flag;

        flag = event.getPayload() == -8 ?
                R.drawable.flag_pirate : flag;

        UI.image(ctx(), R.id.status_beacons_sector, flag);

        // Saved so initLanguage restores this sector on the next init.
        Gos.sf().metadataService().save("beacons:sector", String.valueOf(event.getPayload()));

        // Polling stops before the cursor and sector reset, and startSync then subscribes afresh,
        // so the first fetch runs at once with timestamp 0.
        stopSync();

        timestamp.set(0);
        sector.set(event.getPayload());
        // Clearing the channel goes back to sector mode.
        channel.set(null);

        beaconListAdapter.clear();
        beaconListAdapter.notifyDataSetChanged();
        // Puts the beacon adapter back in case the channel picker was showing.
        beaconList.setAdapter(beaconListAdapter);
        beaconList.setOnItemClickListener(beaconClickListener);

        startSync();
    }

    public static class ChangeLanguage extends Event<Integer> {
        public ChangeLanguage(Integer payload) {
            super(payload);
        }
    }

    // Chat

    public void onEventMainThread(ChangeChannel event) {
        stopSync();

        // Cursor reset to 0 so the chosen channel's list refills from the start.
        timestamp.set(0);

        beaconListAdapter.clear();
        beaconListAdapter.notifyDataSetChanged();
        beaconList.setAdapter(beaconListAdapter);
        beaconList.setOnItemClickListener(beaconClickListener);

        channel.set(event.getPayload());

        // Saves the channel's own timestamp under "channel:<id>" as soon as it is opened.
        timestampChannel(channel.get(), channel.get().timestamp);

        startSync();
    }

    public static class ChangeChannel extends Event<Channel> {
        public ChangeChannel(Channel payload) {
            super(payload);
        }
    }

    /**
     * Compares the stored "channels:timestamp" with the payload. For example, stored 1000 and
     * payload 1500 shows the unread icon and stores 1500, while a payload of 900 changes nothing.
     * With nothing stored it only saves, with no icon; a stored value that won't parse counts as
     * 0.
     */
    public void onEvent(ChannelsTimestamp event) {
        Gos.sf().metadataService()
                .lookupMetadata("channels:timestamp")
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Metadata>() {
                    @Override
                    public void onNext(Metadata metadata) {
                        if (metadata != null) {
                            long ts = 0;

                            try {
                                ts = Long.parseLong(metadata.getValue());
                            }
                            catch (Exception e) {
                                // NOP
                            }

                            if (ts < event.getPayload()) {
                                UI.image(ctx(), R.id.status_beacons_chat, R.drawable.inbox_new);

                                Gos.sf().metadataService().save("channels:timestamp", event.getPayload().toString());
                            }
                        }
                        else {
                            Gos.sf().metadataService().save("channels:timestamp", event.getPayload().toString());
                        }
                    }
                });
    }

    public static class ChannelsTimestamp extends Event<Long> {
        public ChannelsTimestamp(Long payload) {
            super(payload);
        }
    }

    /**
     * Double-checked lazy creation, so one dialog is reused for every beacon.
     */
    void displayBeacon(Beacon beacon) {
        if (beaconDialog == null) {
            synchronized (this) {
                if (beaconDialog == null) {
                    beaconDialog = new BeaconDialog(ctx);
                }
            }
        }

        beaconDialog.show(beacon);
    }

    void timestampChannel(Channel channel, long timestamp) {
        if (channel != null) {
            Gos.sf().metadataService()
                    .save("channel:" + channel.id, String.valueOf(timestamp));
        }
    }

    @Override
    public void onPause() {
        // onResume only rejoins the bus, so polling stays stopped until the next ChangeLanguage or
        // ChangeChannel event.
        ctx().unsubscribe(this);
        stopSync();
    }

    @Override
    public void onResume() {
        ctx().subscribe(this);
    }

    /**
     * Clears both fields only when a subscription exists.
     */
    public void onDestroy() {
        if (beaconSyncSub != null) {
            beaconSyncSub.unsubscribe();

            beaconSyncSub = null;
            beaconSync = null;
        }
    }

    /**
     * Returns null once the activity has been collected.
     */
    BaseActivity ctx() {
        return ctx.get();
    }
}
