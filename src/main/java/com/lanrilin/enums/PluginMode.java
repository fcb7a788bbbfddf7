package com.lanrilin.enums;

/**
 * How the plugin treats the Mace, set by settings.plugin-mode in config.yml.
 */
public enum PluginMode {

    /** Only one Mace may exist; it is tracked, guarded and its owner coloured. */
    SINGLE_MACE("Single Mace"),
    /** Maces may be crafted until settings.multi-mace.max-mace-count exist. */
    MULTI_MACE("Multi Mace"),
    /** Any number of Maces, but none may be enchanted. */
    UNLIMITED_NO_ENCHANT("Unlimited (No Enchant)"),
    /** The plugin stands aside and vanilla rules apply. */
    OFF("Off (Vanilla)");

    private final String displayName;

    PluginMode(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
