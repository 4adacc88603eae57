/*
 * Accessibility command that moves a SideSheetBehavior to the state given at construction when
 * invoked. It rejects the dragging and settling states, which the behavior drives itself.
 */
package app.sidesheet;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetStateListener implements AccessibilityViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetStateListener(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override
    public final boolean perform(View child, CommandArguments arguments) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        int targetState = this.state;
        if (targetState != 1 && targetState != 2) {
            // Settles now, or after the pending layout pass when the sheet has a view.
            sideSheetBehavior.setState(targetState);
            return true;
        }
        // The message names the rejected state: 1 maps to DRAGGING and 2 to SETTLING.
        throw new IllegalArgumentException("STATE_" + (targetState == 1 ? "DRAGGING" : "SETTLING") + " should not be set externally.");
    }
}
