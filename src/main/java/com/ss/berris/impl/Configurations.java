/*
 * Typed getters and setters over the preference file inherited from InternalConfigs, one key per
 * setting. Keyboard getters fall back to the values of a newly built KeyboardConfig when nothing
 * is stored. Colour, first-use and point keys are built by putting a fixed prefix before the
 * caller's key, so each caller key gets its own entry. Writes go through the inherited set, setInt
 * and setBoolean.
 */
package com.ss.berris.impl;

import android.content.Context;

import com.ss.aris.KeyboardConfig;
import com.ss.aris.open.console.functionality.ITextureAris;

import indi.shinado.piping.config.InternalConfigs;

/**
 * The launcher's own settings on top of the shared ones.
 */
public class Configurations extends InternalConfigs {

    public Configurations(Context context) {
        super(context);
    }

    public String getStartUpItems() {
        return getString("start_up_items", "");
    }

    public void setStartUpItems(String items) {
        set("start_up_items", items);
    }

    public String getIconPack() {
        return getString("icon_pack", "");
    }

    public void setIconPack(String iconPack) {
        set("icon_pack", iconPack);
    }

    public void setIconPackApplyColor(boolean apply) {
        setBoolean("icon_pack_color", apply);
    }

    /**
     * Each ColorType constant has its own key, "color_" followed by the constant's name, and def
     * is returned until setTextColor stores a value for that type.
     */
    public int getTextColor(ITextureAris.ColorType type, int def) {
        return getInt("color_" + type.name(), def);
    }

    public void setTextColor(ITextureAris.ColorType type, int color) {
        setInt("color_" + type.name(), color);
    }

    /**
     * Delegates to the inherited getKeyboardButtonColor(int), which reads the same
     * "keyboard_button_color" key that setKeyboardButtonColor writes.
     */
    public int getKeyboardButtonColor() {
        return getKeyboardButtonColor(new KeyboardConfig().getButtonColor());
    }

    public void setKeyboardButtonColor(int color) {
        setInt("keyboard_button_color", color);
    }

    public int getKeyboardBackground() {
        return getInt("keyboard_background", new KeyboardConfig().getBackground());
    }

    public void setKeyboardBackground(int color) {
        setInt("keyboard_background", color);
    }

    /**
     * The matching setter, setKeyboardTextColor, is inherited from InternalConfigs and writes this
     * same key.
     */
    public int getKeyboardTextColor() {
        return getInt("keyboard_text_color", new KeyboardConfig().getTextColor());
    }

    public int getInputMethod() {
        return getInt("input_method", new KeyboardConfig().getInputMethod());
    }

    public void setInputMethod(int inputMethod) {
        setInt("input_method", inputMethod);
    }

    /**
     * The matching setter, setKeyboardStyle, is inherited from InternalConfigs.
     */
    public int getKeyboardStyle() {
        return getInt("keyboard_style", new KeyboardConfig().getStyle());
    }

    public void setDisplaySymbols(String symbols) {
        set("display_symbols", symbols);
    }

    /**
     * True on the first call for a key, false ever after.
     */
    public boolean isFirstTimeUsing(String key) {
        // The flag is read before it is cleared, so the default true is seen only while the key is
        // absent, and asking twice in one flow uses up the first answer.
        boolean first = getBoolean("first_" + key, true);
        setBoolean("first_" + key, false);
        return first;
    }

    public int getUserPoints(String key) {
        return getInt("points_" + key, 0);
    }

    public void updateUserPoints(String key, int points) {
        setInt("points_" + key, points);
    }

    /**
     * This reads the same "unlocked_items" string that UnlockConfigs.addUnlockedItem appends to,
     * with entries separated by ";".
     */
    public String getUnlockedPlugins() {
        return getString(KEY_UNLOCKED_ITEMS, "");
    }

    public void setTrialStarted(boolean started) {
        setBoolean("trial_started", started);
    }
}
