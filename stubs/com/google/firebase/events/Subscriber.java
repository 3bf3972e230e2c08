// Replacement for Firebase's component events: subscribers by payload type; publish hands an event to each
// subscriber of its type on that subscriber's executor.
package com.google.firebase.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase, where Subscriber is an interface with subscribe and unsubscribe and publishing
 * belongs to Publisher, this stub is one class with publish and no unsubscribe.
 */
public class Subscriber {
    private final Map<Class<?>, List<Subscription<?>>> subscriptions = new ConcurrentHashMap<>();

    public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        subscriptions.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(new Subscription<>(executor, handler));
    }

    @SuppressWarnings("unchecked")
    public <T> void publish(Event<T> event) {
        for (Subscription<?> subscription : subscriptions.getOrDefault(event.getType(), List.of())) {
            Subscription<T> s = (Subscription<T>) subscription;
            s.executor.execute(() -> s.handler.handle((Event) event));
        }
    }

    private static final class Subscription<T> {
        final Executor executor;
        final EventHandler<? super T> handler;

        Subscription(Executor executor, EventHandler<? super T> handler) {
            this.executor = executor;
            this.handler = handler;
        }
    }
}
