/*
 * Reports which heartbeat is due for a tag; each kind carries a fixed code from 0 to 3.
 */
package com.google.firebase.heartbeatinfo;

public interface HeartBeatInfo {
  enum HeartBeat {
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeat(int code) {
      this.code = code;
    }

    public int getCode() {
      return this.code;
    }
  }


  HeartBeat getHeartBeatCode(String tag);
}
