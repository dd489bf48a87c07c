/*
 * Forwards every broadcast it receives to the owning StateBroadcaster's onBroadcast.
 * StateBroadcaster creates it through the constructor that takes a byte, which delegates to the
 * private one.
 */
package app.broadcast.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StateReceiver extends BroadcastReceiver {
  private final StateBroadcaster broadcaster;

  private StateReceiver(StateBroadcaster broadcaster) {
    this.broadcaster = broadcaster;
  }

  StateReceiver(StateBroadcaster broadcaster, byte b) {
    this(broadcaster);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    broadcaster.onBroadcast(context, intent);
  }
}
