package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The heartbeat store. The time of the last heartbeat of each tag, and of the global heartbeat,
 * is kept in the app's SharedPreferences, so every instance reads and writes the same store.
 */
class HeartBeatInfoStorage {

  private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL_KEY = "fire-global";
  private static final String TAG_PREFIX = "fire-tag-";
  private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final SharedPreferences preferences;

  private HeartBeatInfoStorage(Context context) {
    this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * The app's store.
   */
  static HeartBeatInfoStorage getInstance(Context context) {
    return new HeartBeatInfoStorage(context);
  }

  /**
   * True when the tag has no heartbeat yet or its last one is at least a day before now; now is
   * then recorded as the tag's last heartbeat.
   */
  synchronized boolean shouldSendSdkHeartBeat(String tag, long now) {
    return shouldSendHeartBeat(TAG_PREFIX + tag, now);
  }

  /**
   * The same check for the global heartbeat.
   */
  synchronized boolean shouldSendGlobalHeartBeat(long now) {
    return shouldSendHeartBeat(GLOBAL_KEY, now);
  }

  private boolean shouldSendHeartBeat(String key, long now) {
    if (preferences.contains(key) && now - preferences.getLong(key, 0L) < ONE_DAY_MILLIS) {
      return false;
    }
    preferences.edit().putLong(key, now).apply();
    return true;
  }
}
