/*
 * Serializable holder of an int type, a short amount and an auth string.
 */
package com.lantazo.gos.game.message.colony;

import java.io.Serializable;

public class CollectResourceMessage implements Serializable
{
    public int    type;
    public short  amount;
    public String auth;
}
