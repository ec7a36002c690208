/*
 * Holds string key-value statistics in memory, tracks whether they differ from the copy saved
 * under config/skv, and writes that copy on save; the heartbeat uploads the values and calls save
 * only after a successful upload.
 */
package com.ixvirex.sdk.core.priv;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SkvStore {
    private static SkvStore instance;
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Set by put; cleared by save, or by hasChanges when the saved copy matches.
     */
    private boolean changed = false;

    public void put(String key, String value) {
        map.put(key, value);
        changed = true;
    }

    public static SkvStore getInstance() {
        if (instance == null) {
            instance = new SkvStore();
        }
        return instance;
    }

    public void save() {
        JSONObject json = new JSONObject(map);
        LocalStore.open("config").put("skv", json.toString());
        changed = false;
    }

    public JSONObject toJson() {
        return new JSONObject(map);
    }

    /**
     * A set flag alone is not enough: the map is compared key by key with the saved JSON, and the
     * flag is cleared only when the two match. For example, putting the value a key already has
     * leaves nothing to upload.
     */
    public boolean hasChanges() {
        if (!changed) {
            return false;
        }
        String skv = LocalStore.open("config").get("skv", null);
        if (skv == null) {
            return (map.size() > 0);
        }
        try {
            JSONObject json = new JSONObject(skv);
            if (json.length() != map.size()) {
                return true;
            }
            for (String key : map.keySet()) {
                boolean keyFound = false;
                String newVal;
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String storedKey = it.next();
                    if (storedKey.equals(key)) {
                        keyFound = true;
                        newVal = map.get(key);
                        if (!newVal.equals(json.getString(key))) {
                            return true;
                        }
                        break;
                    }
                }
                if (!keyFound) {
                    return true;
                }
            }
            changed = false;
        } catch (JSONException ex) {
            return true;
        }
        return false;
    }
}
