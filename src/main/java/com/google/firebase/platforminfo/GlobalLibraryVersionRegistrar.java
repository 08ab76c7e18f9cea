package com.google.firebase.platforminfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The global registry of library versions, read by DefaultUserAgentPublisher on every call.
 */
public class GlobalLibraryVersionRegistrar {

  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  private final Set<LibraryVersion> infos = new HashSet<>();

  GlobalLibraryVersionRegistrar() {
  }

  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /**
   * The versions registered so far, as a copy.
   */
  public Set<LibraryVersion> getRegisteredVersions() {
    synchronized (infos) {
      return Collections.unmodifiableSet(new HashSet<>(infos));
    }
  }

  /**
   * Registers one library version.
   */
  public void registerVersion(String name, String version) {
    synchronized (infos) {
      infos.add(LibraryVersion.create(name, version));
    }
  }
}
