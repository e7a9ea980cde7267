/*
 * Cancels MacosUtil.exitNativeFullscreen at its head, so the game never runs that method's body
 * when a window leaves macOS native fullscreen.
 */
package com.taldalia.macresolutionfix.mixin;

import com.mojang.blaze3d.platform.MacosUtil;
import com.mojang.blaze3d.platform.Window;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MacosUtil.class)
public class MacosUtilMixin {

    @Inject(method = "exitNativeFullscreen", at = @At("HEAD"), cancellable = true)
    private static void onExitNativeFullscreen(Window window, CallbackInfo ci) {
        // The method body is skipped for every window passed in.
        ci.cancel();
    }
}
