/*
 * The test builds the register and unregister broadcast messages the collapsed process sends to
 * ResidentBroadcastService. It watches Robolectric's registered receivers, the service's shared
 * preferences and the forwarded broadcast messages ResidentProcessApp.collapsed records. A
 * broadcast must be forwarded with its extras, and registering again with one more action must
 * still forward each broadcast once. Re-initialising ResidentServiceManager replays the stored
 * registration, and unregistering empties storage and stops forwarding.
 */
package com.uc.processmodel;

import static com.FendeVo.intl.OtherProcess.await;
import static com.FendeVo.intl.OtherProcess.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.uc.com.pushchannel.resident.ResidentProcess;

import com.FendeVo.intl.ResidentProcessApp;
import com.FendeVo.intl.bgwork.CollapsedProcess;
import com.uc.base.push.business.UpsBizService;
import com.uc.processmodel.residentservices.ResidentBroadcastService;
import com.uc.processmodel.residentservices.ResidentServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another process asks the resident process for a broadcast; the registration outlives the
 * resident process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ResidentProcessApp.class)
public class ResidentBroadcastTest {
    /**
     * Every filter that fromCollapsed builds holds ACTION; MORE is added only when a call passes
     * it.
     */
    private static final String ACTION = "com.uc.intent.action.msg.poll";
    private static final String MORE = "com.example.action.more";

    /** What ProcessClient.registerBroadcast in the collapsed process sends. */
    private static ProcessMessage fromCollapsed(short id, String... moreActions) {
        // The filter travels under "intent_filter" and always starts with ACTION, followed by any
        // extra actions in order.
        ProcessMessage message = ProcessMessage.obtainSystemMessage(id, CollapsedProcess.getDescriptor(),
                ResidentProcess.getDescriptor());
        message.putFromBusinessService(UpsBizService.class);
        IntentFilter filter = new IntentFilter(ACTION);
        for (String action : moreActions) {
            filter.addAction(action);
        }
        message.getContent().putParcelable("intent_filter", filter);
        message.putServiceFilter(ResidentBroadcastService.class);
        return message;
    }

    /**
     * This counts every forwarded broadcast recorded so far, so it only grows during the test.
     */
    private static int forwarded() {
        return ResidentProcessApp.collapsed.withId(ProcessMessage.MESSAGE_ON_RECEIVED_BROADCAST).size();
    }

    /**
     * This counts the registered receivers whose filter includes ACTION.
     */
    private static long listening(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(ACTION)).count();
    }

    @Test
    public void broadcastIsForwardedUntilUnregisteredAndSurvivesARestart() {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> ResidentProcess.getInstance().isResidentServer);

        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_REGISTER_BROADCAST));
        await(() -> listening(app) == 1);
        // The registration is stored as one preference entry, which is what a restart replays.
        assertEquals(1, app.getSharedPreferences("process_resident_ResidentBroadcastService", Context.MODE_PRIVATE)
                .getAll().size());
        // The extra n=1 must arrive unchanged in the forwarded intent.
        app.sendBroadcast(new Intent(ACTION).putExtra("n", 1));
        await(() -> forwarded() == 1);
        ProcessMessage message = ResidentProcessApp.collapsed.withId(ProcessMessage.MESSAGE_ON_RECEIVED_BROADCAST).get(0);
        assertEquals(CollapsedProcess.getDescriptor(), message.getTo());
        assertTrue(message.containFilter(UpsBizService.class));
        // The forwarded message carries the received Intent under "intent".
        Intent intent = message.getContent().getParcelable("intent");
        assertEquals(ACTION, intent.getAction());
        assertEquals(1, intent.getIntExtra("n", 0));

        // registering the key again with one more action keeps one registration: a broadcast is forwarded once
        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_REGISTER_BROADCAST, MORE));
        // A receiver with MORE appearing shows that the second registration has been handled.
        await(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getIntentFilter().hasAction(MORE)));
        // The registration with MORE replaced the earlier one instead of adding a second receiver
        // for ACTION.
        assertEquals(1, listening(app));
        app.sendBroadcast(new Intent(ACTION));
        // The count reaches 2; settling and checking again shows that no duplicate forward arrives
        // later.
        await(() -> forwarded() == 2);
        settle();
        assertEquals(2, forwarded());
        // This action is in none of the filters.
        app.sendBroadcast(new Intent("some.other.action"));

        // the resident process is created again: its new broadcast service replays the kept registration
        ResidentServiceManager.getInstance().init(ResidentProcess.getInstance(), true);
        // The replay registers a receiver again from the stored entry, giving a second receiver
        // that listens for ACTION.
        await(() -> listening(app) == 2);

        // The unregister message carries the same key with both actions; the test waits for
        // storage to empty, which shows it has been handled.
        ProcessClient.getInstance().sendMessage(fromCollapsed(ProcessMessage.MESSAGE_UNREGISTER_BROADCAST, MORE));
        await(() -> app.getSharedPreferences("process_resident_ResidentBroadcastService", Context.MODE_PRIVATE)
                .getAll().isEmpty());
        // The count is taken after the restart and unregistering; the broadcast sent after it must
        // not add a forward once pending work has settled.
        int before = forwarded();
        app.sendBroadcast(new Intent(ACTION));
        settle();
        assertEquals(before, forwarded());
    }
}
