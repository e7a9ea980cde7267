/*
 * After each framebuffer resize on macOS, this code checks whether a fullscreen window's
 * framebuffer has snapped to the monitor's native or doubled size rather than the preferred
 * fullscreen mode. If so, it recovers by briefly switching to another video mode and then back.
 * The check runs inside the resize callback. The recovery runs on two background timer threads,
 * and each one hands its window changes to the client executor through Minecraft.execute. The
 * static isFixing flag is shared by all windows and blocks a second recovery until the restore
 * step clears it.
 */
package com.taldalia.macresolutionfix.mixin;

import com.mojang.blaze3d.platform.MacosUtil;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Window.class)
public abstract class WindowMixin {

    @Shadow private Optional<VideoMode> preferredFullscreenVideoMode;
    @Shadow private long handle;
    @Shadow private boolean fullscreen;

    @Shadow public abstract boolean isFullscreen();

    @Shadow private void setMode() {}

    @Shadow public abstract void changeFullscreenVideoMode();

    @Shadow public abstract void setPreferredFullscreenVideoMode(Optional<VideoMode> videoMode);

    /**
     * Set on the resize callback and cleared only at the end of the restore task, so any
     * qualifying resize that arrives during the two waits is ignored.
     */
    private static boolean isFixing = false;

    @Inject(method = "onFramebufferResize", at = @At("TAIL"))
    private void onMacFullscreenResizeFix(long handleParam, int newWidth, int newHeight, CallbackInfo ci) {
        if (!MacosUtil.IS_MACOS) return;

        // Without a preferred fullscreen mode there is nothing to compare against or restore, so
        // the hook does nothing.
        if (this.preferredFullscreenVideoMode != null && this.preferredFullscreenVideoMode.isPresent()) {
            VideoMode preferred = this.preferredFullscreenVideoMode.get();

            // Allow 10 px tolerance around the preferred mode
            if (Math.abs(newWidth - preferred.getWidth()) <= 10 && Math.abs(newHeight - preferred.getHeight()) <= 10) {
                // Example: with a preferred mode of 2560x1440 and a new framebuffer of 2556x1440,
                // the width differs by 4 px, so the size counts as correct.
                return;
            }

            long monitor = GLFW.glfwGetPrimaryMonitor();
            // A zero handle means GLFW reports no primary monitor.
            if (monitor == 0L) return;
            GLFWVidMode vidMode = GLFW.glfwGetVideoMode(monitor);
            if (vidMode == null) return;

            // Check for the monitor's native size and twice it (Retina scaling)
            boolean isNativeSize = (newWidth == vidMode.width() && newHeight == vidMode.height());
            // Example: a monitor mode of 1440x900 matches a framebuffer of 1440x900 or 2880x1800;
            // any other size is left alone.
            boolean isRetinaSize = (newWidth == vidMode.width() * 2 && newHeight == vidMode.height() * 2);

            if (isNativeSize || isRetinaSize) {
                // Only run the fix while the window is in fullscreen mode
                if (!this.fullscreen) return;

                if (!isFixing) {
                    isFixing = true;
                    
                    // Sleeping here keeps the callback from blocking, and the window calls that
                    // follow are queued to the client executor instead of running on this thread.
                    new Thread(() -> {
                        try {
                            // Give the macOS native fullscreen transition time to finish
                            Thread.sleep(1500);
                        } catch (InterruptedException ignored) {}

                        Minecraft.getInstance().execute(() -> {
                            // Force the fullscreen flag back on
                            if (!this.fullscreen) {
                                // Sets the shadowed field directly, so this step by itself
                                // switches no mode.
                                this.fullscreen = true;
                            }

                            // Find a different resolution to trick the WM
                            VideoMode fakeMode = null;
                            GLFWVidMode.Buffer modes = GLFW.glfwGetVideoModes(monitor);
                            if (modes != null) {
                                // Takes the first mode in GLFW's list whose size differs from the
                                // preferred one, copying that mode's bit depths and refresh rate.
                                for (int i = 0; i < modes.capacity(); i++) {
                                    GLFWVidMode m = modes.get(i);
                                    if (m.width() != preferred.getWidth() || m.height() != preferred.getHeight()) {
                                        fakeMode = new VideoMode(m.width(), m.height(), m.redBits(), m.greenBits(), m.blueBits(), m.refreshRate());
                                        break;
                                    }
                                }
                            }
                            if (fakeMode == null) {
                                // Fallback when the list is null or every mode in it has the
                                // preferred size: the same mode one pixel shorter, so 2560x1440
                                // becomes 2560x1439.
                                fakeMode = new VideoMode(preferred.getWidth(), preferred.getHeight() - 1, preferred.getRedBits(), preferred.getGreenBits(), preferred.getBlueBits(), preferred.getRefreshRate());
                            }

                            // Apply the trick
                            this.setPreferredFullscreenVideoMode(Optional.of(fakeMode));
                            // The local preferred, captured before the first sleep, is what the
                            // restore step reapplies.
                            this.changeFullscreenVideoMode();
                            
                            // This second wait also sleeps off the executor and then queues the
                            // restore, in the same way as the temporary switch.
                            new Thread(() -> {
                                try {
                                    // Wait for the WM to process the temporary resolution change
                                    Thread.sleep(500);
                                } catch (InterruptedException ignored) {}

                                Minecraft.getInstance().execute(() -> {
                                    // Restore the intended mode
                                    this.setPreferredFullscreenVideoMode(Optional.of(preferred));
                                    this.changeFullscreenVideoMode();
                                    
                                    // Ensure the Minecraft options also reflect we are in fullscreen state
                                    Minecraft.getInstance().options.fullscreen().set(true);
                                    // Cleared only after the restore and the option update have
                                    // run.
                                    isFixing = false;
                                });
                            }).start();
                        });
                    }).start();
                }
            }
        }
    }
}
