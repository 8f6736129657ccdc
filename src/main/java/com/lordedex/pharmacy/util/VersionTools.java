package com.lordedex.pharmacy.util;

public class VersionTools {

    /**
     * 1 when version a is newer than b, 0 when equal, -1 when older, by dotted numeric parts; a
     * missing part counts as 0 ("1.2" equals "1.2.0").
     */
    public static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int numA = i < partsA.length ? Integer.parseInt(partsA[i].trim()) : 0;
            int numB = i < partsB.length ? Integer.parseInt(partsB[i].trim()) : 0;
            if (numA != numB) {
                return numA > numB ? 1 : -1;
            }
        }
        return 0;
    }
}
