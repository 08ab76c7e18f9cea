package com.google.firebase.heartbeatinfo;

/**
 * A heartbeat consumer. Components of this type are collected as a set by DefaultHeartBeatInfo's
 * component; the type marks the parts that want heartbeats and declares nothing else.
 */
public interface HeartBeatConsumer {
}
