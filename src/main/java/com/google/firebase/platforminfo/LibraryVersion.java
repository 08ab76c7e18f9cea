/*
 * An immutable pair of name and version. Equality and hash use both strings, so equal pairs
 * collapse to one entry in a HashSet such as the global registrar's.
 */
package com.google.firebase.platforminfo;

/**
 * A library's name and version. Two values are equal when both parts are.
 */
public final class LibraryVersion {

  private final String libraryName;
  private final String version;

  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  public static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  public String getLibraryName() {
    return libraryName;
  }

  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof LibraryVersion)) {
      return false;
    }
    LibraryVersion that = (LibraryVersion) other;
    return libraryName.equals(that.libraryName) && version.equals(that.version);
  }

  @Override
  public int hashCode() {
    // Combines the two hashes as name*31 + version, which matches equals; both fields must be
    // non-null, or equals and hashCode throw.
    return libraryName.hashCode() * 31 + version.hashCode();
  }
}
