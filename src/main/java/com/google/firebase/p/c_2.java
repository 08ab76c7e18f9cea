package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {

  private final String a;
  private final d_2 b;

  public static Component<i> b() {
    return Component.builder(i.class)
        .add(Dependency.setOf(f_2.class))
        .factory(container -> new c_2(container.setOf(f_2.class), d_2.a()))
        .build();
  }

  c_2(Set<f_2> libraries, d_2 source) {
    this.a = d(libraries);
    this.b = source;
  }

  /**
   * Joins entries as "b()/c()" separated by single spaces. Two entries "x","1" and "y","2" give
   * "x/1 y/2", and an empty set gives "". Order follows the set's iterator.
   */
  private static String d(Set<f_2> libraries) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<f_2> it = libraries.iterator(); it.hasNext(); ) {
      f_2 library = it.next();
      builder.append(library.b()).append('/').append(library.c());
      if (it.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String a() {
    // The fixed part is built once. The source set is read again on every call and appended after
    // a space only when it is non-empty.
    if (b.b().isEmpty()) {
      return a;
    }
    return a + ' ' + d(b.b());
  }
}
