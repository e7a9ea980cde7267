package net.minecraft.client;

// Stand-in for the game's options.
public class Options {

    private final OptionInstance<Boolean> fullscreen = new OptionInstance<>(false);

    public OptionInstance<Boolean> fullscreen() {
        return fullscreen;
    }
}
