/*
 * Every incoming message goes through handleMessage. It asks the subclass for the message's key,
 * whether to start keeping it and how to merge it with what is already kept, then stores the
 * result as the Base64 string of its bundle. Storage is the preferences file named after the
 * concrete class when caching is on and a context exists, and mMemoryCache otherwise.
 * handleMessage holds mMemoryCache's lock around the read, the merge and the write, so two
 * messages for one key are merged one after the other.
 */
package com.uc.processmodel.residentservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.AbstractRemoteService;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the resident services: keeps the register messages they are sent, one per cache key,
 * so that they can be found again and replayed by {@link #recovery()}. With the constructor's
 * flag set they are kept in preferences, across restarts of the process.
 */
public abstract class ResidentService extends AbstractRemoteService {
    private static final String SP_PREFIX = "process_resident_";

    /**
     * Fixed at construction. When false, getPreferences returns null, so everything stays in
     * mMemoryCache and is lost with the process.
     */
    private final boolean mUseCache;
    /**
     * Maps each key to the Base64 string of a message's bundle. It is also the lock for the
     * read-merge-write in handleMessage.
     */
    private final Map<String, String> mMemoryCache = new HashMap<>();

    public ResidentService(AbstractProcess process, boolean useCache) {
        super(process);
        mUseCache = useCache;
    }

    /**
     * Replays the kept messages after the process has started again.
     */
    abstract void recovery();

    /**
     * @return the message to keep under the key of the incoming one, or null to drop the key
     */
    protected abstract ProcessMessage mergeMessage(ProcessMessage cached, ProcessMessage incoming);

    protected abstract boolean needCache(ProcessMessage message);

    protected abstract String getCacheKey(ProcessMessage message);

    @Override
    public void handleMessage(ProcessMessage msg) {
        // A null key makes the message ignored: nothing is read or stored.
        String key = getCacheKey(msg);
        if (key == null) {
            return;
        }
        synchronized (mMemoryCache) {
            ProcessMessage cached = getCachedMessage(key);
            // A key with nothing kept starts only when needCache accepts the message. Once
            // something is kept, every later message with that key is merged, whatever needCache
            // says.
            if (cached == null && !needCache(msg)) {
                return;
            }
            ProcessMessage merged = mergeMessage(cached, msg);
            if (merged == null) {
                remove(key);
            } else {
                // The merged message is serialised again and overwrites the kept value. put takes
                // no lock of its own because it runs under this one.
                put(key, Utils.bundleToString(merged.toBundle()));
            }
        }
    }

    protected Map<String, ?> getAllMessage() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // With preferences in use, this holds every key of the class's preferences file with
            // its stored string.
            return sp.getAll();
        }
        synchronized (mMemoryCache) {
            // Returns a copy, so callers can iterate over it while other messages are merged.
            return new HashMap<>(mMemoryCache);
        }
    }

    protected ProcessMessage getCachedMessage(String key) {
        SharedPreferences sp = getPreferences();
        try {
            String value;
            if (sp != null) {
                value = sp.getString(key, null);
            } else {
                synchronized (mMemoryCache) {
                    value = mMemoryCache.get(key);
                }
            }
            return value == null ? null : ProcessMessage.fromBundle(Utils.stringToBundle(value));
        } catch (RuntimeException e) {
            remove(key);
            return null;
        }
    }

    protected void removeAllMessage() {
        synchronized (mMemoryCache) {
            mMemoryCache.clear();
        }
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            // commit writes synchronously, so the preferences are empty when this returns.
            sp.edit().clear().commit();
        }
    }

    private void put(String key, String value) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putString(key, value).commit();
        } else {
            mMemoryCache.put(key, value);
        }
    }

    private void remove(String key) {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().remove(key).commit();
        } else {
            synchronized (mMemoryCache) {
                mMemoryCache.remove(key);
            }
        }
    }

    private SharedPreferences getPreferences() {
        Context context = getContext();
        if (!mUseCache || context == null) {
            return null;
        }
        // Uses one preferences file per concrete subclass; a subclass named Foo uses
        // process_resident_Foo. The context is looked up on each call, so persistence starts only
        // once getContext returns non-null.
        return context.getSharedPreferences(SP_PREFIX + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }
}
