/*
 * Encodes values as double-quoted text fields and decodes them back, and packs the keys of an
 * entry's linked items into one '|'-joined string. quote escapes line breaks and ';' and puts a
 * marker in place of an empty string. unquote only turns the marker made by markSeparator back
 * into ';', so markSeparator has to run on quoted text before unquote. splitItems reverses
 * encodeItems by masking escaped '|' before it splits.
 */
package app.text;

import app.data.DatabaseRegistry;
import app.entry.EntryCategory;
import app.entry.Identity;

public class ValueCodec {
    // Joins the item keys with '|', escaping any '|' inside a key
    public static String encodeItems(long entryId, EntryCategory category) {
        String encoded = "";
        for (Identity item : DatabaseRegistry.getInstance().getBaseDatabase(category).getLinkedComments(entryId)) {
            if (!encoded.isEmpty()) {
                encoded += "|";
            }
            // Keys "a|b" and "c" encode as a""|""b|c, which splitItems turns back into the two
            // keys.
            encoded += item.getKey().replace("|", "\"\"|\"\"");
        }
        return encoded;
    }

    public static String markSeparator(String value) {
        return value.replace("\"\";\"\"", "@@@##@@@");
    }

    public static String quote(String value) {
        return "\"" + (value.isEmpty() ? "__EMPTY__" : value).replace("\n", "\\n").replace("\r", "\\r").replace(";", "\"\";\"\"") + "\"";
    }

    public static String unquote(String value) {
        // The value must still carry its two surrounding quotes, and a shorter string throws.
        // Escaped ';' must already be turned into the marker: quote("a;b") followed by
        // markSeparator gives the quoted a@@@##@@@b, which unquotes to a;b.
        return value.substring(1, value.length() - 1).replace("\\n", "\n").replace("\\r", "\r").replace("@@@##@@@", ";").replace("__EMPTY__", "");
    }

    public static String encodeInt(int value) {
        return quote(Integer.toString(value));
    }

    public static String encodeLong(long value) {
        return quote(Long.toString(value));
    }

    public static String encodeDouble(Double value) {
        if (value == null) {
            return "null";
        }
        return quote(Double.toString(value));
    }

    public static String encodeNullableDouble(Double value) {
        if (value == null) {
            // Gives the quoted text null, which decodeDouble turns back into null.
            return quote("null");
        }
        return encodeDouble(value);
    }

    public static Double decodeDouble(String value) {
        String text = unquote(value);
        if (text.equals("null")) {
            return null;
        }
        return Double.parseDouble(text);
    }

    // Escaped separators are masked before splitting and restored afterwards
    public static String[] splitItems(String encoded) {
        String[] items;
        // Without this check, splitting an empty string would give one empty item instead of none.
        if (encoded.isEmpty()) {
            items = new String[0];
        } else {
            items = encoded.replace("\"\"|\"\"", "???##???").split("\\|");
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].replace("???##???", "|");
        }
        return items;
    }
}
