// Replacement for Firebase's component events: what a subscriber is called with.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
