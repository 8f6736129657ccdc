/*
 * Expects compareVersion to return 1, -1 or 0 by comparing dot-separated parts as numbers, with a
 * missing part matching zero.
 */
package com.lordedex.pharmacy.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionToolsTest {

    @Test
    public void comparesDottedPartsAsNumbers() {
        // As text "1.10.0" sorts before "1.9.9", but as numbers the second part, 10, beats 9.
        assertEquals(1, VersionTools.compareVersion("1.10.0", "1.9.9"));
        assertEquals(-1, VersionTools.compareVersion("1.0.9", "1.0.10"));
        assertEquals(-1, VersionTools.compareVersion("1.2", "2.0.0"));
        assertEquals(0, VersionTools.compareVersion("1.2", "1.2.0"));
        assertEquals(1, VersionTools.compareVersion("1.2.0.1", "1.2"));
    }
}
