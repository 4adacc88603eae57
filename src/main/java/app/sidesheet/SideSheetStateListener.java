package app.sidesheet;

import app.bridge.ImageNameGenerator;

import command.ViewCommand;

import tasks.ProgressRunnable;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;

public final class SideSheetStateListener implements ViewCommand {
    public final SideSheetBehavior behavior;
    public final int state;

    public SideSheetStateListener(SideSheetBehavior sideSheetBehavior, int state) {
        this.behavior = sideSheetBehavior;
        this.state = state;
    }

    @Override
    public final boolean onStateChange(View child) {
        SideSheetBehavior sideSheetBehavior = this.behavior;
        int targetState = this.state;
        if (targetState != 1 && targetState != 2) {
            Reference reference = sideSheetBehavior.p;
            if (reference == null || reference.get() == null) {
                sideSheetBehavior.r(targetState);
            } else {
                View view = (View) sideSheetBehavior.p.get();
                ProgressRunnable settleRunnable = new ProgressRunnable(sideSheetBehavior, targetState, 5);
                ViewParent parent = view.getParent();
                // Defer until after the pending layout pass when one is requested
                if (parent != null && parent.isLayoutRequested() && view.isAttachedToWindow()) {
                    view.post(settleRunnable);
                } else {
                    settleRunnable.run();
                }
            }
            return true;
        }
        throw new IllegalArgumentException(ImageNameGenerator.join(new StringBuilder("STATE_"), targetState == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
    }
}
