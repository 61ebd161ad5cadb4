/*
 * Drives the status screen's event feed: it binds the event list to its adapter and polls the
 * colony service every 10 seconds, passing the timestamp of the last event seen. Each result is
 * either inserted into the list or, for a cancellation, used to remove the matching attack
 * warning. The earliest live warning drives a countdown banner refreshed by a 200 ms ticker, and
 * bus messages posted by the list's click listener open lazily created report, announcement and
 * tutorial dialogs. The constructor runs first, then init() builds both observables, and only then
 * can startSync() subscribe; onResume registers for bus messages, and onPause unregisters and
 * stops polling.
 */
package com.lantazo.gos.activity.status.event;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.Main;
import com.lantazo.gos.activity.status.StatusView;
import com.lantazo.gos.activity.status.event.dialog.AnnouncementDialog;
import com.lantazo.gos.activity.status.event.dialog.ArenaReportDialog;
import com.lantazo.gos.activity.status.event.dialog.BattleReportDialog;
import com.lantazo.gos.activity.status.event.dialog.ExplorationReportDialog;
import com.lantazo.gos.activity.status.event.dialog.TutorialDialog;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.Pausable;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.view.CustomListView;
import com.lantazo.gos.core.util.EventHelper;
import com.lantazo.gos.game.domain.Building;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.internal.operators.OnSubscribeTimerPeriodically;

public class EventLog implements Pausable {

  public EventLog(WeakReference<Main> ctx) {
    this.ctx = ctx;

    eventList = (CustomListView) UI.find(ctx(), R.id.status_events);
    // The adapter starts with an empty list that the polling in startSync fills.
    eventListAdapter = new EventListViewAdapter(ctx, R.layout.main_status_events_row, new ArrayList<Event>());
    eventList.setAdapter(eventListAdapter);
    eventList.setOnItemClickListener(new EventListViewAdapter.EventListOnItemClickListener());
  }

  public void init() {
    // initSync and initTicker must both run before startSync, which subscribes to eventSync and,
    // through invalidateWarning, may subscribe to the ticker.
    initUI();
    initSync();
    initTicker();
  }

  /**
   * Static UI setup
   */
  void initUI() {
    UI.typeface(ctx(), "neo",
        R.id.status_warning_header, R.id.status_warning_time_header, R.id.status_warning_time_remaining);
  }

  /**
   * Event sync:
   * periodically polls the colony service for new events
   */
  void initSync() {
    // The first poll passes the account's creation time; after that the value advances to each
    // received event's timestamp.
    timestamp = Gos.sf().accountService().getAccount().created;
    // The timer fires at once and then every 10 seconds on the Gos.ticker scheduler. Each tick
    // becomes one getColonyEvents call, which reads the current timestamp at that moment. retry()
    // resubscribes after an error, restarting the timer instead of ending the stream.
    eventSync = Observable
        .create(new OnSubscribeTimerPeriodically(0, 10, TimeUnit.SECONDS, Gos.ticker))
        .flatMap(new Func1<Long, Observable<Event>>() {
          @Override
          public Observable<Event> call(Long aLong) {
            return getColonyEvents();
          }
        }).retry();
  }

  void initTicker() {
    ticker = Observable
        .create(new OnSubscribeTimerPeriodically(0, 200, TimeUnit.MILLISECONDS, Gos.ticker))
        .subscribeOn(Gos.io)
        .observeOn(Gos.main);
  }

  public void startSync() {
    // Subscribes only when no live subscription exists, so a second call does not double the
    // polling. After stopSync the old subscription reports unsubscribed and a new one is made.
    if (eventSyncSub == null || eventSyncSub.isUnsubscribed()) {
      eventSyncSub = eventSync
          .observeOn(Gos.main)
          .subscribe(new SimpleSubscriber<Event>() {
            @Override
            public void onNext(Event event) {
              // getTimeToAttack and the countdown measure elapsed time from clientTime, so it is
              // set before the event is stored.
              event.clientTime = System.currentTimeMillis();
              // Set on the main thread and read when the next poll fires on the timer's scheduler.
              timestamp = event.timestamp;

              // Cancellation events never enter the list; they only remove the warning they
              // cancel.
              if (event.type == EventType.ATTACK_CANCELLED.type()) {
                eventListAdapter.removeAttackWarning(event);
                invalidateWarning();
              }
              else {
                insert(event);

                if (event.type == EventType.ATTACK_WARNING.type()) {
                  invalidateWarning();
                }
              }
            }
          });
    }

    // Runs even when polling was already active, so the banner reflects warnings already in the
    // list.
    invalidateWarning();
  }

  void insert(Event event) {
    // A tutorial hint is dropped when the building already stands at or above the hinted level.
    // Example: a hint for level 3 is never shown while the building is at level 4.
    if (event.type == EventType.INFO_BUILDING_UPGRADE.type()) {
      int[] attrs = EventHelper.getTutorialEventProperties(event);
      Building eb = Gos.sf().colonyService().getBuilding(attrs[0]).toBlocking().single();
      if (eb != null && eb.level >= attrs[1]) {
        return;
      }
    }

    if (event.type == EventType.INFO_TECH_UPGRADE.type()) {
      int[] attrs = EventHelper.getTutorialEventProperties(event);
      Technology et = Gos.sf().colonyService().getTechnology(attrs[0]).toBlocking().single();
      if (et != null && et.level >= attrs[1]) {
        return;
      }
    }

    // clear building upgrade tutorial events for the matching building (and level)
    if (event.type == EventType.BUILDING_UPGRADED.type()) {
      int[] attrs = EventHelper.getBuildingUpgradedEventProperties(event);

      // Removes hints for this building up to the level just reached; a hint for a higher level
      // stays.
      eventListAdapter.removeTutorialEvent(EventType.INFO_BUILDING_UPGRADE.type(),
          attrs[0], attrs[1]);
    }

    // clear tech upgrade tutorial events for the matching tech (and level)
    if (event.type == EventType.TECH_UPGRADED.type()) {
      int[] attrs = EventHelper.getBuildingUpgradedEventProperties(event);

      eventListAdapter.removeTutorialEvent(EventType.INFO_TECH_UPGRADE.type(),
          attrs[0], attrs[1]);
    }

    // clear exploration tutorial events
    if (event.type == EventType.EXPLORATION_COMPLETED.type()) {
      int explorationEventType = EventHelper.getExplorationEventType(event);
      // Passing -1 clears hints of that exploration type at any level.
      eventListAdapter.removeTutorialEvent(EventType.INFO_EXPLORE.type(), explorationEventType, -1);
    }

    // The adapter may still drop the event when it is not newer than the current head; the notify
    // and the scroll to the top run either way.
    eventListAdapter.insert(event, 0);
    eventListAdapter.notifyDataSetChanged();
    eventList.setSelection(0);
  }

  public void invalidateWarning() {
    // A null result is emitted when no warning has time left, and the handler then hides the
    // banner.
    Event e = eventListAdapter.getEarliestWarning();
    ctx().emit(new InvalidateAttackWarning(e));
  }

  public void stopSync() {
    // eventSyncSub is left set, so startSync can see that it is unsubscribed and subscribe again.
    if (eventSyncSub != null) {
      eventSyncSub.unsubscribe();
    }

    if (tickerSub != null) {
      tickerSub.unsubscribe();
    }
  }

  Observable<Event> getColonyEvents() {
    return Gos.sf().colonyService().getColonyEvents(timestamp);
  }

  @Override
  public void onPause() {
    ctx().unsubscribe(this);
    stopSync();
  }

  @Override
  public void onResume() {
    // Resuming only re-registers this object; polling restarts only when startSync is called.
    ctx().subscribe(this);
  }

  public void onDestroy() {
    if (eventSyncSub != null) {
      eventSyncSub.unsubscribe();
      // With eventSync cleared, init() has to run again before another startSync.
      eventSyncSub = null;
      eventSync = null;
    }
  }

  public void onEventMainThread(DisplayHelp event) {
    // The help view is shown through the announcement dialog under a fixed id.
    displayAnnouncement(UUID.fromString("00000000-0000-0000-0000-000000000000"));
  }

  public void onEventMainThread(DisplayAnnouncement event) {
    displayAnnouncement(event.getPayload());
  }

  public void onEventMainThread(DisplayBattleReport event) {
    displayBattleReport(event.getPayload());
  }

  public void onEventMainThread(DisplayArenaReport event) {
    displayArenaReport(event.getPayload());
  }

  public void onEventMainThread(DisplayExplorationReport event) {
    displayExplorationReport(event.getPayload());
  }

  public void onEventMainThread(DisplayTutorial event) {
    displayTutorial(event.getPayload());
  }

  public void onEventMainThread(StatusView.HideStatusView event) {
    // Each open report dialog is dismissed and cleared, so the next request builds a fresh dialog.
    if (announcementDialog != null) {
      announcementDialog.dismiss();
      announcementDialog = null;
    }

    if (battleReportDialog != null) {
      battleReportDialog.dismiss();
      battleReportDialog = null;
    }

    if (arenaReportDialog != null) {
      arenaReportDialog.dismiss();
      arenaReportDialog = null;
    }

    if (explorationReportDialog != null) {
      explorationReportDialog.dismiss();
      explorationReportDialog = null;
    }
  }

  public void onEventMainThread(InvalidateAttackWarning event) {
    Event e = event.getPayload();

    // Any running countdown is cancelled first, so only one ticker updates the banner at a time.
    if (tickerSub != null) {
      tickerSub.unsubscribe();
      tickerSub = null;
    }

    if (e != null && e.attributes != null) {
      final long now = System.currentTimeMillis();
      final long sec = 1000;

      // Uses the same arithmetic as the adapter's getTimeToAttack, taken at now, so the ticker
      // only has to subtract the time passed since this message.
      long timeRemaining = e.attributes.getLeastSignificantBits() - (now - e.clientTime);

      if (timeRemaining > 0) {
        UI.show(ctx(), R.id.status_warning_container);
        tickerSub = ticker.subscribe(new SimpleSubscriber<Long>() {
          @Override
          public void onNext(Long aLong) {
            // Example: 5300 ms left at the start. A tick at 200 ms gives 5100, the same whole
            // second (5), so the text is not updated. At 400 ms, 4900 gives 4 and the text
            // updates, and every later tick updates too, because the comparison is always with the
            // starting value.
            long remaining = timeRemaining - (System.currentTimeMillis() - now);
            if (remaining <= 0) {
              // At zero the text shows no time left, and onCompleted looks up the next warning;
              // the resulting message cancels this ticker.
              invalidate(0);
              onCompleted();
            }
            else if (remaining / sec < timeRemaining / sec) {
              invalidate(remaining);
            }
          }

          @Override
          public void onCompleted() {
            invalidateWarning();
          }

          void invalidate(long remaining) {
            UI.text(ctx(), R.id.status_warning_time_remaining, UI.timeLeft(remaining));
          }
        });
      }
      else {
        // The warning had already expired by the time this message was handled.
        UI.gone(ctx(), R.id.status_warning_container);
      }
    }
    else {
      UI.gone(ctx(), R.id.status_warning_container);
    }
  }

  void displayAnnouncement(UUID id) {
    // Each dialog is created once on first use and reused for every later show; the same pattern
    // repeats for the other dialog kinds.
    if (announcementDialog == null) {
      synchronized (this) {
        if (announcementDialog == null) {
          announcementDialog = new AnnouncementDialog(ctx);
        }
      }
    }

    announcementDialog.show(id);
  }

  void displayBattleReport(UUID id) {
    if (battleReportDialog == null) {
      synchronized (this) {
        if (battleReportDialog == null) {
          battleReportDialog = new BattleReportDialog(ctx);
        }
      }
    }

    battleReportDialog.show(id);
  }

  void displayArenaReport(UUID id) {
    if (arenaReportDialog == null) {
      synchronized (this) {
        if (arenaReportDialog == null) {
          arenaReportDialog = new ArenaReportDialog(ctx);
        }
      }
    }

    arenaReportDialog.show(id);
  }

  void displayExplorationReport(UUID id) {
    if (explorationReportDialog == null) {
      synchronized (this) {
        if (explorationReportDialog == null) {
          explorationReportDialog = new ExplorationReportDialog(ctx);
        }
      }
    }

    explorationReportDialog.show(id);
  }

  void displayTutorial(Event event) {
    if (tutorialDialog == null) {
      synchronized (this) {
        if (tutorialDialog == null) {
          tutorialDialog = new TutorialDialog(ctx);
        }
      }
    }

    tutorialDialog.show(event);
  }

  /**
   * Returns null once the activity has been collected, since only a weak reference is held.
   */
  BaseActivity ctx() {
    return ctx.get();
  }

  WeakReference<Main> ctx;

  AnnouncementDialog announcementDialog;
  ArenaReportDialog arenaReportDialog;
  BattleReportDialog battleReportDialog;
  TutorialDialog tutorialDialog;
  ExplorationReportDialog explorationReportDialog;

  public CustomListView eventList;
  EventListViewAdapter eventListAdapter;

  Observable<Event> eventSync;
  Subscription eventSyncSub;
  /**
   * Timestamp of the newest event received, passed to each poll.
   */
  volatile long timestamp = 0L;

  Observable<Long> ticker;
  volatile Subscription tickerSub;

  /**
   * Bus messages and their payloads: report and announcement messages carry the id to show, while
   * tutorial and warning-invalidation messages carry the whole event. A null payload on
   * InvalidateAttackWarning hides the banner.
   */
  public static class DisplayHelp extends com.lantazo.gos.core.bus.Event  {
    public DisplayHelp() {
    }
  }

  public static class DisplayAnnouncement extends com.lantazo.gos.core.bus.Event<UUID> {
    public DisplayAnnouncement(UUID id) {
      super(id);
    }
  }

  public static class DisplayBattleReport extends com.lantazo.gos.core.bus.Event<UUID> {
    public DisplayBattleReport(UUID id) {
      super(id);
    }
  }

  public static class DisplayArenaReport extends com.lantazo.gos.core.bus.Event<UUID> {
    public DisplayArenaReport(UUID id) {
      super(id);
    }
  }

  public static class DisplayExplorationReport extends com.lantazo.gos.core.bus.Event<UUID> {
    public DisplayExplorationReport(UUID id) {
      super(id);
    }
  }

  public static class DisplayAttackWarning extends com.lantazo.gos.core.bus.Event<UUID> {
    public DisplayAttackWarning(UUID id) {
      super(id);
    }
  }

  public static class DisplayTutorial extends com.lantazo.gos.core.bus.Event<Event> {
    public DisplayTutorial(Event e) {
      super(e);
    }
  }

  public static class InvalidateAttackWarning extends com.lantazo.gos.core.bus.Event<Event> {
    public InvalidateAttackWarning(Event e) {
      super(e);
    }
  }
}
