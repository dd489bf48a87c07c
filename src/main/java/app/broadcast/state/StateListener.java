/*
 * Callback that receives each state value a StateBroadcaster passes through notifyListeners.
 */
package app.broadcast.state;

public interface StateListener<StateT> {
  void onStateChanged(StateT state);
}
