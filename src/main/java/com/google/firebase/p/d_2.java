package com.google.firebase.p;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The global registry of library versions, read by c_2 on every call.
 */
public class d_2 {

  private static final d_2 a = new d_2();

  private final Set<f_2> b = new HashSet<>();

  d_2() {
  }

  public static d_2 a() {
    return a;
  }

  /**
   * The versions registered so far, as a copy.
   */
  public Set<f_2> b() {
    synchronized (b) {
      return Collections.unmodifiableSet(new HashSet<>(b));
    }
  }

  /**
   * Registers one library version.
   */
  public void c(String name, String version) {
    synchronized (b) {
      b.add(f_2.a(name, version));
    }
  }
}
