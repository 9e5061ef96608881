// Stand-in for authlib's MinecraftProfileTexture (the game's sign-in library): a texture's URL and type.
package com.mojang.authlib.minecraft;

/**
 * authlib's getHash gives the URL's base name without its extension, but this getHash keeps the
 * extension.
 */
public class MinecraftProfileTexture {
    private final String url;

    public MinecraftProfileTexture(String url) { this.url = url; }

    public String getUrl() { return url; }

    /** The texture's file name: the last part of its URL. */
    public String getHash() { return url.substring(url.lastIndexOf('/') + 1); }

    public enum Type { SKIN, CAPE }
}
