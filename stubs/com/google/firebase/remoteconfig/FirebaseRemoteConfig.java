// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves at a version that still has activateFetched(). Written from how the app calls it:
// getInstance(), getString(String), getLong(String), fetch(long) and activateFetched().
// fetch() reads the values from a properties file whose path the system property
// "firebase.remoteconfig.file" gives (stubs/remote-config.properties in this project).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds two sets of values: the fetched ones, which fetch() reads from the file, and the active
 * ones, which the getters return. Only activateFetched() moves the fetched set to the active one.
 */
public class FirebaseRemoteConfig {
    /** The system property that names the properties file fetch() reads. */
    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig sInstance;

    private Map<String, String> mActiveValues = Collections.emptyMap();
    // Null when nothing has been fetched since the last activation.
    private Map<String, String> mFetchedValues;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /**
     * Reads the file and holds its values as fetched, without making them active. The file is
     * read on every call, so the cache expiry is accepted and not used. If the system property is
     * unset or the file cannot be read, nothing is fetched and the task fails with the
     * IOException. The task is already complete when this returns.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        try {
            Map<String, String> values = readConfigFile();
            synchronized (this) {
                mFetchedValues = values;
            }
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Makes the values of the last successful fetch the active ones, replacing the active set.
     * Returns false, changing nothing, when nothing was fetched since the last activation.
     */
    public synchronized boolean activateFetched() {
        if (mFetchedValues == null) {
            return false;
        }
        mActiveValues = mFetchedValues;
        mFetchedValues = null;
        return true;
    }

    /** The active value of the key, or "" when the key has none. */
    public synchronized String getString(String key) {
        String value = mActiveValues.get(key);
        return value == null ? "" : value;
    }

    /** The active value of the key read as a number, or 0 when it is unset or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> readConfigFile() throws IOException {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IOException("The system property " + CONFIG_FILE_PROPERTY
                    + " does not name a remote config file");
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        Map<String, String> values = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            values.put(name, properties.getProperty(name));
        }
        return Collections.unmodifiableMap(values);
    }
}
