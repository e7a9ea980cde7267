package com.taldalia.macresolutionfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import loader.MixinLoader;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class MacResolutionFixTest {

    @Test
    void fullscreenModeChangeKeepsNativeFullscreen() throws Exception {
        MixinLoader.main(new String[] {ModeChange.class.getName()});
    }

    @Test
    void retinaResizeAppliesAnotherModeThenThePreferredOne() throws Exception {
        MixinLoader.main(new String[] {RetinaResize.class.getName()});
    }

    public static class ModeChange {
        public static void main(String[] args) {
            Window window = new Window();
            window.setPreferredFullscreenVideoMode(Optional.of(new VideoMode(1280, 800, 8, 8, 8, 60)));
            window.changeFullscreenVideoMode();
            assertEquals("[1280x800]", window.appliedModes.toString());
            assertTrue(window.nativeFullscreen);
        }
    }

    public static class RetinaResize {
        public static void main(String[] args) throws InterruptedException {
            Minecraft.main(new String[] {"1280", "800"});
            assertEquals("[1920x1080, 1280x800]", Minecraft.getInstance().getWindow().appliedModes.toString());
            assertTrue(Minecraft.getInstance().options.fullscreen().get());
        }
    }
}
