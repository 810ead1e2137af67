/*
 * Enumerates ad kinds, each carrying its own label, which logs and listener events print, as in
 * "loaded Video vid-ok".
 */
package com.games.gp.sdks.ad.models;

/**
 * The kinds of ad a channel can show. name is the part of the readiness key that names the kind.
 */
public enum PushType {
    AD("AD"), Video("Video"), OpenAD("OpenAD"), NativeAD("NativeAD"), Banner("Banner"), Null("Null");

    public final String name;

    PushType(String name) {
        this.name = name;
    }
}
