package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.q;
import com.google.firebase.components.w;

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

  private com.google.firebase.n.b_2<g> b;
  private final Set<e_2> c;
  private final Executor d;

  /**
   * The component needs a Context and every registered e_2. Its factory passes both to the package
   * constructor.
   */
  public static com.google.firebase.components.d_2<f_2> b() {
    return com.google.firebase.components.d_2.a(f_2.class)
        .b(q.i(Context.class))
        .b(q.j(e_2.class))
        .f(container -> new d_2(container.a(Context.class), container.c(e_2.class)))
        .d();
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
        new w<>(
            new com.google.firebase.n.b_2<g>() {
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
      com.google.firebase.n.b_2<g> provider,
      Set<e_2> set,
      Executor executor) {
    this.b = provider;
    this.c = set;
    this.d = executor;
  }
}
