/*
 * Thrown into a call's future when the proxy cannot be reached: no player online to carry the
 * call and no bus, or the carrier left before the answer came.
 */
package net.torvaren.shared.network;

/** No way to reach the proxy. */
public final class NoRouteException extends RuntimeException {

    public NoRouteException() {
        this("no online player and no bus to reach the proxy");
    }

    public NoRouteException(String message) {
        super(message);
    }
}
