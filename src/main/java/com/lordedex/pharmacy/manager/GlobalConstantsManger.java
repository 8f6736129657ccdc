/*
 * Holds a single process-wide mutable string, clerkUrl, which starts as null.
 */
package com.lordedex.pharmacy.manager;

public class GlobalConstantsManger {

    public static String clerkUrl;

}
