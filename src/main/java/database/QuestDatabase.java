package database;

/**
 * Names the store that ui.dialog.PrefsHelper keeps every key in. The launcher sets it before
 * anything reads it.
 */
public final class QuestDatabase {
    public static String databaseName;
}
