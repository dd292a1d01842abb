/*
 * Copies the native libraries packed under lib/ in an APK into one flat output directory, choosing
 * for each library file name the copy built for this device's ABI. The main path opens the archive
 * as a ZipFile, groups every lib/ entry by its bare file name, and lets selectAbiLib pick one path
 * per name, preferring Build.CPU_ABI over Build.CPU_ABI2. Any exception in that pass is logged,
 * rethrown and caught at the outermost level, which then runs extractNativeLibsStreaming over the
 * same APK and output directory. Both paths rely on isAbiPath, which matches an ABI only as a
 * whole directory name.
 */
package com.meizu.atlas.server.plugin;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class NativeLibExtractor {
    private static final String TAG = NativeLibExtractor.class.getSimpleName();

    /**
     * An existing file with the same name is overwritten, and a library with no path for either
     * ABI is skipped. The first failure ends this pass: files already written stay, the failing
     * one is deleted, and the streaming fallback then starts again from the first entry.
     */
    public static void extractNativeLibs(String apkFileName, String outputDir) {
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            try {
                zipFile = new ZipFile(apkFileName);

                Enumeration<? extends ZipEntry> entries = zipFile.entries();

                // Maps each full entry path to its entry, so the path chosen later can be opened
                // again.
                Map<String, ZipEntry> soName2Entry = new HashMap<String, ZipEntry>();

                // Maps each bare file name to every full path that carries it, e.g. libfoo.so to
                // {lib/arm64-v8a/libfoo.so, lib/armeabi-v7a/libfoo.so}. TreeSet keeps the paths
                // sorted, so when several paths match one ABI, selectAbiLib picks the same one on
                // every run.
                Map<String, Set<String>> soName2AbiPaths = new HashMap<String, Set<String>>(1);

                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();

                    String entryName = entry.getName();
                    // Entries whose name holds ../ are skipped, with only a debug log.
                    if(entryName.contains("../")){
                        Log.d(TAG, "Path traversal attack prevented");
                        continue;
                    }

                    // Only entries under lib/ are treated as libraries, and directory entries
                    // carry no data to copy.
                    if (!entryName.startsWith("lib/")) continue;

                    if (entry.isDirectory()) {
                        continue;
                    }

                    soName2Entry.put(entryName, entry);

                    // Only the last path segment names the output file, so the copies from every
                    // ABI folder compete for one name in the flat output directory.
                    String soFileName = new File(entryName).getName();
                    Set<String> abiPaths = soName2AbiPaths.get(soFileName);
                    if (abiPaths == null) {
                        abiPaths = new TreeSet<String>();
                        soName2AbiPaths.put(soFileName, abiPaths);
                    }
                    abiPaths.add(entryName);
                }

                Set<String> distinct_so_names = soName2AbiPaths.keySet();

                Iterator<String> so_name_iterator = distinct_so_names.iterator();
                String so_name;

                String abiPath;

                while (so_name_iterator.hasNext()) {
                    so_name = so_name_iterator.next();
                    Log.e(TAG, ".so name=" + so_name);
                    // Yields a path under Build.CPU_ABI if there is one, otherwise one under
                    // Build.CPU_ABI2, otherwise null.
                    abiPath = selectAbiLib(soName2AbiPaths.get(so_name));

                    // A library built only for other ABIs is not copied at all.
                    if (abiPath == null) continue;

                    File file = new File(outputDir, so_name);

                    // Any file left from an earlier extraction is removed before the new copy is
                    // written.
                    if (file.exists()) {
                        file.delete();
                    }

                    in = null;
                    // Both streams are reset for each library, so the finally block below closes
                    // only this iteration's pair.
                    out = null;
                    try {
                        in = zipFile.getInputStream(soName2Entry.get(abiPath));
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }

                        out.flush();
                        // sync forces the bytes onto storage before the copy is logged as done.
                        out.getFD().sync();

                        Log.i(TAG, String.format("copy so(%s) for %s to %s ok!", so_name, abiPath, file.getPath()));
                    } catch (Exception e) {
                        // The partly written file is deleted and the error is rethrown, which ends
                        // this pass and leads to the streaming fallback.
                        Log.i(TAG, "interrupt, " + String.format("copy so(%s) for %s to %s failed!", so_name, abiPath, file.getPath()) + ", delete this file later if exists.");
                        if (file.exists()) file.delete();
                        throw e;
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            } catch (Exception e) {
                // Rethrown so that the outermost catch switches to the streaming path; the finally
                // below closes the ZipFile before that happens.
                Log.w(TAG, e);
                throw e;
            } finally {
                try {
                    if (zipFile != null) {
                        zipFile.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

        } catch (Exception e) {
            // The fallback logs its exceptions rather than throwing them, so callers of
            // extractNativeLibs see no exception from either pass.
            extractNativeLibsStreaming(apkFileName, outputDir);
        }
    }


    /**
     * Reads the archive sequentially and judges each entry alone, with no grouping by name. Every
     * entry matching the ABI is written, and a later entry with the same file name replaces an
     * earlier one, unless the earlier one is for Build.CPU_ABI and the later one is not. Errors are
     * only logged.
     */
    private static void extractNativeLibsStreaming(String apkFileName, String outputDir) {
        ZipInputStream zis = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        CheckedInputStream checksum = null;

        try {
            try {
                File apkFile = new File(apkFileName);
                fis = new FileInputStream(apkFile);
                checksum = new CheckedInputStream(fis, new CRC32());
                // A 128 KB buffer sits under the ZipInputStream, and the copy buffer below has the
                // same size.
                BufferedInputStream bis = new BufferedInputStream(checksum, 1024 * 128);
                zis = new ZipInputStream(bis);
                try {
                    ZipEntry zentry;
                    byte data[] = new byte[1024 * 128];
                    int count;
                    // Holds the file names already written from a Build.CPU_ABI path. A later
                    // match for the same name under Build.CPU_ABI2 is then skipped.
                    Set<String> primaryAbiNames = new HashSet<String>();
                    while ((zentry = zis.getNextEntry()) != null) {
                        String entryName = zentry.getName();
                        if(entryName.contains("../")){
                            Log.d(TAG, "Path traversal attack prevented");
                            continue;
                        }
                        if (!entryName.startsWith("lib/")) continue;

                        if (zentry.isDirectory()) {
                            continue;
                        }

                        String soName = new File(entryName).getName();

                        // A one-element set lets selectAbiLib judge this entry on its own: it
                        // returns the path when the path is under either ABI, and null otherwise.
                        Set<String> abiPath = new TreeSet<String>();
                        abiPath.add(entryName);

                        String abiPathSel = selectAbiLib(abiPath);

                        if (abiPathSel == null) continue;

                        // With CPU_ABI arm64-v8a and CPU_ABI2 armeabi-v7a: lib/armeabi-v7a/libx.so
                        // is written first, then lib/arm64-v8a/libx.so overwrites it and records
                        // libx.so, and any later lib/armeabi-v7a/libx.so is skipped.
                        boolean primaryAbi = isAbiPath(abiPathSel, Build.CPU_ABI);
                        if (!primaryAbi && primaryAbiNames.contains(soName)) continue;
                        if (primaryAbi) primaryAbiNames.add(soName);

                        if (zentry.isDirectory()) {
                            new File(outputDir, soName).mkdirs();
                            continue;
                        }

                        File file = new File(outputDir, soName);

                        if (file.exists()) {
                            file.delete();
                        }

                        // Creates the output directory if it does not exist yet.
                        new File(file.getParent()).mkdirs();
                        fos = new FileOutputStream(file);

                        // ZipInputStream.read returns -1 at the end of the current entry, not at
                        // the end of the archive, so this loop copies exactly one entry.
                        while ((count = zis.read(data, 0, data.length)) != -1) {
                            fos.write(data, 0, count);
                        }

                        fos.flush();
                        fos.getFD().sync();
                        Log.i(TAG, String.format("copy so(%s) for %s to %s ok!", soName, abiPathSel, file.getPath()));
                        fos.close();
                    }
                } finally {
                    // Closing the zip stream also closes the buffered, checked and file streams
                    // beneath it.
                    zis.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
            } catch (Exception e) {
                // Any error ends the pass with only a log entry, and files already written remain.
                Log.w(TAG, e);
            }
        } finally {
            try {
                if (zis != null) {
                    zis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Tries Build.CPU_ABI against every path first, in the set's order, and falls back to
     * Build.CPU_ABI2 only when none matches. Returns null for a null or empty set or when neither
     * matches.
     */
    private static String selectAbiLib(Set<String> list) {
        if (list != null && list.size() > 0) {
            for (String abiLib : list) {
                if (isAbiPath(abiLib, Build.CPU_ABI)) {
                    return abiLib;
                }
            }

            for (String abiLib : list) {
                if (isAbiPath(abiLib, Build.CPU_ABI2)) {
                    return abiLib;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * The ABI must be a whole directory of the path: with "armeabi", lib/armeabi/x.so matches and
     * lib/armeabi-v7a/x.so does not.
     */
    private static boolean isAbiPath(String path, String abi) {
        // A null or empty ABI never matches, so an empty Build.CPU_ABI2 adds no candidates.
        return !TextUtils.isEmpty(abi) && path.contains("/" + abi + "/");
    }
}
