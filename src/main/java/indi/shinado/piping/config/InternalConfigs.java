/*
 * Wraps one SharedPreferences file, "internal_configs" by default, with typed get and set helpers
 * and named settings for console, keyboard, window types and campaign display counts. The int and
 * boolean helpers are protected, so only subclasses reach them. Writes use apply(): readers see
 * them at once and they are saved to disk in the background. The list-like setters build on the
 * string currently stored.
 */
package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. Every instance records the application context, so
 * code without a context can still reach the settings through getAppContext().
 */
public class InternalConfigs {

    /**
     * Shared by Configurations.getUnlockedPlugins and UnlockConfigs, which read and append to the
     * same string.
     */
    protected static final String KEY_UNLOCKED_ITEMS = "unlocked_items";

    /**
     * Replaced on every construction, and null until the first InternalConfigs is built.
     */
    private static Context appContext;
    private final SharedPreferences sp;

    public InternalConfigs(Context context) {
        this(context, "internal_configs");
    }

    public InternalConfigs(Context context, String name) {
        // Taking getApplicationContext() keeps the static field from holding the caller's Activity
        // alive.
        appContext = context.getApplicationContext();
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * def may be null. ThemeStore passes null to tell an absent key from a stored one.
     */
    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void set(String key, String value) {
        // apply() updates memory at once and writes to disk asynchronously.
        sp.edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when a key was stored with another type.
     */
    protected int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    protected void setInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    protected boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    protected void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getConsoleStyle() {
        return getInt("console_style", 0);
    }

    public void setConsoleStyle(int style) {
        setInt("console_style", style);
    }

    public int getResultView() {
        return getInt("result_view", 0);
    }

    public void setResultView(int style) {
        setInt("result_view", style);
    }

    public int getConsoleWidgetId() {
        return getInt("console_widget_id", 0);
    }

    public void setConsoleWidgetId(int id) {
        setInt("console_widget_id", id);
    }

    public int getTextSize(int def) {
        return getInt("text_size", def);
    }

    public void setTextSize(int size) {
        setInt("text_size", size);
    }

    public String getTerminalTypeface(String def) {
        return getString("terminal_typeface", def);
    }

    public void setTerminalTypeface(String file) {
        set("terminal_typeface", file);
    }

    /**
     * Configurations.getKeyboardButtonColor() calls this with KeyboardConfig's colour as def, and
     * setKeyboardButtonColor writes the same key.
     */
    public int getKeyboardButtonColor(int def) {
        return getInt("keyboard_button_color", def);
    }

    /**
     * This is the setter for the key that Configurations.getKeyboardTextColor reads.
     */
    public void setKeyboardTextColor(int color) {
        setInt("keyboard_text_color", color);
    }

    public void setKeyboardStyle(int style) {
        setInt("keyboard_style", style);
    }

    /**
     * Each caller key gets its own counter under "displayed_" followed by the key, and 0 means
     * nothing has been recorded.
     */
    public int getDisplayedTime(String key) {
        return getInt("displayed_" + key, 0);
    }

    public void updateDisplayedTime(String key, int value) {
        setInt("displayed_" + key, value);
    }

    public int getCampaignDisplayTimes(String key) {
        return getInt("campaign_times_" + key, 0);
    }

    /**
     * Records when the campaign was last displayed, and counts the display.
     */
    public void updateCampaignLastDisplayTime(String key) {
        // The epoch-millisecond timestamp and the count go in one editor, so they are saved
        // together. The old count is read first, e.g. 2 becomes 3.
        sp.edit().putLong("campaign_last_" + key, System.currentTimeMillis())
                .putInt("campaign_times_" + key, getCampaignDisplayTimes(key) + 1).apply();
    }

    /**
     * Enabled until a value is stored.
     */
    public boolean isWindowExecuteEnabled() {
        return getBoolean("window_execute", true);
    }

    public void setWindowExecuteEnabled(boolean enabled) {
        setBoolean("window_execute", enabled);
    }

    public boolean isWindowTypeEnabled() {
        return getBoolean("window_type", true);
    }

    public void setWindowTypeEnabled(boolean enabled) {
        setBoolean("window_type", enabled);
    }

    /**
     * Defaults to a gap of 3 until a value is set.
     */
    public int getWindowTypeGap() {
        return getInt("window_type_gap", 3);
    }

    public void setWindowTypeGap(int gap) {
        setInt("window_type_gap", gap);
    }

    /**
     * The stored window images, each followed by ";".
     */
    public String getWindowTypeList() {
        // For example, after adding "a" and then "b", the string is "a;b;".
        return getString("window_type_list", "");
    }

    /**
     * Appends without checking what is already there, so adding "a" twice stores "a;a;".
     */
    public void addWindowTypeList(String window) {
        set("window_type_list", getWindowTypeList() + window + ";");
    }

    /**
     * Every occurrence of the window followed by ";" is dropped, so a repeated entry goes too.
     */
    public void removeWindowTypeList(String window) {
        set("window_type_list", getWindowTypeList().replace(window + ";", ""));
    }
}
