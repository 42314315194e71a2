/*
 * Keeps broadcast receivers registered on behalf of business services in other processes. A
 * register or unregister system message updates a map from registrant key to IntentFilter. One
 * proxy receiver is registered with the union of every key's actions. The same two message types
 * are cached under the same key, with their filters merged or trimmed the same way, and recovery
 * replays the cached register messages. When a broadcast arrives, each key whose filter holds its
 * action gets a MESSAGE_ON_RECEIVED_BROADCAST carrying the intent, addressed from that key's
 * cached register message.
 */
package com.uc.processmodel.residentservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.uc.processmodel.AbstractProcess;
import com.uc.processmodel.ProcessClient;
import com.uc.processmodel.ProcessMessage;
import com.uc.processmodel.utils.Logger;
import com.uc.processmodel.utils.Statistician;
import com.uc.processmodel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 不间断的广播接收后台服务
 */
public class ResidentBroadcastService extends ResidentService {
    private static final String TAG = "process_broadcast";
    /**
     * Content key of the IntentFilter in register and unregister messages, used both in live
     * handling and in the cached copies.
     */
    public static final String BUNDLE_KEY_INTENT_FILTER = "intent_filter";
    /**
     * Content key under which the received Intent is put in each delivery message.
     */
    public static final String BUNDLE_KEY_INTENT = "intent";

    /**
     * The single proxy receiver; null until the first successful register, and null again once the
     * map empties and it is unregistered.
     */
    private ResidentProxyReceiver mReceiver;

    /**
     * Maps each registrant key (see getMapKeyFromMessage) to the actions it listens for. Every
     * read and write locks on the map itself, including the lookup made when a broadcast arrives.
     */
    private final HashMap<String, IntentFilter> mIntentFilterMap = new HashMap<>();

    public ResidentBroadcastService(AbstractProcess process, boolean mainProcess) {
        super(process, mainProcess);
    }

    /**
     * Parse failure stops everything that remains: the first RuntimeException clears the whole
     * cache and ends the loop, while messages already handed to the process are not undone.
     */
    @Override
    void recovery() {
        // Replays persisted registrations after the service is created. Each cached value must be
        // a String produced by the bundle serializer. Only register messages are handed
        // back to the process.
        Map<String, ?> allMessages = getAllMessage();
        Logger.d(TAG, String.format(Locale.ENGLISH, "创建不间断广播服务，从持久层取出%d条缓存的注册消息", allMessages.size()));
        for (Map.Entry<String, ?> entry : allMessages.entrySet()) {
            try {
                ProcessMessage message = ProcessMessage.fromBundle(Utils.stringToBundle((String) entry.getValue()));
                // 只重放注册广播的消息
                if (message.getId() == ProcessMessage.MESSAGE_REGISTER_BROADCAST) {
                    Logger.d(TAG, "Handle cached message " + message.toString());
                    mProcess.handleMessage(message);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                removeAllMessage(); //存在异常的情况下，移除所有消息
                break;
            }
        }
    }

    @Override
    public void handleMessage(ProcessMessage msg) {
        // Only system messages are handled here. Other types return before
        // super.handleMessage sees them.
        if (msg.getType() != ProcessMessage.MESSAGE_TYPE_SYSTEM) {
            return;
        }
        super.handleMessage(msg);
        // Any other system message id is left to super.handleMessage alone.
        switch (msg.getId()) {
            case ProcessMessage.MESSAGE_REGISTER_BROADCAST: // 注册广播
                doRegisterBroadcastReceiver(msg);
                break;
            case ProcessMessage.MESSAGE_UNREGISTER_BROADCAST: // 反注册广播
                doUnregisterBroadcastReceiver(msg);
                break;
        }
    }

    /**
     * Returns the message to keep for this key. Example: a cached register with {A,B} plus a
     * register with {B,C} gives {A,B,C}; then an unregister with {A} gives {B,C}; then an
     * unregister with {B,C} leaves no action and returns null. An unregister with nothing cached,
     * and any other id, also return null.
     */
    @Override
    protected ProcessMessage mergeMessage(ProcessMessage cached, ProcessMessage newMessage) {
        ProcessMessage message = null;
        switch (newMessage.getId()) {
            case ProcessMessage.MESSAGE_REGISTER_BROADCAST:
                if (cached != null) {
                    message = registerMerge(cached, newMessage);
                } else {
                    message = newMessage;
                }
                break;
            case ProcessMessage.MESSAGE_UNREGISTER_BROADCAST:
                if (cached != null) {
                    message = unregisterMerge(cached, newMessage);
                }
                break;
        }
        return message;
    }

    @Override
    protected boolean needCache(ProcessMessage message) {
        //只缓存注册广播和反注册广播的消息
        return message.getId() == ProcessMessage.MESSAGE_REGISTER_BROADCAST
                || message.getId() == ProcessMessage.MESSAGE_UNREGISTER_BROADCAST;
    }

    /**
     * Uses the same key as the live filter map, so onBroadcastReceived finds a registrant's cached
     * register message by its map key; null when the sender or the service is missing.
     */
    @Override
    protected String getCacheKey(ProcessMessage message) {
        return getMapKeyFromMessage(message);
    }

    /***********************************************  private methods ************************************************/

    private ProcessMessage registerMerge(ProcessMessage cached, ProcessMessage newMessage) {
        // Folds the new filter's actions into the cached message's filter and returns the cached
        // message itself, so the cached bundle is modified in place.
        IntentFilter newFilter;
        IntentFilter cachedFilter;

        newFilter = (IntentFilter) newMessage.getContent().get(BUNDLE_KEY_INTENT_FILTER);
        cachedFilter = mergeIntentFilter((IntentFilter) cached.getContent().get(BUNDLE_KEY_INTENT_FILTER), newFilter);
        cached.getContent().putParcelable(BUNDLE_KEY_INTENT_FILTER, cachedFilter); //合并
        return cached;
    }

    private ProcessMessage unregisterMerge(ProcessMessage cached, ProcessMessage newMessage) {
        // Removes the new filter's actions from the cached filter in place; when none remain, the
        // result stays null instead of a cached message with an empty filter.
        IntentFilter newFilter;
        IntentFilter cachedFilter;
        ProcessMessage result = null;

        newFilter = (IntentFilter) newMessage.getContent().get(BUNDLE_KEY_INTENT_FILTER);
        cachedFilter = removeIntentFilter((IntentFilter) cached.getContent().get(BUNDLE_KEY_INTENT_FILTER), newFilter);
        if (cachedFilter.countActions() > 0){
            cached.getContent().putParcelable(BUNDLE_KEY_INTENT_FILTER, cachedFilter);//移除
            result = cached;
        }
        return result;
    }

    /**
     * Adds into cachedFilter, in place, each action of newFilter that it lacks, and returns it;
     * only actions are compared and copied. With no cached filter, newFilter itself is returned,
     * not a copy, so later merges modify that object.
     */
    private IntentFilter mergeIntentFilter(IntentFilter cachedFilter, IntentFilter newFilter) {
        if (cachedFilter == null) {
            return newFilter;
        }
        Iterator<String> iterator = newFilter.actionsIterator();
        while(iterator.hasNext()){
            String action = iterator.next();
            if (!cachedFilter.hasAction(action)) {
                cachedFilter.addAction(action);
            }
        }
        return cachedFilter;
    }

    /**
     * Strips from cachedFilter, in place, each action that newFilter also has, and returns the
     * same object, which may end up with no actions.
     */
    private IntentFilter removeIntentFilter(IntentFilter cachedFilter, IntentFilter newFilter) {
        Iterator<String> iterator = cachedFilter.actionsIterator();
        while(iterator.hasNext()){
            String action = iterator.next();
            if (newFilter.hasAction(action)) {
                iterator.remove();
            }
        }
        return cachedFilter;
    }

    /**
     * Collects the keys whose filter holds the action into a new list built under the lock, so the
     * caller can walk it without holding the map; the list is empty when no key matches.
     */
    private ArrayList<String> findActionListeners(String action) {
        if (mIntentFilterMap == null) {
            return null;
        }
        ArrayList<String> list;
        synchronized (mIntentFilterMap) {
            list = new ArrayList<>();
            Iterator<Map.Entry<String, IntentFilter>> iterator = mIntentFilterMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, IntentFilter> entry = iterator.next();
                IntentFilter intentFilter = entry.getValue();
                if (intentFilter != null && intentFilter.hasAction(action)) {
                    list.add(entry.getKey());
                }
            }
        }
        return list;
    }

    /**
     * The key is the process class name, a dollar sign, then the business service name; e.g.
     * process class p.Worker with service Push gives p.Worker$Push. Null when either part is
     * missing.
     */
    private String getMapKeyFromMessage(ProcessMessage message) {
        if (message.getFrom() == null || message.getFromBusinessService() == null) {
            return null;
        }
        return message.getFrom().getProcessClzName() + "$" + message.getFromBusinessService().getName();
    }

    /**
     * Without a context nothing changes, not even the map. A filter with no actions is rejected
     * before the map or the receiver is touched.
     */
    private void doRegisterBroadcastReceiver(ProcessMessage message) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        synchronized (mIntentFilterMap) {
            IntentFilter cachedFilter;
            IntentFilter newFilter;
            String processClzName;

            processClzName = getMapKeyFromMessage(message);
            cachedFilter = mIntentFilterMap.get(processClzName);
            newFilter = (IntentFilter) message.getContent().getParcelable(BUNDLE_KEY_INTENT_FILTER);
            if (newFilter == null || newFilter.countActions() <= 0) {
                Logger.d(TAG, "Register broadcast fail, not specify the filter");
                return;
            }
            if (cachedFilter == null) {
                Logger.i(TAG, "First register on: " + processClzName);
                // The message's own filter object becomes the map value, and later merges add
                // actions to it in place.
                cachedFilter = newFilter;
                mIntentFilterMap.put(processClzName, cachedFilter);
            } else {
                cachedFilter = mergeIntentFilter(cachedFilter, newFilter);
                mIntentFilterMap.put(processClzName, cachedFilter);
                Logger.i(TAG, "Merged filter size = " + cachedFilter.countActions());
            }
            // One receiver object serves every registrant. It is registered once, with the actions
            // of every key, so each broadcast reaches it once.
            if (mReceiver == null) {
                mReceiver = new ResidentProxyReceiver();
            } else {
                // Unregistering before registering again leaves the receiver with a single
                // registration that carries the new union.
                context.unregisterReceiver(mReceiver);
            }
            // A fresh filter is needed because mergeIntentFilter writes into its first argument;
            // merging into a stored filter would add other keys' actions to it. Example: keys
            // holding {A} and {B} give allFilter {A,B}.
            IntentFilter allFilter = new IntentFilter();
            for (IntentFilter filter : mIntentFilterMap.values()) {
                mergeIntentFilter(allFilter, filter);
            }
            context.registerReceiver(mReceiver, allFilter);
        }
    }

    /**
     * Removes the listed actions from the key's filter, drops the key once it has none left, and
     * unregisters the receiver only when no key remains. Otherwise the receiver keeps its last
     * union, so an action that no key holds still arrives but findActionListeners returns no
     * listener for it.
     */
    private void doUnregisterBroadcastReceiver(ProcessMessage message) {
        synchronized (mIntentFilterMap) {
            IntentFilter cachedFilter;
            IntentFilter newFilter;
            String processClzName;

            processClzName = getMapKeyFromMessage(message);
            // An unknown key is only logged; neither the map nor the receiver changes.
            if (!mIntentFilterMap.containsKey(processClzName)) {
                Logger.e(TAG, "Not found record by this key, will not unregister: " + processClzName);
                return;
            }
            newFilter = (IntentFilter) message.getContent().getParcelable(BUNDLE_KEY_INTENT_FILTER);
            cachedFilter = mIntentFilterMap.get(processClzName);
            Iterator<String> iterator = cachedFilter.actionsIterator();
            while(iterator.hasNext()){
                String action = iterator.next();
                if (newFilter.hasAction(action)) {
                    iterator.remove();
                }
            }
            if (cachedFilter.countActions() <= 0) {
                mIntentFilterMap.remove(processClzName);
            }
            if (mIntentFilterMap.isEmpty()) {
                Logger.i(TAG, "No broadcast filter in the map, unregister the receiver");
                getContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
    }

    /**
     * For each key listening to the intent's action, the register message cached under that key
     * supplies the addresses and the business service filter of the delivery message; keys without
     * a cached message, or whose message lacks a sender or a service, are skipped.
     */
    private void onBroadcastReceived(Intent intent) {
        ArrayList<String> listeners = findActionListeners(intent.getAction());
        if (listeners.isEmpty()){
            return;
        }
        Logger.d(TAG, "Broadcast come：" + intent.toString());
        for (String processClz : listeners) {
            try {
                ProcessMessage cachedMessage;
                ProcessMessage message;

                cachedMessage = getCachedMessage(processClz);
                if (cachedMessage == null || cachedMessage.getFrom() == null || cachedMessage.getFromBusinessService() == null) {
                    continue;
                }
                Statistician.statBroadcastRcv(intent.getAction(), cachedMessage.getFrom().getProcessClzName(), cachedMessage.getFromBusinessService().getName());
                Logger.d(TAG, "Notify " + cachedMessage.getFrom().getProcessClzName());
                // 分发广播给注册方
                message = ProcessMessage.obtainSystemMessage(ProcessMessage.MESSAGE_ON_RECEIVED_BROADCAST,
                        cachedMessage.getTo(), cachedMessage.getFrom());
                message.getContent().putParcelable(BUNDLE_KEY_INTENT, intent);
                message.putServiceFilter(cachedMessage.getFromBusinessService());
                ProcessClient.getInstance().sendMessage(message);
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                removeAllMessage();
                throw e;
            }
        }
    }

    /***********************************************  inner class ************************************************/

    private class ResidentProxyReceiver extends BroadcastReceiver {

        /**
         * Passes every received intent on; matching against each registrant's actions happens in
         * onBroadcastReceived.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(intent);
        }

    }
}
