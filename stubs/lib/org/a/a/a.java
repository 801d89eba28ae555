/*
 * Stand-in for a small third-party disk cache that the app calls by its minified name org.a.a.a
 * (an ASimpleCache-like store); no registry serves it. Written from the app's calls only: one
 * folder per cache name under the app's cache directory, one file per key holding the save time,
 * the time to live and the serialized value.
 */
package org.a.a;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class a {

    private static final Map<String, a> sInstances = new HashMap<String, a>();

    private final File mDir;

    private a(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    /** The cache of this name. */
    public static synchronized a a(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        String key = dir.getAbsolutePath();
        a cache = sInstances.get(key);
        if (cache == null) {
            cache = new a(dir);
            sInstances.put(key, cache);
        }
        return cache;
    }

    /** Saves a value under the key for saveTimeSeconds seconds (0 or less: for ever). */
    public synchronized void a(String key, Serializable value, int saveTimeSeconds) {
        File file = file(key);
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeLong(System.currentTimeMillis());
                out.writeInt(saveTimeSeconds);
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            file.delete();
            throw new RuntimeException("cannot save " + key, e);
        }
    }

    /** The value saved under the key, or null when there is none or its time has run out. */
    public synchronized Object b(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                long saved = in.readLong();
                int ttl = in.readInt();
                if (expired(saved, ttl)) {
                    file.delete();
                    return null;
                }
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    /** Removes the value saved under the key. */
    public synchronized void c(String key) {
        file(key).delete();
    }

    /** Flush: drops the entries whose time has run out. */
    public synchronized void a() {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
                boolean old;
                try {
                    old = expired(in.readLong(), in.readInt());
                } finally {
                    in.close();
                }
                if (old) {
                    f.delete();
                }
            } catch (Exception e) {
                f.delete();
            }
        }
    }

    private static boolean expired(long saved, int ttlSeconds) {
        return ttlSeconds > 0 && System.currentTimeMillis() > saved + ttlSeconds * 1000L;
    }

    private File file(String key) {
        return new File(mDir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }
}
