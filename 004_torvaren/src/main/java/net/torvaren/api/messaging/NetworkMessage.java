/*
 * One message received from the bus: its channel, the id of the server that sent it and the
 * payload text.
 */
package net.torvaren.api.messaging;

/**
 * A message from the bus.
 *
 * @param channel     the channel
 * @param source      the sending server's id
 * @param payloadJson the payload
 */
public record NetworkMessage(String channel, String source, String payloadJson) {
}
