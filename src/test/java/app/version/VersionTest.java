/*
 * Checks that Version orders by major, then minor, then patch, that Version.current equals 1.3.31
 * and prints as "1.3.31", and that a component below 0 or above 255 makes the constructor throw
 * IllegalArgumentException.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void ordersByMajorMinorPatch() {
        assertTrue(new Version(1, 3, 32).compareTo(Version.current) > 0);
        // 1.4.0 beats 1.3.255, so minor outranks any patch value.
        assertTrue(new Version(1, 4, 0).compareTo(new Version(1, 3, 255)) > 0);
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertTrue(new Version(0, 9, 9).compareTo(Version.current) < 0);
        assertEquals(new Version(1, 3, 31), Version.current);
        assertEquals("1.3.31", Version.current.toString());
    }

    @Test
    public void componentsOutsideOneByteAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(1, -1, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(1, 0, 256));
    }
}
