// Stands in for Firebase Remote Config's ConfigUpdate (needs Google's servers): the keys a server change touched.
package com.google.firebase.remoteconfig;

import java.util.Set;

public class ConfigUpdate {

    private final Set<String> updatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = updatedKeys;
    }

    public Set<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
