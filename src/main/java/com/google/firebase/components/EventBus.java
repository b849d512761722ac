/*
 * Routes events to handlers registered per exact event class, each handler running on its own
 * executor. Events published before flushPendingEvents are held in a queue. The flush hands them
 * out in order and turns queuing off, because pendingEvents never becomes non-null again, so later
 * publishes go straight to handlers. Registration and the queue are guarded by the instance lock,
 * while delivery runs outside it over the per-type ConcurrentHashMap.
 */
package com.google.firebase.components;

import androidx.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Publisher, Subscriber {
    @GuardedBy("this")
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlersByType = new HashMap();
    @GuardedBy("this")
    private Queue<Event<?>> pendingEvents = new ArrayDeque();
    private final Executor executor;

    EventBus(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // events are queued until the pending queue has been flushed
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Runs outside the lock; the set is the live entry view of a ConcurrentHashMap, so a
        // subscribe or unsubscribe during this loop does not throw
        // ConcurrentModificationException.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribers(event)) {
            entry.getValue().execute(zzi.zza(entry, event));
        }
    }

    /**
     * Casts the entry key to a raw handler and calls it with the event, on whatever thread invokes
     * this.
     */
    static void deliver(Map.Entry entry, Event event) {
        ((EventHandler) entry.getKey()).handle(event);
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribers(Event<?> event) {
        Map map = this.handlersByType.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        Preconditions.checkNotNull(executor);
        if (!this.handlersByType.containsKey(cls)) {
            this.handlersByType.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.handlersByType.get(cls)).put(eventHandler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        subscribe(cls, this.executor, eventHandler);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> eventHandler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(eventHandler);
        if (this.handlersByType.containsKey(cls)) {
            ConcurrentHashMap<EventHandler<Object>, Executor> map = this.handlersByType.get(cls);
            map.remove(eventHandler);
            if (map.isEmpty()) {
                this.handlersByType.remove(cls);
            }
        }
    }

    final void flushPendingEvents() {
        Queue queue;
        synchronized (this) {
            if (this.pendingEvents != null) {
                Queue queue2 = this.pendingEvents;
                // Nulled inside the lock before replay, so the publish calls below dispatch
                // directly instead of queuing again.
                this.pendingEvents = null;
                queue = queue2;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator it = queue.iterator();
            while (it.hasNext()) {
                publish((Event) it.next());
            }
        }
    }
}
