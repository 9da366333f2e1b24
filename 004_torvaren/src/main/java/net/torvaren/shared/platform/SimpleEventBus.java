/*
 * In-process events: publish hands the event to every handler subscribed to its class or a
 * supertype, in subscription order, on the publishing thread. A failing handler does not stop the
 * others.
 */
package net.torvaren.shared.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.torvaren.api.event.EventBus;

final class SimpleEventBus implements EventBus {

    private static final Logger LOGGER = Logger.getLogger(SimpleEventBus.class.getName());

    private record Handler<T>(Class<T> type, Consumer<? super T> consumer) {
    }

    private final List<Handler<?>> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void publish(Object event) {
        for (Handler<?> handler : handlers) {
            deliver(handler, event);
        }
    }

    private static <T> void deliver(Handler<T> handler, Object event) {
        if (handler.type().isInstance(event)) {
            try {
                handler.consumer().accept(handler.type().cast(event));
            } catch (RuntimeException exception) {
                LOGGER.log(Level.WARNING, "Event handler failed for " + event.getClass().getSimpleName(), exception);
            }
        }
    }

    @Override
    public <T> Subscription subscribe(Class<T> type, Consumer<? super T> consumer) {
        Handler<T> handler = new Handler<>(type, consumer);
        handlers.add(handler);
        return () -> handlers.remove(handler);
    }
}
