/*
 * Shows details for a site picked on the explore map and lets the player explore it or add it to
 * favourites. A DisplaySite event saves the event, shows the dialog, pauses map rendering and
 * fills in the coordinates and a header chosen by site type. handleDisplay then fetches the site's
 * usage, and invalidate either runs a countdown ProgressBar for an exploration in progress or
 * shows the explore button and collects tech-level dependencies from the colony's technologies.
 * checkDependencies fills the shared dependencies list, and the touch handler turns that list into
 * an error message when explore is disabled. Dismissing or cancelling resumes map rendering,
 * pairing the pause sent on display.
 */
package com.lantazo.gos.activity.explore.map.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.ResponseMessage;
import com.lantazo.gos.activity.explore.ExploreActivity;
import com.lantazo.gos.activity.explore.map.grid.ObjectsContainer;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.ImageButton;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.dialog.AbstractDialog;
import com.lantazo.gos.core.ui.dialog.ColonyAwareDialog;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyType;
import com.lantazo.gos.game.domain.dependency.Dependency;
import com.lantazo.gos.game.domain.dependency.TechLevelDependency;
import com.lantazo.gos.game.domain.sector.SectorSite;
import com.lantazo.gos.game.domain.sector.SectorSiteUse;
import com.lantazo.gos.util.SectorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SiteDialog extends ColonyAwareDialog<ObjectsContainer.DisplaySite> {
    ImageButton explore;
    ImageButton favourite;
    ProgressBar progressBar;
    /**
     * Unmet tech-level requirements for exploring this site. checkDependencies appends to it,
     * reset empties it, and it is read when the disabled explore button is tapped. The list must
     * be empty once the technology stream completes for the button to be shown with true.
     */
    List<Dependency> dependencies = new ArrayList<>();

    public SiteDialog(WeakReference<? extends BaseActivity> ctx) {
        super(ctx, R.style.dialog, R.layout.main_map_site_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setup fonts
        UI.typeface(this, "neo",
                R.id.map_site_header, R.id.map_site_lon, R.id.map_site_lat, R.id.map_site_delim1, R.id.map_site_delim2,
                R.id.map_site_sector, R.id.map_site_info, R.id.map_site_button_explore_txt,
                R.id.map_site_progress_label, R.id.map_site_fatigue_label, R.id.map_site_fatigue_value);
        // init buttons
        explore = new ImageButton((ImageView) findViewById(R.id.map_site_button_explore_img),
                (TextView) findViewById(R.id.map_site_button_explore_txt), "#fddbb4", "#7e7e7e");
        // The button starts disabled. The touch handler checks its enabled flag to choose between
        // exploring the site and explaining the unmet dependencies.
        explore.disable();
        favourite = new ImageButton((ImageView) findViewById(R.id.map_site_favourite));
    }

    @Override
    public void reset() {
        // A running bar is detached from its views, cancelled and dropped. showProgressBar only
        // builds a bar while this field is null, so this lets a fresh one be created for the next
        // site.
        if(progressBar != null) {
            progressBar.detach();
            progressBar.cancel();
            progressBar = null;
        }
        // hide buttons
        explore.hide();
        // clear dependencies messages
        dependencies.clear();
        // reset texts
        UI.text(this, R.id.map_site_header, "-");
        UI.text(this, R.id.map_site_lon, "-");
        UI.text(this, R.id.map_site_lat, "-");
        UI.text(this, R.id.map_site_sector, "-");
        // scroll info pane to top
        UI.find(this, R.id.map_site_info_container).scrollTo(0, 0);
    }

    /**
     * This runs only while the dialog is hidden, so further taps while it is open neither
     * overwrite the saved event nor send a second PauseMapRender. The event is passed to save
     * before handleDisplay, which reads the site id from the event field.
     */
    public void onEventMainThread(ObjectsContainer.DisplaySite event) {
        // don't handle the event if this dialog is already showing
        if (!isShowing()) {
            // save event for later use
            save(event);
            // show dialog
            show();
            // pause map rendering thread
            ctx().emit(new ExploreActivity.PauseMapRender());
            // update some basic info
            SectorSite site = event.getPayload();
            // update header
            UI.text(this, R.id.map_site_sector, String.valueOf(site.sector));
            UI.text(this, R.id.map_site_lon, String.valueOf(site.lon));
            UI.text(this, R.id.map_site_lat, String.valueOf(site.lat));
            // customize dialog for site types
            switch(event.getPayload().type) {
                // Types 0 to 4 pick the header text, info text and background image; any other
                // type leaves those views as they were.
                case 0:
                    updateHeader(this, R.string.map_site, R.string.map_site_info, R.drawable.bg_site);
                    break;
                case 1:
                    updateHeader(this, R.string.map_ship_1, R.string.map_ship_1_info, R.drawable.bg_ship_1);
                    break;
                case 2:
                    updateHeader(this, R.string.map_ship_2, R.string.map_ship_2_info, R.drawable.bg_ship_2);
                    break;
                case 3:
                    updateHeader(this, R.string.map_ship_3, R.string.map_ship_3_info, R.drawable.bg_ship_3);
                    break;
                case 4:
                    updateHeader(this, R.string.map_ship_4, R.string.map_ship_4_info, R.drawable.bg_ship_4);
                    break;
            }
            // send request for usage info
            handleDisplay();
        }
    }

    /**
     * Reloads usage data for the already saved event without showing the dialog again or pausing
     * rendering. reset first drops the progress bar and clears the dependency list, so the new
     * response starts from an empty state.
     */
    public void onEventMainThread(ObjectsContainer.RefreshSite event) {
        // reset dialog to default state
        reset();
        // request new data
        handleDisplay();
    }

    // updates some main parts of the dialog
    void updateHeader(final Dialog dialog, int header, int info, int imgId) {
        UI.text(dialog, R.id.map_site_header, header);
        UI.text(dialog, R.id.map_site_info, info);
        UI.image(dialog, R.id.map_site_img, imgId);
    }

    /**
     * The sector service is observed on Gos.main so that invalidate updates views on the main
     * thread. Only onNext is overridden, so errors get SimpleSubscriber's default handling.
     */
    void handleDisplay() {
        // load detailed usage info
        Gos.sf().sectorService()
                .getSectorSiteUse(event.getPayload().id)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<SectorSiteUse>() {
                    @Override
                    public void onNext(SectorSiteUse use) { SiteDialog.this.invalidate(use); }
                });
    }

    /**
     * The usage count gets one colour up to 5 and another above: a count of 5 uses pastelmagenta2
     * and a count of 6 uses red2. Then either an exploration countdown takes the explore button's
     * place, or the button is shown and the dependency check starts.
     */
    void invalidate(SectorSiteUse use) {
        // update usage count
        UI.text(this, R.id.map_site_fatigue_value, String.valueOf(use.count), use.count <= 5 ? R.color.pastelmagenta2 : R.color.red2);
        // manage progress bar if needed
        if(showProgressBar(use)) {
            explore.hide();
            // custom progress bar is not detached from activity instance if dialog is closed
            progressBar.attach(UI.find(this, R.id.map_site_progress), (ImageView) UI.find(this, R.id.map_site_progress_progress_bar));
        } else {
            // Here the button is shown with false. It is shown with true only in
            // checkDependencies' completion, and only if no dependency was found.
            explore.show(false);
            // check if there are some dependencies to be displayed
            checkDependencies();
        }
    }

    /**
     * Streams the colony's technologies and appends a TechLevelDependency for each one whose level
     * is below what the site requires for that type. For example, a site needing level 3 of a type
     * held at level 2 adds a dependency with target 3.
     */
    void checkDependencies() {
        // check if there are any dependencies
        final SectorSite site = event.getPayload();
        Gos.sf().colonyService().getTechnologies()
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<Technology>() {
                    @Override
                    public void onNext(Technology tech) {
                        int target = site.getTechLevel(tech.type);
                        if(target > tech.level) {
                            SiteDialog.this.dependencies.add(new TechLevelDependency(target, tech.type));
                        }
                        // special gw dependency
                        if(tech.type == TechnologyType.GATEWAY.type() && SiteDialog.this.home.sector != site.sector) {
                            // The gateway must also cover the distance from the home sector to the
                            // site's sector. If sectorDistance returns 2 and the gateway is at
                            // level 1, a second gateway dependency with target 2 is added. Sites
                            // in the home sector skip this check.
                            int target_gw = SectorUtil.sectorDistance(SiteDialog.this.home.sector, site.sector);
                            if(target_gw > tech.level) {
                                SiteDialog.this.dependencies.add(new TechLevelDependency(target_gw, tech.type));
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // This runs after every technology has passed through onNext, so the
                        // emptiness test sees the complete list.
                        super.onCompleted();
                        // if there are no dependencies show explore button
                        if(SiteDialog.this.dependencies.isEmpty()) {
                            SiteDialog.this.explore.show(true);
                        }
                    }
                });
    }

    // init and start progress display, return true if ready
    boolean showProgressBar(SectorSiteUse use) {
        // Returns true only when time is left and no bar exists yet, after building and starting a
        // bar from the total and remaining times. With no time left, or with a bar already
        // present, it returns false.
        if(use.exploreTimeLeft <= 0) {
            return false;
        }
        if(use.exploreTimeLeft > 0 && progressBar == null) {
            if (use.exploreTimeLeft > 0) {
                progressBar = new ProgressBar(use.exploreTimeTotal, use.exploreTimeLeft, null, null);
                progressBar.start();
                return true;
            }
        }
        return false;
    }

    // if screen is touched check if button was pressed
    @Override
    protected void handleScreenTouch(MotionEvent event) {
        // update state of buttons and progress bar
        explore.measure(true);
        favourite.measure(true);
        // The progress bar exists only while a countdown is running, hence the null checks here
        // and below. Tapping it emits ExploreProgress with the site id, a message id, and a pair
        // of time left and progress.
        if(progressBar != null) {
            progressBar.measure(true);
        }
        // check only for fresh touches
        if (getAction(event) == MotionEvent.ACTION_DOWN) {
            // An enabled explore button plays a blip and starts exploration; a disabled one shows
            // the reasons from the dependency list instead.
            if (explore.isSelected(event)) {
                if(explore.enabled) {
                    UI.blip();
                    exploreSite();
                } else {
                    handleExploreDisabledClick();
                }
            }
            if (favourite.isSelected(event)) {
                favouriteColony();
            }
            // send progress info to be displayed
            if (progressBar != null && progressBar.isSelected(event)) {
                // display remaining time
                ctx().emit(new ExploreProgressDialog.ExploreProgress(
                        this.event.getPayload().id,
                        R.string.msg_scvngr_dispatched,
                        Pair.create(progressBar.getTimeLeft(), progressBar.getProgress())));
            }
        }
    }

    /**
     * Turns the collected dependencies into a readable reason and shows it as a cancellable error
     * alert.
     */
    void handleExploreDisabledClick() {
        String reason = UI.processDependencies(ctx().getResources(), dependencies);
        UI.error();
        alert(reason, true, noop_cancel_listener);
    }

    /**
     * Selecting the button marks it busy for the length of the request, and both onCompleted and
     * onError deselect it. The non-cancellable connecting alert stays up until onCompleted hides
     * it or onError shows the error alert.
     */
    void exploreSite() {
        // lock button
        explore.select();
        // show info dialog
        alert(R.string.msg_connecting, false, noop_cancel_listener);
        // send exploration req
        final SectorSite site = event.getPayload();
        Gos.sf().sectorService()
                .exploreSite(site.id)
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<SectorSiteUse>() {
                    @Override
                    public void onNext(SectorSiteUse use) {
                        // The response carries fresh usage data, so invalidate redraws the fatigue
                        // count and, if time is left, the countdown.
                        SiteDialog.this.invalidate(use);
                    }

                    @Override
                    public void onCompleted() {
                        // ExplorationStarted is emitted through the activity and carries the site
                        // taken from the saved event.
                        super.onCompleted();
                        // unlock button
                        SiteDialog.this.explore.deselect();
                        // notify that exploration has started
                        SiteDialog.this.ctx().emit(new ObjectsContainer.ExplorationStarted(SiteDialog.this.event.getPayload()));
                        // hide info dialog
                        SiteDialog.this.hideAlert();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // unlock button
                        SiteDialog.this.explore.deselect();
                        // handle error
                        int message = R.string.msg_cant_connect;
                        // An IllegalArgumentException maps to the no-drones message; any other
                        // error shows the generic cannot-connect message.
                        if (e instanceof IllegalArgumentException) {
                            message = R.string.msg_no_drones;
                        }
                        // alert info
                        UI.error();
                        SiteDialog.this.alert(message, true, AbstractDialog.noop_cancel_listener);
                    }
                });
    }

    /**
     * Sends the saved event to the favourites service behind a non-cancellable connecting alert.
     * On success an added-to-favourites info box is shown; on failure, a cannot-connect alert.
     */
    void favouriteColony() {
        // show info dialog
        alert(R.string.msg_connecting, false, noop_cancel_listener);
        // send req
        Gos.sf().sectorService()
                .addToFavourites(event.getPayload())
                .observeOn(Gos.main)
                .subscribe(new SimpleSubscriber<ResponseMessage>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // hide alert and show info
                        SiteDialog.this.hideAlert();
                        SiteDialog.this.info(R.string.msg_added_to_favs, true, AbstractDialog.noop_cancel_listener);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // handle errors
                        UI.error();
                        SiteDialog.this.alert(R.string.msg_cant_connect, true, AbstractDialog.noop_cancel_listener);
                    }
                });
    }

    // on exit resume map thread
    @Override
    public void dismiss() {
        // Both dismiss and cancel emit ResumeMapRender before closing, matching the PauseMapRender
        // sent when the dialog opened.
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.dismiss();
    }

    @Override
    public void cancel() {
        ctx().emit(new ExploreActivity.ResumeMapRender());
        super.cancel();
    }
}
