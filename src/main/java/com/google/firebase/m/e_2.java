package com.google.firebase.m;

/**
 * A heartbeat consumer. Components of this type are collected as a set by d_2's component; the
 * type marks the parts that want heartbeats and declares nothing else.
 */
public interface e_2 {
}
