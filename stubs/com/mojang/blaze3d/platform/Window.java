package com.mojang.blaze3d.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

// Stand-in for the game's window, in native fullscreen; it records the modes it applies.
public class Window {

    private Optional<VideoMode> preferredFullscreenVideoMode = Optional.empty();
    private long handle;
    private boolean fullscreen = true;
    public boolean nativeFullscreen = true;
    public final List<VideoMode> appliedModes = new ArrayList<>();

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setPreferredFullscreenVideoMode(Optional<VideoMode> videoMode) {
        preferredFullscreenVideoMode = videoMode;
    }

    public void changeFullscreenVideoMode() {
        if (fullscreen) setMode();
    }

    private void setMode() {
        if (MacosUtil.IS_MACOS) MacosUtil.exitNativeFullscreen(this);
        appliedModes.add(preferredFullscreenVideoMode.get());
    }

    public void onFramebufferResize(long window, int width, int height) {
    }
}
