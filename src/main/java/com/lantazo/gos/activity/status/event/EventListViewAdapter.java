/*
 * Turns a list of stream events into list rows, picking a row builder for each event type and
 * falling back to the colony-created builder when a type has none. Rows are inflated from the
 * builder's layout and tagged with their event type, so a recycled view is reused only for the
 * same type. Besides rendering, the adapter rejects inserts that are not newer than the item at
 * the target index, finds the nearest pending attack warning, and prunes cancelled warnings and
 * tutorial hints that are already satisfied. A nested click listener marks the tapped event as
 * seen and posts a bus message that opens the matching detail view.
 */
package com.lantazo.gos.activity.status.event;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.status.event.builder.AnnouncementRowBuilder;
import com.lantazo.gos.activity.status.event.builder.ArenaReportRowBuilder;
import com.lantazo.gos.activity.status.event.builder.AttackWarningRowBuilder;
import com.lantazo.gos.activity.status.event.builder.BattleReportRowBuilder;
import com.lantazo.gos.activity.status.event.builder.BuildingUpgradedRowBuilder;
import com.lantazo.gos.activity.status.event.builder.EventRowBuilder;
import com.lantazo.gos.activity.status.event.builder.FleetReturnedRowBuilder;
import com.lantazo.gos.activity.status.event.builder.InfoEventBuilder;
import com.lantazo.gos.activity.status.event.builder.MechUpgradedRowBuilder;
import com.lantazo.gos.activity.status.event.builder.ScvngrRowBuilder;
import com.lantazo.gos.activity.status.event.builder.TechUpgradedRowBuilder;
import com.lantazo.gos.activity.status.event.builder.TutorialInfoRowBuilder;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.util.EventHelper;
import com.lantazo.gos.game.domain.stream.Event;
import com.lantazo.gos.game.domain.stream.EventType;
import com.lantazo.gos.logic.service.metadata.Metadata;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class EventListViewAdapter extends ArrayAdapter<Event> {

  @SuppressWarnings("unchecked")
  public EventListViewAdapter(WeakReference<? extends BaseActivity> ctx, int resourceId,
      List<Event> events) {
    // The list is handed to ArrayAdapter as its backing list, so the adapter's insert and remove
    // calls act on that same list.
    super(ctx.get(), resourceId, (List) events);

    rowLayoutId = resourceId;

    // event type to row builder map
    builders.put(EventType.COLONY_CREATED.type(), new InfoEventBuilder());
    builders.put(EventType.BUILDING_UPGRADED.type(), new BuildingUpgradedRowBuilder());
    builders.put(EventType.TECH_UPGRADED.type(), new TechUpgradedRowBuilder());
    builders.put(EventType.MECH_UPGRADED.type(), new MechUpgradedRowBuilder());
    builders.put(EventType.EXPLORATION_COMPLETED.type(), new ScvngrRowBuilder());
    builders.put(EventType.ATTACK_WARNING.type(), new AttackWarningRowBuilder());
    builders.put(EventType.BATTLE_REPORT.type(), new BattleReportRowBuilder());
    builders.put(EventType.FLEET_RETURNED.type(), new FleetReturnedRowBuilder());
    builders.put(EventType.ARENA_REPORT.type(), new ArenaReportRowBuilder());

    // One tutorial builder instance serves all three tutorial hint types, and one announcement
    // builder below serves all three announcement types.
    EventRowBuilder tutorialBuilder = new TutorialInfoRowBuilder();
    builders.put(EventType.INFO_BUILDING_UPGRADE.type(), tutorialBuilder);
    builders.put(EventType.INFO_TECH_UPGRADE.type(), tutorialBuilder);
    builders.put(EventType.INFO_EXPLORE.type(), tutorialBuilder);

    EventRowBuilder announcementBuilder = new AnnouncementRowBuilder();
    builders.put(EventType.ANNOUNCEMENT_GENERAL_INFO.type(), announcementBuilder);
    builders.put(EventType.ANNOUNCEMENT_MAINTENANCE.type(), announcementBuilder);
    builders.put(EventType.ANNOUNCEMENT_SYSTEM_UPDATE.type(), announcementBuilder);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Event row = getItem(position);
    // The builder is chosen before inflation because its layout id decides which row layout gets
    // inflated.
    EventRowBuilder rowBuilder = getRowBuilder(row.type);

    // Recycled views carry their event type as a tag, set in inflateView. A view built for another
    // type has a different layout, so it is replaced instead of being refilled.
    if (convertView == null) {
      convertView = inflateView(rowBuilder, row.type);

    }
    else {
      // re-inflate view if of a different type
      if ((Integer) convertView.getTag() != row.type) {
        convertView = inflateView(rowBuilder, row.type);
      }
    }

    // The builder fills either a fresh view or a recycled view of the matching type with this
    // event's data.
    rowBuilder.fillView(convertView, row);
    return convertView;
  }

  /**
   * Stays -1 until the first click sets it.
   */
  public void select(int i) {
    selectedItem = i;
  }

  public Event getSelected() {
    return getItem(selectedItem);
  }

  /**
   * Types without a registered builder render with the colony-created builder, so an unknown type
   * still gets a row.
   */
  EventRowBuilder getRowBuilder(int type) {
    if (builders.containsKey(type)) {
      return builders.get(type);
    }

    return builders.get(EventType.COLONY_CREATED.type());
  }

  @Override
  public synchronized void insert(Event e, int index) {
    // An insert goes ahead only when the target slot is empty or holds an older event. Example: at
    // index 0 with a head timestamp of 100, an event stamped 150 is inserted, while one stamped
    // 100 or 90 is dropped; a repeated poll result with the same timestamp is therefore not added
    // twice.
    final Event found = getCount() > index ? getItem(index) : null;
    if (found == null || found.timestamp < e.timestamp) {
      super.insert(e, index);
    }
  }

  //warning adapter stuff
  public Event getEarliestWarning() {
    // Scans every item and keeps the attack warning with the smallest positive time left. Expired
    // warnings are skipped, as are warnings without attributes, which report -1. Returns null when
    // no warning qualifies.
    Event earliest = null;

    for (int i = 0; i < getCount(); i++) {
      Event e = getItem(i);
      if (e.type == EventType.ATTACK_WARNING.type()) {
        long timeToAttack = getTimeToAttack(e);
        if (timeToAttack > 0 && (earliest == null || getTimeToAttack(e) < getTimeToAttack(earliest))) {
          earliest = e;
        }
      }
    }
    return earliest;
  }

  long getTimeToAttack(Event e) {
    if (e.attributes != null) {
      // The low 64 bits of the attributes UUID count as the milliseconds left when the event
      // reached the client, and the time elapsed since clientTime is subtracted. Example: 60000
      // with the event received 15000 ms ago gives 45000.
      return e.attributes.getLeastSignificantBits() - (System.currentTimeMillis() - e.clientTime);
    }

    return -1;
  }

  public synchronized void removeAttackWarning(Event abort) {
    for (int i = 0; i < getCount(); i++) {
      Event e = getItem(i);
      // Removes only a warning that is older than the cancel event and has the same subject. The
      // loop stops after the first match, so each cancel removes at most one warning.
      if (abort.timestamp > e.timestamp && e.type == EventType.ATTACK_WARNING.type()) {
        if (abort.subject != null && e.subject != null && abort.subject.equals(e.subject)) {
          remove(e);
          break;
        }
      }
    }
  }

  public synchronized void removeTutorialEvent(int type, int subjectType, int level) {
    for (int i = 0; i < getCount(); i++) {
      Event e = getItem(i);
      if (e.type == type) {
        int[] intAttributes = EventHelper.getTutorialEventProperties(e);
        // The hint's first property must equal the subject type and its second must not exceed the
        // level; a negative level matches any level.
        if (intAttributes[0] == subjectType && (level < 0 || intAttributes[1] <= level)) {
          remove(e);
          // the next item has shifted into this position
          i--;
        }
      }
    }
  }

  View inflateView(EventRowBuilder rowBuilder, int type) {
    // getView compares against the tag written here to decide whether a recycled view can be
    // reused.
    View v = UI.inflate(this.getContext(), rowBuilder.getRowLayoutId());
    v.setTag(type);

    return v;
  }

  /**
   * Keyed by the numeric event type and filled once in the constructor.
   */
  Map<Integer, EventRowBuilder> builders = new HashMap<>();
  int rowLayoutId;
  int selectedItem = -1;

  public static class EventListOnItemClickListener implements AdapterView.OnItemClickListener {

    public EventListOnItemClickListener() {}

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
      UI.click();
      // The adapter is fetched from the list view, so the listener keeps no state of its own.
      EventListViewAdapter listAdapter = (EventListViewAdapter) adapter.getAdapter();
      listAdapter.select(position);
      listAdapter.notifyDataSetChanged();

      Event event = listAdapter.getSelected();

      // Marking the event as seen happens before dispatch for every type, including types the
      // switch below ignores.
      consume(v, event);

      final EventBus bus = EventBus.getDefault();
      // Case labels are numeric type codes. A type whose code matches no case posts nothing, but
      // it has still been marked as seen.
      switch (event.type) {
      case 1: // EventType.COLONY_CREATED:
        bus.post(new EventLog.DisplayHelp());
        break;

      case 5: // EventType.EXPLORATION_COMPLETED:
        bus.post(new EventLog.DisplayExplorationReport(event.context));
        break;

      case 6: // EventType.ATTACK_WARNING:
        // A warning without a subject opens nothing.
        if (event.subject != null) {
          bus.post(new EventLog.DisplayAttackWarning(event.subject));
        }
        break;

      case 7: // EventType.BATTLE_REPORT:
        bus.post(new EventLog.DisplayBattleReport(event.context));
        break;

      case 9: // EventType.ARENA_REPORT:
        bus.post(new EventLog.DisplayArenaReport(event.context));
        break;

      case 11: // EventType.INFO_BUILDING_UPGRADE:
      case 12: // EventType.INFO_TECH_UPGRADE:
      case 13: // EventType.INFO_EXPLORE:
        bus.post(new EventLog.DisplayTutorial(event));
        break;

      case 100: // EventType.ANNOUNCEMENT_GENERAL_INFO:
      case 101: // EventType.ANNOUNCEMENT_MAINTENANCE:
      case 102: // EventType.ANNOUNCEMENT_SYSTEM_UPDATE:
        bus.post(new EventLog.DisplayAnnouncement(event.context));
        break;
      }

    }

    void consume(View v, Event e) {
      // Hides the row's unread indicator right away, without waiting for the metadata lookup.
      UI.hide(v, R.id.event_led);

      final String key = "event:" + e.id;
      // The key is saved as "true" only when no entry exists yet, so repeat taps write nothing.
      // The empty subscriber is there only to start the lazy lookup, and its result is not used.
      Gos.sf().metadataService().lookupMetadata(key, true)
          .map(new Func1<Metadata, Metadata>() {
            @Override
            public Metadata call(Metadata meta) {
              if (meta == null) {
                Gos.sf().metadataService().save(key, "true");
              }

              return meta;
            }
          })
          .subscribe(new SimpleSubscriber<Metadata>() {});
    }
  }
}
