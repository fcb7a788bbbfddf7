// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    private final Options options = new Options();

    public Options options() { return options; }

    public abstract void save(File file) throws IOException;

    /** Settings of the saved file: its header comment. */
    public static class Options {
        private String header;

        public Options header(String value) {
            header = value;
            return this;
        }

        public String header() { return header; }
    }
}
