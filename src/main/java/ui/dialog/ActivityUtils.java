/*
 * Static, stateless helpers that the screens call directly: they hide the soft keyboard, copy
 * text, open a mail chooser, clean typed text, and give text views and compound buttons the app's
 * font and tint. No helper keeps state of its own; each acts only on the context or views it is
 * passed.
 */
package ui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.dorravia.walkquestbuilder.R;

import holder.ActivityHolder;

/**
 * Small helpers the screens share: keyboard, clipboard, mail, text input and styling.
 */
public final class ActivityUtils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the hide request still
        // has a window to target.
        if (focus == null) focus = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** Trimmed text, never null. */
    public static String sanitize(String text) {
        return text == null ? "" : text.trim();
    }

    /** A typed code without any white space. */
    public static String normalizeCode(String code) {
        // Example: " ab 1\t2 " becomes "ab12", and null becomes "" through sanitize.
        return sanitize(code).replaceAll("\\s", "");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void sendEmail(Activity activity, String address) {
        // The mailto URI gives SENDTO its recipient, EXTRA_EMAIL repeats it, and the chooser is
        // titled with the address.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {address});
        activity.startActivity(Intent.createChooser(intent, address));
    }

    /** The caption of an input field follows whether the field is empty (TitleTextWatcher). */
    public static void bindCaption(ActivityHolder holder, EditText input, TextView caption) {
        input.addTextChangedListener(new TitleTextWatcher(holder, input, caption));
    }

    /** Text of the quest screens in the app's text face. */
    public static void applyFont(Context context, TextView textView) {
        // The face is created from a system family name, so no font resource is needed.
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void styleCheckBox(CompoundButton checkBox) {
        // One colour from primaryColor tints the button in every state.
        CompoundButtonCompat.setButtonTintList(checkBox,
                ColorStateList.valueOf(ContextCompat.getColor(checkBox.getContext(), R.color.primaryColor)));
    }

    public static void setupRadioButton(CompoundButton radioButton) {
        // Radio buttons get the same tint as checkboxes, plus the app's font.
        styleCheckBox(radioButton);
        applyFont(radioButton.getContext(), radioButton);
    }

    /** Shows the far/near bar of a navigation screen. */
    public static void showFarNears(Activity activity, TextView farNears) {
        farNears.setVisibility(View.VISIBLE);
        applyFont(activity, farNears);
    }
}
