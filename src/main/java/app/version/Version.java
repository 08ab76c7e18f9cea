/*
 * Holds a major.minor.patch version. Comparison, hashing and equality all use one packed integer
 * with one byte per part. current is the app's own version.
 */
package app.version;

public final class Version implements Comparable<Version> {
	public static final Version current = new Version(1, 3, 31);

	private final int packed;

	private final int major;
	private final int minor;
	private final int patch;

	public Version(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.packed = encode(major, minor, patch);
	}

	// 各要素を1バイトずつ詰めた比較用の値
	private int encode(int major, int minor, int patch) {
		// Each part must be 0 to 255 so it fits in its byte; a value of 256 would carry into the
		// next part, so it is rejected. Example: 1.3.31 packs to 65536 + 768 + 31 = 66335.
		if (major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch) {
			String message = "Version components are out of range: " + major + "." + minor + "." + patch;
			throw new IllegalArgumentException(message);
		}
		return (major << 16) + (minor << 8) + patch;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		final Version version = other instanceof Version ? (Version)other : null;
		if (version != null) {
			return this.packed == version.packed;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return packed;
	}

	@Override
	public int compareTo(Version other) {
		// Packed values lie between 0 and 16777215, so the subtraction cannot overflow and its
		// sign orders the versions.
		return this.packed - other.packed;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
