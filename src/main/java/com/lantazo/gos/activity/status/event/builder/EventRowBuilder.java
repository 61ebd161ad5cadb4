/*
 * Builders report the row layout they need and fill a row view from one event.
 */
package com.lantazo.gos.activity.status.event.builder;

import android.view.View;

import com.lantazo.gos.game.domain.stream.Event;

public interface EventRowBuilder {

    int getRowLayoutId();

    View fillView(View rowView, Event data);
}
