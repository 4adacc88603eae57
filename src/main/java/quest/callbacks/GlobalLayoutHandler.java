package quest.callbacks;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;

import java.util.ArrayList;
import java.util.Iterator;

import menu.MenuEntry;
import menu.PopupMenuPanel;
import menu.SinglePopupPanel;

import task.TaskOfQuestActivity;

import widget.DropdownSpinner;
import widget.ListPopupPanel;

/**
 * Layout listener for several owners. The action code decides how target is cast, so a target of
 * the wrong type throws ClassCastException. Cases 2, 3 and the default stay registered and react
 * to every layout pass.
 */
public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final Object target;

    public GlobalLayoutHandler(Object target, int action) {
        this.action=action;
        this.target=target;
    }

    @Override
    public final void onGlobalLayout() {
        switch (action){
            case 1: {
                TaskOfQuestActivity activity=(TaskOfQuestActivity)target;
                activity.photoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                activity.waitForLayout();
            }
            break;
            case 0: {
                TaskOfQuestAnswerActivity activity=(TaskOfQuestAnswerActivity)target;
                activity.answerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!activity.animationStarted) {
                    // Text size in pixels is a fifth of the layout width; for example, 500 px
                    // gives 100 px.
                    int width = activity.answerLayout.getWidth() / 5;
                    activity.answerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
                    // Action 3 runs TaskOfQuestAnswerTask's default letter animation after 100 ms.
                    new Handler().postDelayed(new TaskOfQuestAnswerTask(activity, 3), 100);
                }
            }
            break;
            case 3: {
                SinglePopupPanel panel = (SinglePopupPanel)target;
                // While showing, each layout pass re-shows the popup if its anchor is visible. It
                // is dismissed once the anchor is hidden or null.
                if(panel.isShowing()&&!panel.window.isDismissed)  {
                    View anchor = panel.anchorView;
                    if (anchor != null && anchor.isShown()) {
                        panel.window.show();
                    } else {
                        panel.dismiss();
                    }
                }
            }
            break;
            case 2: {
                PopupMenuPanel panel = (PopupMenuPanel) target;
                if (panel.isShowing()) {
                    ArrayList<MenuEntry> panels = panel.items;
                    // Only the first entry's dismissed state is checked. An empty list does
                    // nothing.
                    if (panels.size() > 0 && !panels.get(0).popup.isDismissed) {
                        View anchor = panel.anchorView;
                        if (anchor != null && anchor.isShown()) {
                            Iterator<MenuEntry> it = panels.iterator();
                            while (it.hasNext()) {
                                it.next().popup.show();
                            }
                        } else {
                            panel.dismiss();
                        }
                    }
                }
            }
            break;
            case 4:{
                DropdownSpinner dropdownSpinner = (DropdownSpinner) target;
                // Text direction and alignment are applied only while the popup is closed. The
                // listener removes itself either way.
                if (!(dropdownSpinner.getInternalPopup()).isShowing()) {
                    int textDirection = dropdownSpinner.getTextDirection();
                    int textAlignment = dropdownSpinner.getTextAlignment();
                    dropdownSpinner.textHelper.apply(textDirection, textAlignment);
                }
                ViewTreeObserver observer = dropdownSpinner.getViewTreeObserver();
                if (observer != null) {
                    observer.removeOnGlobalLayoutListener(this);
                }
            }
            break;
            default: {

                ListPopupPanel panel = (ListPopupPanel)target;
                View view = panel.anchorView;
                // Here anchorView must be non-null, unlike in cases 2 and 3. getGlobalVisibleRect
                // fills anchorBounds and returns false when no part is visible, which dismisses
                // the panel.
                if (view.isAttachedToWindow() && view.getGlobalVisibleRect(panel.anchorBounds)) {
                    panel.updatePosition();
                    panel.show();
                    return;
                }
                panel.dismiss();
            }
        }
    }
}
