package com.google.firebase.m;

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

/**
 * Reports whether a heartbeat is due for a tag, for all tags, for both or for neither. It combines
 * two checks made at the same instant.
 */
public class d_2 implements f_2  {

  private static final ThreadFactory a =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  private com.google.firebase.inject.Provider<g> b;
  private final Set<e_2> c;
  private final Executor d;

  /**
   * The component needs a Context and every registered e_2. Its factory passes both to the package
   * constructor.
   */
  public static Component<f_2> b() {
    return Component.builder(f_2.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(e_2.class))
        .factory(container -> new d_2(container.get(Context.class), container.setOf(e_2.class)))
        .build();
  }

  @Override
  public f_2.a_2 a(String tag) {
    // Both checks share one timestamp, so they are evaluated at the same instant.
    long now = System.currentTimeMillis();
    boolean tagHasBeat = b.get().d(tag, now);
    boolean globalHasBeat = b.get().c(now);

    // Both flags set must map to COMBINED, so this test comes first. After that only one flag can
    // be set, and the order of the two tests below does not matter.
    if (tagHasBeat && globalHasBeat) {
      return f_2.a_2.COMBINED;
    }
    if (globalHasBeat) {
      return f_2.a_2.GLOBAL;
    }
    if (tagHasBeat) {
      return f_2.a_2.SDK;
    }
    return f_2.a_2.NONE;
  }

  d_2(
      Context context, final Set<e_2> set) {
    this(
        new Lazy<>(
            new com.google.firebase.inject.Provider<g>() {
              @Override
              public g get() {
                return g.a(context);
              }
            }),
        set,
        new ThreadPoolExecutor(
            /* corePoolSize= */ 0,
            /* maximumPoolSize= */ 1,
            /* keepAliveTime= */ 30L,
            /* unit= */ TimeUnit.SECONDS,
            /* workQueue= */ new LinkedBlockingQueue<>(),
            a));
  }

  d_2(
      com.google.firebase.inject.Provider<g> provider,
      Set<e_2> set,
      Executor executor) {
    this.b = provider;
    this.c = set;
    this.d = executor;
  }
}
