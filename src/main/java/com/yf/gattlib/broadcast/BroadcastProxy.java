/*
 * Wraps one app Context and its LocalBroadcastManager in a process-wide singleton. It offers local
 * broadcasts, system broadcasts scoped to this package, receiver registration and activity starts,
 * plus an in-process event bus keyed by event-type strings. init must run before any other call
 * that sends, registers or starts anything, because context and localBroadcastManager stay null
 * until then. The observer methods lock the observers map only to find or create an
 * EventDispatcher, then call that dispatcher outside the lock.
 */
package com.yf.gattlib.broadcast;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.yf.gattlib.receiver.CustomReceiver;
import com.yf.lib.log.Logger;

import java.util.HashMap;

public class BroadcastProxy {
    /**
     * Maps each event type to the one dispatcher holding its listeners; every access synchronizes
     * on this map itself.
     */
    private final HashMap<String, EventDispatcher> observers;
    private LocalBroadcastManager localBroadcastManager;
    private Context context;

    private static final String TAG = Logger.buildTag(new String[]{"GattServer", "BroadcastProxy"});

    /**
     * Calling init again replaces both the kept context and the local manager, so later calls use
     * the newest context.
     */
    public void init(Context context) {
        this.context = context;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    private BroadcastProxy() {
        observers = new HashMap<>();
    }

    /**
     * INSTANCE is built on the first getInstance call, and JVM class initialization guarantees
     * exactly one instance even across threads.
     */
    private static class SingletonHolder {
        private static final BroadcastProxy INSTANCE = new BroadcastProxy();
    }

    public static BroadcastProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*******************LocalBroadcastReceiver*****************************/

    public void sendLocalBroadcast(Intent intent) {
        localBroadcastManager.sendBroadcast(intent);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        // Any Throwable from unregistering is discarded, so a failed unregister returns silently.
        try {
            localBroadcastManager.unregisterReceiver(receiver);
        } catch (Throwable t) {
        }
    }

    /*******************Common BroadcastReceiver*****************************/
    private void setTargetPackage(Intent intent) {
        // An implicit intent is limited to this app's package. An explicit intent keeps its
        // component and only gains FLAG_ACTIVITY_NEW_TASK, which matters only if the same intent
        // is later used to start an activity.
        if (intent.getComponent() == null) {
            intent.setPackage(context.getPackageName());
        } else {
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public void sendBroadcastWithPackage(Intent intent) {
        setTargetPackage(intent);
        sendBroadcastSafely(intent);
    }

    public void sendBroadcastSafely(Intent intent) {
        try {
            // The package is filled in only when none is set, so a caller's own target package is
            // kept.
            if (TextUtils.isEmpty(intent.getPackage())) {
                setTargetPackage(intent);
            }
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(TAG, "error broadcast");
            Logger.logException(e);
        }

    }

    public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        try {
            context.sendOrderedBroadcast(intent, receiverPermission);
        } catch (Exception e) {
            // Only the message is logged here, and no target package is set before sending.
            Logger.error(TAG, "error broadcast");
        }

    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable t) {
        }
    }

    public void registerCustomReceiver(CustomReceiver custom, IntentFilter filter) {
        context.registerReceiver(custom, filter);
    }

    public void unregisterCustomReceiver(CustomReceiver custom) {
        try {
            context.unregisterReceiver(custom);
        } catch (Throwable t) {
        }
    }

    /**
     * Only ActivityNotFoundException is caught; any other exception from startActivity reaches the
     * caller.
     */
    public void startActivitySafely(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
        }
    }

    public void startActivityWithPackage(Intent intent) {
        setTargetPackage(intent);
        // The kept context may be the application's, which starts an activity only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(intent);
    }

    /*******************Observer*****************************/

    public void notifyObservers(String eventType, Object... args) {
        // An event type with no dispatcher is dropped. Dispatching after the lock is released lets
        // listeners add or remove observers without waiting on the map.
        EventDispatcher dispatcher;
        synchronized (observers) {
            dispatcher = observers.get(eventType);
            if (dispatcher == null) {
                return;
            }
        }
        dispatcher.dispatch(eventType, args);
    }

    /**
     * observer all event, if you don't know if event exist ,just observer it.
     * you may can be notified!
     */
    public void addObserver(String eventType, EventListener observer) {
        if (eventType == null || observer == null) {
            return;
        }
        EventDispatcher dispatcher;
        synchronized (observers) {
            dispatcher = observers.get(eventType);
            // The first listener for a type creates its dispatcher. Dispatchers are never removed
            // from the map, even after their last listener leaves.
            if (dispatcher == null) {
                dispatcher = new EventDispatcher();
                observers.put(eventType, dispatcher);
            }
        }
        dispatcher.registerObserver(observer);

    }

    /**
     * Stops notifying the observer of the given event.
     */
    public void removeObserver(String eventType, EventListener observer) {
        if (eventType == null || observer == null) {
            return;
        }
        EventDispatcher dispatcher;
        synchronized (observers) {
            dispatcher = observers.get(eventType);
            if (dispatcher == null) {
                return;
            }
        }
        dispatcher.unregisterObserver(observer);
    }

}
