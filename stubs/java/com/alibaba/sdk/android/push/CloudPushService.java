// Stand-in for Alibaba Cloud's push SDK (a push service, not available here): keeps this device's
// aliases in memory.
package com.alibaba.sdk.android.push;

import java.util.LinkedHashSet;
import java.util.Set;

public class CloudPushService {

    private final Set<String> aliases = new LinkedHashSet<>();

    public void addAlias(String alias, CommonCallback callback) {
        synchronized (aliases) {
            aliases.add(alias);
        }
        if (callback != null) {
            callback.onSuccess(alias);
        }
    }

    /** A null alias removes them all. */
    public void removeAlias(String alias, CommonCallback callback) {
        synchronized (aliases) {
            if (alias == null) {
                aliases.clear();
            } else {
                aliases.remove(alias);
            }
        }
        if (callback != null) {
            callback.onSuccess(alias);
        }
    }
}
