/*
 * Fixed ARGB keyboard values: a green button, a black background and light green text, with input
 * method and style both 0.
 */
package com.ss.aris;

/**
 * The keyboard defaults bundled with this theme.
 */
public class KeyboardConfig {

    public int getButtonColor() {
        return 0xFF00E676;
    }

    public int getBackground() {
        return 0xFF000000;
    }

    public int getTextColor() {
        return 0xFF33FF33;
    }

    public int getInputMethod() {
        return 0;
    }

    public int getStyle() {
        return 0;
    }

    public String getDisplaySymbols() {
        return "~/-_.:|";
    }
}
