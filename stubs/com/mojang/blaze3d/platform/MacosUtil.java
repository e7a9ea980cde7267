package com.mojang.blaze3d.platform;

// Stand-in for the game's MacosUtil; IS_MACOS is read at run time.
public class MacosUtil {

    public static final boolean IS_MACOS = Boolean.parseBoolean(System.getProperty("macos", "true"));

    public static void exitNativeFullscreen(Window window) {
        window.nativeFullscreen = false;
    }
}
