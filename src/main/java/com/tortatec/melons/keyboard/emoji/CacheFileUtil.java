/*
 * Stores JSON text in a cache file as serialized String objects and reads it back, falling back to
 * a bundled asset of the same name when no cache file exists. Both methods choose the directory by
 * the same rule and keep it in the shared static cacheRoot. A file written while external storage
 * was mounted is therefore found again only while it still is. Appended writes are made to look
 * like one continuous object stream, which lets the reader loop and keep the last String it meets.
 */
package com.tortatec.melons.keyboard.emoji;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;

public class CacheFileUtil {
    /** Three days in milliseconds. */
    private static final long CACHE_REMAIN_TIME = 3 * 24 * 60 * 60 * 1000l;
    private static File cacheRoot;

    /**
     * Writes nothing when context is null or its activity is finishing. With isAdd false the file
     * is replaced; with isAdd true the new String is added after the ones already there.
     */
    public static void writeJson(Context context, String json, String fileName, long persistentTime, boolean isAdd) {
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        cacheRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : context.getCacheDir();
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File cacheFile = new File(cacheRoot, fileName);
            boolean isFileExist = cacheFile.exists();
            fos = new FileOutputStream(cacheFile, isAdd);
            oos = new ObjectOutputStream(fos);
            // A new ObjectOutputStream writes a 4-byte stream header when it is created. Cutting
            // those 4 bytes off (truncate also moves the position back) keeps the file a single
            // stream, so the reader does not meet a second header in the middle.
            if (isAdd && isFileExist) {
                FileChannel outChan = fos.getChannel();
                long pos = outChan.position();
                outChan.truncate(pos - 4);
            }
            oos.writeObject(json);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Returns the last String in the cache file, or in the asset when there is no cache file.
     * Returns an empty string when neither can be opened or the first read fails, and keeps the
     * last good value if a later read fails.
     */
    public static String readJson(Context context, String fileName) {
        InputStream fis = null;
        ObjectInputStream in = null;
        String json = "";
        try {
            cacheRoot = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context.getExternalCacheDir() : context.getCacheDir();
            File cacheFile = new File(cacheRoot, fileName);
            if (!cacheFile.exists()) {
                fis = context.getAssets().open(fileName);
            } else {
                fis = new FileInputStream(cacheFile);
            }
            // The cache holds only Strings, which are read without resolving a class; an object
            // of any class is refused before it is made.
            in = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
                    throw new InvalidClassException(desc.getName(), "not a String");
                }
            };
            // Each pass reads one serialized String, so with appended writes the most recent one
            // overwrites json and is returned.
            while (fis.available() > 0) {
                json = (String) in.readObject();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
}
