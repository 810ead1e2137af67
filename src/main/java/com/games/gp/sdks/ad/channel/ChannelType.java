/*
 * Lists the channel kinds; GetChannel's constant name prefixes every channel log line.
 */
package com.games.gp.sdks.ad.channel;

/**
 * The ad networks a channel adapts.
 */
public enum ChannelType {
    vivo
}
