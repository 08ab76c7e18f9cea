package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class h {

  public interface a_2<T> {
    String a(T object);
  }

  /**
   * Registers one fixed f_2 value built from the two strings.
   */
  public static Component<?> a(
      String name, String version) {
    return Component.intoSet(f_2.a(name, version), f_2.class);
  }

  /**
   * The second part is computed from the Context when the component is created, not at
   * registration.
   */
  public static Component<?> b(
      String name, final a_2<Context> provider) {
    return Component.intoSetBuilder(f_2.class)
        .add(Dependency.required(Context.class))
        .factory(container -> f_2.a(name, provider.a(container.get(Context.class))))
        .build();
  }
}
