/*
 * Keeps a BroadcastReceiver for one intent filter registered while a flag forces it or while
 * listeners exist, and forwards each matching broadcast to the subclass's onBroadcast.
 * notifyListeners passes a state value to every listener. startListening sets the flag and
 * re-evaluates registration, and both public methods synchronize on the instance.
 */
package app.broadcast.state;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.internal.ag;

import java.util.HashSet;
import java.util.Set;

public abstract class StateBroadcaster<StateT> {
  private final Set<StateListener<StateT>> listeners;

  public final ag handler;
  private final Context context;
  private final IntentFilter filter;
  private StateReceiver receiver;
  private volatile boolean registered;

  protected StateBroadcaster(ag handler, IntentFilter intentFilter, Context context) {
    this.listeners = new HashSet();
    this.receiver = null;
    this.registered = false;
    this.handler = handler;
    this.filter = intentFilter;
    this.context = context;
  }

  // Registers the receiver while it is needed and unregisters it once nothing listens anymore.
  private final void updateRegistration() {
    // Registers only when no receiver exists yet, so repeated calls never register twice. Example:
    // startListening(true) with no listeners registers the receiver, and a later
    // startListening(false) unregisters it.
    if ((this.registered || !this.listeners.isEmpty()) && this.receiver == null) {
      this.receiver = new StateReceiver(this, (byte) 0);
      this.context.registerReceiver(this.receiver, this.filter);
    }
    if (!this.registered && this.listeners.isEmpty()) {
      StateReceiver receiver = this.receiver;
      if (receiver != null) {
        this.context.unregisterReceiver(receiver);
        this.receiver = null;
      }
    }
  }

  protected abstract void onBroadcast(Context context, Intent intent);

  public final synchronized void notifyListeners(StateT state) {
    for (StateListener<StateT> listener : this.listeners) {
      listener.onStateChanged(state);
    }
  }

  public final synchronized void startListening(boolean createReceiver) {
    this.registered = createReceiver;
    updateRegistration();
  }
}
