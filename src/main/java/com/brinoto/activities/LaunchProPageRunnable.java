/*
 * Runnable that calls launchProPage(true) on the activity it was given.
 */
package com.brinoto.activities;

 class LaunchProPageRunnable implements Runnable {
  final AppBaseActivity activity;

  LaunchProPageRunnable(AppBaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.launchProPage(true);
  }
}
