/*
 * Callback that receives the level of a LevelDialog once its dialog is acknowledged or skipped.
 */
package ui.dialog;

public interface SelectionListener {
    void onSelected(int level);
}
