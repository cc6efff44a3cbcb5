/*
 * Splits a UTF-8 text resource into key=value pairs held in a Hashtable, then hands out values as
 * strings, ints or comma-separated int lists.
 */
package unnamed;

import java.util.Hashtable;

/**
 * key=value lines; lists of numbers are comma separated; '#' starts a comment line.
 */
public final class ConfigFile {
    private Hashtable values = new Hashtable();

    public ConfigFile(String path) {
        this(AssetStore.readBytes(path));
    }

    public ConfigFile(byte[] data) {
        String text;
        try {
            text = new String(data, "UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default encoding when UTF-8 decoding throws.
            text = new String(data);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming also drops a trailing '\r' and lets an indented '#' line count as a
            // comment.
            String line = text.substring(start, end).trim();
            int eq = line.indexOf('=');
            // eq > 0 skips lines with no '=' or an empty key; a repeated key keeps its last value.
            if (eq > 0 && !line.startsWith("#")) {
                values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
            start = end + 1;
        }
    }

    public final String getString(String key) {
        return (String) values.get(key);
    }

    public final int getInt(String key) {
        String value = getString(key);
        // A missing key reads as 0.
        return value == null ? 0 : IntParser.parseInt(value, 0);
    }

    /**
     * Null when the key is missing.
     */
    public final int[] getInts(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        // One entry per comma plus one: "4, 8,15" has two commas, so three entries; an empty piece
        // between commas still takes a slot.
        int count = 1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == ',') {
                count++;
            }
        }
        int[] result = new int[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = value.indexOf(',', start);
            if (end < 0) {
                end = value.length();
            }
            result[i] = IntParser.parseInt(value.substring(start, end).trim(), 0);
            start = end + 1;
        }
        return result;
    }
}
