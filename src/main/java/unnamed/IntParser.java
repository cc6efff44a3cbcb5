package unnamed;

public final class IntParser {
    // a value containing 'x' (e.g. 0xFF) is parsed as hexadecimal
    public static int parseInt(String text, int orDefault) {
        try {
            int index;
            if ((index = text.toLowerCase().indexOf('x')) > 0) {
                return Integer.parseInt(text.substring(index + 1), 16);
            } else {
                return Integer.parseInt(text);
            }
        } catch (Exception ee) {
            return orDefault;
        }
    }
}
