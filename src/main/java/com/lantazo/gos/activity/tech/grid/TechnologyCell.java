/*
 * Binds one technology slot of the grid to its views and reacts to taps on it. The constructor
 * finds the slot's container, overlay, label and level bar by names built from the index. Calling
 * setTechnology and then invalidate redraws the name, the level bar and an upgrade progress bar
 * from that technology. The enabled flag is set by enable and disable along with the overlay, and
 * it decides whether a tap opens the info view or explains what blocks it.
 */
package com.lantazo.gos.activity.tech.grid;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.gos.Gos;
import com.lantazo.gos.R;
import com.lantazo.gos.activity.tech.TechView;
import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.rx.SimpleSubscriber;
import com.lantazo.gos.core.ui.UI;
import com.lantazo.gos.core.ui.bar.ProgressBar;
import com.lantazo.gos.core.ui.grid.CellDescriptor;
import com.lantazo.gos.game.domain.Technology;
import com.lantazo.gos.game.domain.TechnologyTemplate;

import java.lang.ref.WeakReference;

public class TechnologyCell extends CellDescriptor {

	int id;

	ProgressBar progressBar;

	/**
	 * Held weakly, so ctx() returns null once the activity has been collected.
	 */
	WeakReference<? extends BaseActivity> ctx;

	TextView label;
	ImageView levelBar;

	View overlay;

	boolean enabled = false;

	Technology technology;

	public TechnologyCell(int id, WeakReference<? extends BaseActivity> ctx) {
		super();
		this.id = id;
		this.ctx = ctx;

		// Names follow getCellName: id 5 gives tech_05, tech_05_overlay, tech_05_label and
		// tech_05_bar.
		container = UI.find(ctx(), UI.getFieldId(getCellName(id)));
		overlay = UI.find(ctx(),
				UI.getFieldId(TechnologyCell.getCellName(id, "_overlay")));

		label = (TextView) UI.find(ctx(),
				UI.getFieldId(TechnologyCell.getCellName(id, "_label")));
		levelBar = (ImageView) UI.find(ctx(),
				UI.getFieldId(TechnologyCell.getCellName(id, "_bar")));

		UI.typeface("neo", label);

	}

	public void invalidate() {
		invalidateName();
		invalidateLevelBar();
		invalidateProgressBar();
	}

	void invalidateLevelBar() {
		// The level is capped at 6, so level 9 maps to tech_bar_6; with no technology the key is
		// tech_bar_0.
		String key = technology != null ? "tech_bar_"
				+ Math.min(technology.getLevel(), 6) : "tech_bar_0";
		int resId = UI.getDrawableId(key);
		UI.image(levelBar, resId);
	}

	void invalidateName() {
		if (technology != null) {
			String key = "tech_" + technology.type + "_name";
			int resId = UI.getStringId(key);
			label.setText(UI.getString(ctx(), resId));
		}
	}

	void invalidateProgressBar() {

		if (technology != null) {

			if (technology.upgradeTimeLeft > 0L && progressBar == null) {
				// The remaining time is reduced by the time since the technology was received:
				// 60000 ms left with 15000 ms elapsed gives 45000 ms. A bar is built only while
				// none exists.
				long timeLeft = technology.upgradeTimeLeft
						- (System.currentTimeMillis() - technology.clientTime);

				if (timeLeft > 0L) {
					View progressContainer = UI.find(ctx(),
							UI.getFieldId(getCellName(id, "_progress_container")));
					ImageView progressImage = (ImageView) UI
							.find(ctx(),
									UI.getFieldId(getCellName(id, "_progress_bar")));
					progressBar = new ProgressBar(progressContainer,
							progressImage,
							technology.upgradeTimeTotal, timeLeft, technology,
							null);
					progressBar.start();
				}
			}
			if (technology.upgradeTimeLeft <= 0L && progressBar != null) {
				// After an upgrade finishes, its bar stays until the bar is older than 10 seconds.
				if (progressBar.age() > 10000L) {
					progressBar.cancel();
					progressBar = null;
				}
			}
		}
	}

	@Override
	public boolean onTap(MotionEvent event) {
		if (technology != null) {
			if (enabled) {
				ctx().emit(new TechView.ShowTechInfo(technology));
			} else {
				// Types 12 and up only show a not-implemented alert. Other types fetch the
				// template for the next level to report the lab level it needs.
				if (technology.type >= 12) {
					UI.error();
					UI.alert(ctx(), R.string.msg_not_implemented);
				} else {
					Gos.sf()
							.colonyService()
							.getTechnologyTemplate(technology.type,
									technology.level + 1)
							.observeOn(Gos.main)
							.subscribe(
									new SimpleSubscriber<TechnologyTemplate>() {
										@Override
										public void onNext(
												TechnologyTemplate template) {
											if (template != null) {
												UI.alert(
														ctx(),
														"TechLab at level "
																+ template.labLevel
																+ " required.",
														true);
											} else {
												UI.alert(ctx(),
														"TechLab needs to be upgraded.",
														true);
											}
										}
									});
				}
			}
		}
		// The tap is consumed in every case, whatever the cell shows.
		return true;
	}

	public static String getCellName(int index) {
		return getCellName(index, null);
	}

	public static String getCellName(int index, String suffix) {
		return String.format("tech_%02d%s", index, suffix == null ? ""
				: suffix);
	}

	public int getId() {
		return id;
	}

	public void disable() {
		enabled = false;
		UI.show(overlay);
	}

	public void enable() {
		enabled = true;
		UI.hide(overlay);
	}

	public boolean enabled() {
		return enabled;
	}

	public void setTechnology(Technology technology) {
		this.technology = technology;
	}

	public void onDestroy() {
		if (progressBar != null) {
			progressBar.cancel();
		}
	}

	BaseActivity ctx() {
		return ctx.get();
	}

}
