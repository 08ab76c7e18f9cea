package com.google.firebase.platforminfo;

/**
 * Publishes the user-agent string.
 */
public interface UserAgentPublisher {
  String getUserAgent();
}
