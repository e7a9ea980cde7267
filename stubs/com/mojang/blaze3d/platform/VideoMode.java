package com.mojang.blaze3d.platform;

// Stand-in for the game's VideoMode.
public record VideoMode(int getWidth, int getHeight, int getRedBits, int getGreenBits, int getBlueBits, int getRefreshRate) {

    @Override
    public String toString() {
        return getWidth + "x" + getHeight;
    }
}
