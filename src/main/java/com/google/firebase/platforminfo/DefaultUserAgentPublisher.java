/*
 * Builds a user-agent string from the LibraryVersion components. That part is formatted once at
 * construction, and the versions in the global registrar are appended on each call. It is
 * registered as a UserAgentPublisher component that depends on the set of LibraryVersion
 * components.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String libraryUserAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> new DefaultUserAgentPublisher(
            container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance()))
        .build();
  }

  DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar source) {
    this.libraryUserAgent = toUserAgent(libraries);
    this.registrar = source;
  }

  /**
   * Joins entries as "name/version" separated by single spaces. Two entries "x","1" and "y","2"
   * give "x/1 y/2", and an empty set gives "". Order follows the set's iterator.
   */
  private static String toUserAgent(Set<LibraryVersion> libraries) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<LibraryVersion> it = libraries.iterator(); it.hasNext(); ) {
      LibraryVersion library = it.next();
      builder.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (it.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String getUserAgent() {
    // The registrar is read on every call, so versions registered after construction still appear;
    // with none registered, no trailing space is added.
    if (registrar.getRegisteredVersions().isEmpty()) {
      return libraryUserAgent;
    }
    // For example, a component library "x/1" with a registered "y/2" gives "x/1 y/2".
    return libraryUserAgent + ' ' + toUserAgent(registrar.getRegisteredVersions());
  }
}
