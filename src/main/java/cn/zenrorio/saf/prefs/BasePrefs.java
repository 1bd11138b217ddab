/*
 * Wraps one private SharedPreferences file opened in the constructor. The typed getters read
 * straight from it and each setter commits a single-key edit with apply. getObject and putObject
 * form a pair: putObject writes the Java-serialized bytes as one Base64 string, and getObject
 * decodes that string and deserializes it through AppObjectInputStream. Read failures come back as
 * null, and serialization IOExceptions are logged without changing the stored value.
 */
package cn.zenrorio.saf.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Typed access to one SharedPreferences file; objects are stored as Base64 of Java serialization.
 */
public class BasePrefs {

    private static final String TAG = "BasePrefs";

    /**
     * Protected so subclasses can add their own accessors on the same file.
     */
    protected final SharedPreferences prefs;

    protected BasePrefs(Context context, String name) {
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Returns the object stored by {@link #putObject}, or null when the key is absent or its value
     * cannot be read back (e.g. the class changed since it was written).
     */
    public Object getObject(String key) {
        String encoded;
        try {
            // getString throws ClassCastException when the key holds a non-String value, such as
            // one written by putInt; that case is treated as absent.
            encoded = prefs.getString(key, null);
        } catch (ClassCastException e) {
            return null;
        }
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            // DEFAULT decoding accepts the NO_WRAP output of putObject. Bad Base64, unknown or
            // changed classes and corrupt streams all throw here and end in the catch, which
            // returns null.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            in = new AppObjectInputStream(new ByteArrayInputStream(bytes));
            // The result is returned as Object; callers cast it to the type they stored.
            return in.readObject();
        } catch (Exception e) {
            Log.w(TAG, "Cannot read object under key " + key, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Stores a Serializable object under the key; null removes the key. An object that cannot be
     * serialized is logged and leaves the stored value unchanged.
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
            return;
        }
        // Only the top-level object is checked here; a non-serializable field inside it raises
        // NotSerializableException during writeObject, an IOException caught below, and nothing is
        // stored.
        if (!(value instanceof Serializable)) {
            Log.e(TAG, "Not Serializable, not stored under key " + key + ": " + value.getClass().getName());
            return;
        }
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Flushing before toByteArray moves the stream's buffered data into the byte array.
            out.flush();
            // NO_WRAP keeps the Base64 text on one line with no newline characters.
            prefs.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException e) {
            Log.e(TAG, "Cannot serialize object under key " + key, e);
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are ignored because the streams only wrap in-memory byte arrays.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    /** Resolves classes through the app's class loader first. */
    private static final class AppObjectInputStream extends ObjectInputStream {
        AppObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                // Loads without running static initializers. A name this loader cannot find, such
                // as a primitive like "int", falls back to the default resolution.
                return Class.forName(desc.getName(), false, BasePrefs.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
