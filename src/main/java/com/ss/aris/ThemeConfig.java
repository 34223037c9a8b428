package com.ss.aris;

/**
 * The defaults bundled with this theme.
 */
public class ThemeConfig {

    public String getIconPackConfig() {
        return "";
    }

    public int getBaseColor() {
        return 0xFF33FF33;
    }

    public int getThemeColor() {
        return 0xFF00E676;
    }

    public int getPipeColor() {
        return 0xFFFFEB3B;
    }

    public int getAppColor() {
        return 0xFF4FC3F7;
    }

    public int getContactColor() {
        return 0xFFFF8A65;
    }

    /**
     * The widgets shown at start, ids separated by ";".
     */
    public String getStartUpItems() {
        return "0;3";
    }

    public String getTypeface() {
        return "Consolas.ttf";
    }
}
