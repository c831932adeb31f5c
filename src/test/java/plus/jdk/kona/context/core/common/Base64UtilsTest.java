/*
 * Checks that Base64Utils turns bytes into Base64 text and back again, and that decoding null
 * gives null instead of throwing.
 */
package plus.jdk.kona.context.core.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64UtilsTest {

    @Test
    void encodesAndDecodes() {
        byte[] kona = "kona".getBytes(StandardCharsets.UTF_8);
        assertEquals("a29uYQ==", Base64Utils.encodeToString(kona));
        assertArrayEquals(kona, Base64Utils.decodeFromString("a29uYQ=="));
        // A null input gives null rather than an empty array, so callers must check for null.
        assertNull(Base64Utils.decodeFromString(null));
    }
}
