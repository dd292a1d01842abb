package com.meizu.atlas.loader;

import dalvik.system.DexClassLoader;

/**
 * Loads a plugin's classes from its APK, with its native libraries, and the host's through the
 * parent.
 */
public class PluginClassLoader extends DexClassLoader {

    /**
     * Parent-first delegation: a class the parent can load is never taken from the APK.
     */
    public PluginClassLoader(String apkPath, String optimizedDirectory, String libraryPath, ClassLoader parent) {
        super(apkPath, optimizedDirectory, libraryPath, parent);
    }
}
