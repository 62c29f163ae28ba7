// Stands in for Firebase Remote Config (needs Google's servers): this class also holds the server's side.
// setServerValue publishes a value as the console would and tells the update listeners; fetchAndActivate
// makes the published values the active ones, which getString reads ("" when unset).
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> server = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final List<ConfigUpdateListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        listeners.add(listener);
    }

    /** The task's result tells whether the active values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(server);
        active.clear();
        active.putAll(server);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value != null ? value : "";
    }

    public void setServerValue(String key, String value) {
        synchronized (this) {
            server.put(key, value);
        }
        ConfigUpdate update = new ConfigUpdate(Collections.singleton(key));
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConfigUpdateListener listener : listeners) listener.onUpdate(update);
        });
    }
}
