/*
 * Serializable holder of a text body addressed from a source UUID to a target UUID.
 */
package com.lantazo.gos.game.message.colony;

import java.io.Serializable;
import java.util.UUID;

public class ChannelMessage implements Serializable
{
    public UUID target;
    public UUID source;
    public String body;
}
