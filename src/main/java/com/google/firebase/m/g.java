package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The heartbeat store. The time of the last heartbeat of each tag, and of the global heartbeat,
 * is kept in the app's SharedPreferences, so every instance reads and writes the same store.
 */
class g {

  private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL_KEY = "fire-global";
  private static final String TAG_PREFIX = "fire-tag-";
  private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final SharedPreferences a;

  private g(Context context) {
    this.a = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The app's store.
   */
  static g a(Context context) {
    return new g(context);
  }

  /**
   * True when the tag has no heartbeat yet or its last one is at least a day before now; now is
   * then recorded as the tag's last heartbeat.
   */
  synchronized boolean d(String tag, long now) {
    return b(TAG_PREFIX + tag, now);
  }

  /**
   * The same check for the global heartbeat.
   */
  synchronized boolean c(long now) {
    return b(GLOBAL_KEY, now);
  }

  private boolean b(String key, long now) {
    if (a.contains(key) && now - a.getLong(key, 0L) < ONE_DAY_MILLIS) {
      return false;
    }
    a.edit().putLong(key, now).apply();
    return true;
  }
}
