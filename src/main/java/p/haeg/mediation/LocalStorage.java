/*
 * Persists SDK settings and cached data in a private SharedPreferences file and as files in a
 * "GEFiles" folder under the app's files directory. All state is static: getInstance(Context)
 * creates the single instance through StorageFactory using the application context, and the
 * constructor sets the shared prefs, editor and directory. Until that call has run, getInstance()
 * without a context returns null. Objects are stored as Gson JSON strings, and SafeStack values
 * are read back with a parameterised type built at runtime from the element class.
 */
package p.haeg.mediation;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public class LocalStorage {

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static AppDatabaseHelper fileManager;
    public static String storageDir;
    public static LocalStorage instance;

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        // All writes share this one editor; apply() persists asynchronously, while putStringCommit
        // uses commit() to write synchronously.
        editor = prefs.edit();
        storageDir = context.getFilesDir() + "/GEFiles";
    }

    public static LocalStorage getInstance() {
        return instance;
    }

    public static LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new StorageFactory(context).create();
            // The file manager is set only when the instance is first created, alongside it.
            fileManager = AppDatabaseHelper.getInstance(context);
        }
        return instance;
    }


    public static AppDatabaseHelper getFileManager() {
        return fileManager;
    }

    public boolean getBoolean(String field, boolean defval) {
        return prefs.getBoolean(field, defval);
    }

    public long getLong(String field, long defval) {
        return prefs.getLong(field, defval);
    }

    public String getString(String field, String defval) {
        return prefs.getString(field, defval);
    }

    public void putLong(String field, long defval) {
        editor.putLong(field, defval).apply();
    }

    public boolean contains(String field) {
        return prefs.contains(field);
    }

    public void putBoolean(String field, boolean defval) {
        editor.putBoolean(field, defval).apply();
    }

    public void putString(String field, String defval) {
        editor.putString(field, defval).apply();
    }

    public void putStringCommit(String field, String defval) {
        editor.putString(field, defval).commit();
    }

    public void remove(String field) {
        editor.remove(field).apply();
    }

    public void saveFile(String fileName, String text, String flagField, String isFresh) {
        // The stored flag and the timestamp under isFresh are written only if the file write
        // succeeds, so a failed save leaves both as they were.
        if (FileUtils.writeFile(storageDir, text, fileName)) {
            putBoolean(flagField, true);
            putLong(isFresh, System.currentTimeMillis());
        }

    }

    public String readFile(String fileName, String fileCorruptedField) {
        try {
            String content = FileUtils.readFile(storageDir, fileName);
            // FileUtils.readFile gives null when the file cannot be read.
            if (content == null) throw new java.io.IOException("no readable file");
            return content;
        } catch (Exception e) {
            // A corruption report is sent only when the given preference is true; the exception is
            // logged either way.
            if (getBoolean(fileCorruptedField, false)) {
                ImpressionReporter.report(ErrorType.FILE_CORRUPTED, "Couldn't read local file: '" + storageDir + "/" + fileName + "'\n" + e.getMessage());
            }
            SdkLogger.logException(e);
        }
        // Any read failure yields an empty string rather than null.
        return "";
    }

    public <T> SafeStack<T> getObject(String field, Class<T> typeClass) {
        // Starts with an empty stack, which is what callers get when the key is absent or parsing
        // fails.
        SafeStack<T> result = new SafeStack();
        try {
            Gson gson;
            String json;
            try {
                gson = new GsonBuilder().create();
                json = prefs.getString(field, null);
                if (json == null) return result;
                // The type is built from typeClass at runtime so Gson can build elements of the
                // requested class inside the SafeStack.
                result = gson.fromJson(json, $Gson$Types.newParameterizedTypeWithOwner(null, SafeStack.class, typeClass));
            } catch (JsonSyntaxException | JsonIOException e) {
                gson = new GsonBuilder().create();
                json = prefs.getString(field, null);
                if (json == null) return result;
                result = gson.fromJson(json, $Gson$Types.newParameterizedTypeWithOwner(null, SafeStack.class, typeClass));
            }
        } catch (RuntimeException e) {
            SdkLogger.logException(e);
            ImpressionReporter.report(ErrorType.DEBUG, AppUtils.stackTraceToString(e));
        }
        return result;
    }

    public <I> void putStoredValue(String field, SafeStack<I> value) {
        try {
            Type type = new TypeToken<SafeStack<I>>() {
            }.getType();
            putObject(field, value, type);
        } catch (RuntimeException e) {
            SdkLogger.logException(e);
        }

    }

    public <T> void putObject(String field, T value, Type type) {
        try {
            if (value == null) {
                // Putting a null string through a SharedPreferences editor removes the key.
                editor.putString(field, null).apply();
            } else {
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(value, type);
                putString(field, json);
            }

        } catch (JsonIOException e) {
            SdkLogger.logException(e);
        }
    }

    public void removeKeys(String... keys) {
        // An empty key list returns without calling apply.
        if (keys.length < 1) return;
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public static class StorageFactory {

        public final WeakReference<Context> contextRef;

        public StorageFactory(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Only the application context is kept, held weakly, so a passed-in Activity is not
            // retained.
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public LocalStorage create() {
            return new LocalStorage(contextRef.get());
        }
    }
}
