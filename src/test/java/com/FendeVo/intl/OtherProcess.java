package com.FendeVo.intl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import com.uc.processmodel.ProcessMessage;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Android's part for a process the test doesn't run: the binder its IPC service hands to a client
 * that binds it, recording the messages that reach it.
 */
public class OtherProcess {
    public final List<ProcessMessage> received = new ArrayList<>();
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        synchronized (received) {
            received.add(ProcessMessage.fromBundle(msg.getData()));
        }
        return true;
    }));

    /** Hands this process's binder to whoever binds the service. */
    public OtherProcess bind(Application app, Class<?> ipcService) {
        bind(app, ipcService, mMessenger.getBinder());
        return this;
    }

    public static void bind(Application app, Class<?> ipcService, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ipcService),
                new ComponentName(app, ipcService), binder);
    }

    /**
     * Waits, letting the main looper run, until the condition holds; the other processes' threads
     * run on their own.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the other threads finish what they were handed, for a check that nothing more came. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Whether the Android log holds this message. */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Android's part: the next start of this service the app asked for, or null. */
    public static Intent nextStart(Application app, Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The business and system messages with this id received so far (401 link messages left out). */
    public List<ProcessMessage> withId(int id) {
        List<ProcessMessage> result = new ArrayList<>();
        synchronized (received) {
            for (ProcessMessage message : received) {
                if (message.getId() == id) {
                    result.add(message);
                }
            }
        }
        return result;
    }
}
