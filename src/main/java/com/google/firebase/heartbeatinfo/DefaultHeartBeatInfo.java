/*
 * Decides which heartbeat kinds are due for a tag by asking HeartBeatInfoStorage, which is created
 * lazily. It is registered as a HeartBeatInfo component that needs a Context and the set of
 * HeartBeatConsumer components. The package constructor wraps storage creation in a Lazy provider
 * and builds a single-thread executor. The other constructor takes the provider, the consumer set
 * and the executor as given.
 */
package com.google.firebase.heartbeatinfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultHeartBeatInfo implements HeartBeatInfo  {

  private static final ThreadFactory THREAD_FACTORY =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  private com.google.firebase.inject.Provider<HeartBeatInfoStorage> storageProvider;
  private final Set<HeartBeatConsumer> consumers;
  private final Executor backgroundExecutor;

  /**
   * The component needs a Context and every registered HeartBeatConsumer. Its factory passes both
   * to the package constructor.
   */
  public static Component<HeartBeatInfo> component() {
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(container -> new DefaultHeartBeatInfo(
            container.get(Context.class), container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  @Override
  public HeartBeatInfo.HeartBeat getHeartBeatCode(String tag) {
    // One timestamp serves both checks, so the tag record and the global record receive the same
    // time.
    long now = System.currentTimeMillis();
    // Each storage check also records now when it returns true, so a second call for the same tag
    // within a day gives NONE.
    boolean tagHasBeat = storageProvider.get().shouldSendSdkHeartBeat(tag, now);
    boolean globalHasBeat = storageProvider.get().shouldSendGlobalHeartBeat(now);

    // COMBINED must be tested first, and GLOBAL wins over SDK when only one is due. For example, a
    // new tag after today's global beat gives SDK.
    if (tagHasBeat && globalHasBeat) {
      return HeartBeatInfo.HeartBeat.COMBINED;
    }
    if (globalHasBeat) {
      return HeartBeatInfo.HeartBeat.GLOBAL;
    }
    if (tagHasBeat) {
      return HeartBeatInfo.HeartBeat.SDK;
    }
    return HeartBeatInfo.HeartBeat.NONE;
  }

  DefaultHeartBeatInfo(
      Context context, final Set<HeartBeatConsumer> set) {
    // Lazy defers HeartBeatInfoStorage.getInstance, and with it the preferences lookup, until the
    // provider is first asked for storage.
    this(
        new Lazy<>(
            new com.google.firebase.inject.Provider<HeartBeatInfoStorage>() {
              @Override
              public HeartBeatInfoStorage get() {
                return HeartBeatInfoStorage.getInstance(context);
              }
            }),
        set,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            /* unit= */ TimeUnit.SECONDS,
            /* workQueue= */ new LinkedBlockingQueue<>(),
            THREAD_FACTORY));
  }

  /**
   * Stores all three parts exactly as given, with no checks.
   */
  DefaultHeartBeatInfo(
      com.google.firebase.inject.Provider<HeartBeatInfoStorage> provider,
      Set<HeartBeatConsumer> set,
      Executor executor) {
    this.storageProvider = provider;
    this.consumers = set;
    this.backgroundExecutor = executor;
  }
}
