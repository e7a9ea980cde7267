package net.minecraft.client;

import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

// Stand-in for the game.
public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public final Options options = new Options();
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public void execute(Runnable task) {
        task.run();
    }

    // Args: the preferred WIDTH HEIGHT; the resize is a Retina one.
    public static void main(String[] args) throws InterruptedException {
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        GLFW.glfwInit();
        GLFWVidMode monitor = GLFW.glfwGetVideoMode(GLFW.glfwGetPrimaryMonitor());
        Window window = INSTANCE.window;
        window.setPreferredFullscreenVideoMode(Optional.of(new VideoMode(Integer.parseInt(args[0]), Integer.parseInt(args[1]), 8, 8, 8, 60)));
        window.onFramebufferResize(0L, 2 * monitor.width(), 2 * monitor.height());
        Thread.sleep(2500);
        System.out.println("Applied " + window.appliedModes + ", fullscreen option " + INSTANCE.options.fullscreen().get());
    }
}
