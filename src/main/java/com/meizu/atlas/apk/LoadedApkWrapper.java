package com.meizu.atlas.apk;

import com.meizu.atlas.reflect.ReflectionHelper;

/**
 * A LoadedApk of the activity thread, reached by reflection.
 */
public class LoadedApkWrapper {

    private final Object loadedApk;

    /**
     * The wrapper reads and writes fields of this object by name, so it must be a LoadedApk with
     * an mClassLoader field.
     */
    public LoadedApkWrapper(Object loadedApk) {
        this.loadedApk = loadedApk;
    }

    /** The class loader that the LoadedApk hands out for its package from now on. */
    public void setClassLoader(ClassLoader classLoader) {
        // Writes the private field directly, found in the object's class or a superclass; a
        // missing field throws IllegalStateException.
        ReflectionHelper.on(loadedApk).set("mClassLoader", classLoader);
    }
}
