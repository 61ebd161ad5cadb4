/*
 * Base for the app's services. It holds weak references to the Android context and an optional
 * activity, and gives subclasses shortcuts to read them and to post events on the default
 * EventBus. Its empty onDestroy hook is what ServiceFactory calls on teardown.
 */
package com.lantazo.gos.logic.service;

import android.content.Context;

import com.lantazo.gos.core.BaseActivity;
import com.lantazo.gos.core.Ref;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class Service implements Serializable {

  private static final long serialVersionUID = -282868966427062646L;
  /**
   * Shared exception instances that subclasses hand to subscribers on failure instead of creating
   * new ones.
   */
  protected static final IllegalArgumentException illegal_argument_exception = new IllegalArgumentException();
  protected static final IllegalStateException illegal_state_exception = new IllegalStateException();

  protected WeakReference<Context> ctx;
  protected WeakReference<BaseActivity> activity;

  protected Service() {

  }

  protected Service(WeakReference<Context> ctx) {
    this.ctx = ctx;
  }

  protected Service(WeakReference<Context> ctx, WeakReference<BaseActivity> activity) {
    this(ctx);
    this.activity = activity;
  }

  protected void emit(Object event) {
    EventBus.getDefault().post(event);
  }

  protected Context ctx() {
    return this.ctx.get();
  }

  protected BaseActivity activity() {
    return this.activity.get();
  }

  //////////////////////////////////////////
  // setters

  public void setActivity(BaseActivity activity) {
    this.activity = Ref.weak(activity);
  }
  
  public void onDestroy() {
    
  }

}
