/*
 * In-process events: publish hands an event to every subscriber of its class or a supertype;
 * subscribe returns a handle that removes the subscriber again.
 */
package net.torvaren.api.event;

import java.util.function.Consumer;

/**
 * Publishes events to subscribers by type.
 */
public interface EventBus {

    /**
     * Deliver an event to every subscriber whose type it is an instance of.
     *
     * @param event the event
     */
    void publish(Object event);

    /**
     * @param type    the event type, subtypes included
     * @param handler what runs for each event
     * @param <T>     the event type
     * @return the subscription, to cancel it
     */
    <T> Subscription subscribe(Class<T> type, Consumer<? super T> handler);

    /**
     * A subscription that can be cancelled.
     */
    interface Subscription {
        void cancel();
    }
}
