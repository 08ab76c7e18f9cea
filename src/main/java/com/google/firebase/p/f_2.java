package com.google.firebase.p;

/**
 * A library's name and version. Two values are equal when both parts are.
 */
public final class f_2 {

  private final String a;
  private final String b;

  private f_2(String name, String version) {
    this.a = name;
    this.b = version;
  }

  public static f_2 a(String name, String version) {
    return new f_2(name, version);
  }

  public String b() {
    return a;
  }

  public String c() {
    return b;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof f_2)) {
      return false;
    }
    f_2 that = (f_2) other;
    return a.equals(that.a) && b.equals(that.b);
  }

  @Override
  public int hashCode() {
    return a.hashCode() * 31 + b.hashCode();
  }
}
