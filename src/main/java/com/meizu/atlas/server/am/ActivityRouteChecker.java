package com.meizu.atlas.server.am;

/**
 * Tells the host's stub activities from the others.
 */
public class ActivityRouteChecker {

    public static boolean isStubActivity(String className) {
        // A prefix test: any class under the stub package counts, and null is never a stub.
        return className != null && className.startsWith(ActivityRouter.STUB_PACKAGE);
    }
}
