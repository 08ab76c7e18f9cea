/*
 * Builds components that add a LibraryVersion to the set collected by DefaultUserAgentPublisher.
 * create adds a fixed version, and fromContext adds a version read from the app Context when the
 * component is built.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

  public interface VersionExtractor<T> {
    String extract(T object);
  }

  /**
   * Registers one fixed LibraryVersion value built from the two strings.
   */
  public static Component<?> create(
      String name, String version) {
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  public static Component<?> fromContext(
      String name, final VersionExtractor<Context> provider) {
    // The extractor runs inside the factory, when the container supplies the Context.
    return Component.intoSetBuilder(LibraryVersion.class)
        .add(Dependency.required(Context.class))
        .factory(container ->
            LibraryVersion.create(name, provider.extract(container.get(Context.class))))
        .build();
  }
}
