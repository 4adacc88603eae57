package app.bridge;

/**
 * Joins a name prefix and a number, as in image names ("lg_" + seconds) and per-level keys
 * ("DIALOG_COUNTER_" + level).
 */
public final class ImageNameGenerator {
    public static String generate(String prefix, long number) {
        return prefix + number;
    }

    public static String generate(String prefix, String suffix) {
        return prefix + suffix;
    }
}
