package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

  public interface a_2<T> {
    String a(T object);
  }

  /**
   * Registers one fixed f_2 value built from the two strings.
   */
  public static com.google.firebase.components.d_2<?> a(
      String name, String version) {
    return com.google.firebase.components.d_2.g(f_2.a(name, version), f_2.class);
  }

  /**
   * The second part is computed from the Context when the component is created, not at
   * registration.
   */
  public static com.google.firebase.components.d_2<?> b(
      String name, final a_2<Context> provider) {
    return com.google.firebase.components.d_2.h(f_2.class)
        .b(q.i(Context.class))
        .f(container -> f_2.a(name, provider.a(container.a(Context.class))))
        .d();
  }
}
