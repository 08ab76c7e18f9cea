package com.google.firebase.m;

public interface f_2 {
  /**
   * COMBINED's code 3 equals SDK (1) | GLOBAL (2), so the codes also work as bit flags.
   */
  enum a_2 {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int g;

    a_2(int g) {
      this.g = g;
    }

    public int l() {
      return this.g;
    }
  }


  a_2 a(String tag);
}
