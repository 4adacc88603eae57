/*
 * Gathers unrelated helpers behind one class: callbacks that log ProfileInstaller results and
 * diagnostics, accessors that read ProfileEntry objects passed in as Object, and a map click
 * listener that ignores clicks. It also holds utilities for checking a calendar-item style,
 * drawing straight line paths, deleting EmojiSpans around the cursor, resolving a resource id with
 * a fallback and sizing CardView padding. No instance method reads or writes a field of the
 * helper, so the shared instance can serve every caller and no call order is needed. Methods that
 * take Object cast it and throw ClassCastException for any other type.
 */
package material.support;

import androidx.core.util.Preconditions;

import androidx.emoji2.text.EmojiSpan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.inputmethod.InputConnection;

import androidx.cardview.widget.CardView;
import androidx.profileinstaller.ProfileInstaller;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.ShapeAppearanceModel;

import card.RoundRectDrawable;
import card.RoundRectHelper;

import event.CallbackEvent;

import card.CardViewDelegate;

import profile.ProfileEntry;

import provider.ProfileInfoProvider;

import resolve.ResolvedResource;

import resolver.ResourceResolver;

public class SharedHelper implements
        ProfileInstaller.DiagnosticsCallback,
        ProfileInfoProvider,
        GoogleMap.OnMapClickListener {
    /**
     * Shared helper for callers that need one of the interfaces; createFromStyle returns new
     * instances instead of this one.
     */
    public static final SharedHelper instance = new SharedHelper();

    /**
     * Rejects a zero style id with IllegalArgumentException and reads the MaterialCalendarItem
     * attributes, including a shape appearance built from the style's shape and overlay resources.
     * It then recycles the TypedArray and throws IllegalArgumentException if any of the four inset
     * offsets is negative.
     */
    public static SharedHelper createFromStyle(Context context, int styleResId) {
        Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(styleResId, R.styleable.MaterialCalendarItem);
        // Offsets missing from the style default to 0, which passes the checks below; indices 0,
        // 2, 1 and 3 become left, top, right and bottom in that order.
        Rect rect = new Rect(obtainStyledAttributes.getDimensionPixelOffset(0, 0), obtainStyledAttributes.getDimensionPixelOffset(2, 0), obtainStyledAttributes.getDimensionPixelOffset(1, 0), obtainStyledAttributes.getDimensionPixelOffset(3, 0));
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemFillColor);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemTextColor);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.MaterialCalendarItem_itemStrokeColor);
        obtainStyledAttributes.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);
        ShapeAppearanceModel.builder(context, obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0), obtainStyledAttributes.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0)).build();
        // Recycled before the checks, so the TypedArray is released even when a check below
        // throws.
        obtainStyledAttributes.recycle();
        SharedHelper sharedHelper = new SharedHelper();
        Preconditions.checkArgumentNonnegative(rect.left);
        Preconditions.checkArgumentNonnegative(rect.top);
        Preconditions.checkArgumentNonnegative(rect.right);
        Preconditions.checkArgumentNonnegative(rect.bottom);
        return sharedHelper;
    }

    /**
     * One straight segment from the start point to the end point; the path is left open.
     */
    public static Path createLinePath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Deletes every EmojiSpan that touches the text around a collapsed cursor, widened to
     * whole spans. Returns false for null arguments, negative lengths, a missing or non-empty
     * selection, a broken surrogate pair in code-point mode, or no span in range.
     */
    public static boolean deleteSpansAround(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // Stays false unless a deletion actually happens.
        boolean deleted = false;
        if (editable != null && inputConnection != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int start;
                int end;
                if (inCodePoints) {
                    // Step back over beforeLength code points; -1 when a surrogate pair is broken
                    start = -1;
                    int remainingBefore = Math.max(beforeLength, 0);
                    int lengthBefore = editable.length();
                    if (selectionStart >= 0 && lengthBefore >= selectionStart && remainingBefore >= 0) {
                        int position = selectionStart;
                        boolean waitingForHighSurrogate = false;
                        while (true) {
                            if (remainingBefore == 0) {
                                start = position;
                                break;
                            }
                            // Moves left before reading a char; running past index 0 ends the walk
                            // successfully unless a low surrogate is still waiting for its high
                            // surrogate.
                            position--;
                            if (position < 0) {
                                if (!waitingForHighSurrogate) {
                                    start = 0;
                                }
                                break;
                            }
                            char charAt = editable.charAt(position);
                            if (waitingForHighSurrogate) {
                                if (!Character.isHighSurrogate(charAt)) {
                                    break;
                                }
                                remainingBefore--;
                                waitingForHighSurrogate = false;
                            } else if (!Character.isSurrogate(charAt)) {
                                remainingBefore--;
                            } else if (Character.isHighSurrogate(charAt)) {
                                // A high surrogate met first means the cursor sits inside a pair,
                                // so start stays -1.
                                break;
                            } else {
                                // A low surrogate counts only once its high surrogate is found
                                // just before it. For example, with an emoji as a high surrogate
                                // at 1 and a low one at 2, cursor 3 and beforeLength 1, index 2
                                // sets the flag, index 1 completes the pair and start becomes 1.
                                waitingForHighSurrogate = true;
                            }
                        }
                    }
                    // Step forward over afterLength code points; -1 when a surrogate pair is broken
                    end = -1;
                    int remainingAfter = Math.max(afterLength, 0);
                    int lengthAfter = editable.length();
                    if (selectionEnd >= 0 && lengthAfter >= selectionEnd && remainingAfter >= 0) {
                        int position = selectionEnd;
                        boolean waitingForLowSurrogate = false;
                        while (true) {
                            if (remainingAfter == 0) {
                                end = position;
                                break;
                            }
                            // Reaching the end of the text completes the walk only when no pair is
                            // half read.
                            if (position >= lengthAfter) {
                                if (!waitingForLowSurrogate) {
                                    end = lengthAfter;
                                }
                                break;
                            }
                            char charAt = editable.charAt(position);
                            if (waitingForLowSurrogate) {
                                if (!Character.isLowSurrogate(charAt)) {
                                    break;
                                }
                                remainingAfter--;
                                position++;
                                waitingForLowSurrogate = false;
                            } else if (!Character.isSurrogate(charAt)) {
                                remainingAfter--;
                                position++;
                            } else if (Character.isLowSurrogate(charAt)) {
                                // A lone low surrogate means the cursor was inside a pair; end
                                // stays -1.
                                break;
                            } else {
                                // A high surrogate counts as one code point only after its low
                                // surrogate is found at the next index.
                                position++;
                                waitingForLowSurrogate = true;
                            }
                        }
                    }
                    // A broken pair on either side cancels the whole delete and returns false.
                    if (start == -1 || end == -1) {
                        return deleted;
                    }
                } else {
                    // In char mode the range is only clamped to the text: cursor 2 with
                    // beforeLength 5 gives start 0, and an end past the text is cut to its length.
                    start = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // getSpans also returns spans that only partly overlap the range.
                EmojiSpan[] composingSpanArr = editable.getSpans(start, end, EmojiSpan.class);
                if (composingSpanArr != null && composingSpanArr.length > 0) {
                    // Widen the range so that every touched span is removed whole
                    for (EmojiSpan composingSpan : composingSpanArr) {
                        int spanStart = editable.getSpanStart(composingSpan);
                        int spanEnd = editable.getSpanEnd(composingSpan);
                        // Range 4..5 with a span over 2..6 widens to 2..6, so an emoji is removed
                        // whole rather than split.
                        start = Math.min(spanStart, start);
                        end = Math.max(spanEnd, end);
                    }
                    // Clamping keeps the delete inside 0..length of the text.
                    start = Math.max(start, 0);
                    int min = Math.min(end, editable.length());
                    // The batch edit makes the input method see the delete as a single change.
                    inputConnection.beginBatchEdit();
                    editable.delete(start, min);
                    inputConnection.endBatchEdit();
                    deleted = true;
                }
            }
        }
        return deleted;
    }

    /**
     * The cast throws ClassCastException for anything but a CallbackEvent, and getClass throws
     * NullPointerException for null; otherwise the event is ignored.
     */
    @Override
    public void onEvent(Object obj) {
        ((CallbackEvent) obj).getClass();
    }

    /**
     * Looks up the named package with flag 64 and returns the signatures of its PackageInfo; an
     * unknown package throws NameNotFoundException.
     */
    public Signature[] getSignatures(PackageManager packageManager, String str) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(str, 64).signatures;
    }

    /**
     * Maps each result code to its name and logs it under the ProfileInstaller tag; codes without
     * a name log an empty message at debug level.
     */
    @Override
    public void onResultReceived(int result, Object data) {
        String str = "";
        switch (result) {
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            default:
                break;
        }
        // Only codes 6, 7 and 8 log as errors, with data cast to Throwable, so for those codes
        // data must be a Throwable or null.
        if (result == 6 || result == 7 || result == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    /**
     * Both accessors cast their argument to ProfileEntry and read its field directly.
     */
    public int getSize(Object entry) {
        return ((ProfileEntry) entry).size;
    }

    public boolean isCompressed(Object entry) {
        return ((ProfileEntry) entry).compressed;
    }

    /**
     * Logs the same message whatever code or data arrives.
     */
    @Override
    public void onDiagnosticReceived(int code, Object data) {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    /**
     * Asks the resolver for a primary id first, and asks for a fallback only when that gives 0.
     * source becomes 1 for a primary hit and -1 for a fallback hit. With no hit, source keeps
     * whatever ResolvedResource starts with, and fallbackId is never set after a primary hit.
     */
    public ResolvedResource resolveResourceId(Context context, String name, ResourceResolver resolver) {
        ResolvedResource data = new ResolvedResource();
        data.primaryId = resolver.findPrimaryId(context, name, true);
        if (data.primaryId != 0) {
            data.source = 1;
        } else {
            data.fallbackId = resolver.findFallbackId(context, name);
            if (data.fallbackId != 0) {
                data.source = -1;
            }
        }
        return data;
    }

    /**
     * Syncs the card's RoundRectDrawable with the given radius and the card's compat-padding and
     * corner-overlap flags, then sets the holder's padding. holder must carry a CardView and a
     * RoundRectDrawable, or the casts throw.
     */
    public void updateCardPadding(CardViewDelegate holder, float cornerRadius) {
        CardView cardView = (CardView) holder.cardView;
        RoundRectDrawable drawable = (RoundRectDrawable) holder.drawable;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // Bounds are recomputed and a redraw requested only when one of the three inputs changed,
        // so repeated calls with the same values skip that work.
        if (cornerRadius != drawable.radius || drawable.compatPadding != useCompatPadding || drawable.preventCornerOverlap != preventCornerOverlap) {
            drawable.radius = cornerRadius;
            drawable.compatPadding = useCompatPadding;
            drawable.preventCornerOverlap = preventCornerOverlap;
            drawable.updateBounds(null);
            drawable.invalidateSelf();
        }

        // Without compat padding no room is kept for the shadow, and the padding is zero on every
        // side.
        if (!cardView.getUseCompatPadding()) {
            holder.setPadding(0, 0, 0, 0);
        } else {
            RoundRectDrawable item = (RoundRectDrawable) holder.drawable;
            // Rounded up so the padding never falls short of the shadow: a computed 4.2 becomes 5.
            // Left and right share one value, as do top and bottom.
            int calculateHorizontalPadding = (int) Math.ceil(RoundRectHelper.calculateHorizontalPadding(item.radius, item.shadowSize, cardView.getPreventCornerOverlap()));
            int calculateVerticalPadding = (int) Math.ceil(RoundRectHelper.calculateVerticalPadding(item.radius, item.shadowSize, cardView.getPreventCornerOverlap()));
            holder.setPadding(calculateHorizontalPadding, calculateVerticalPadding, calculateHorizontalPadding, calculateVerticalPadding);
        }
    }

    /**
     * Map clicks are ignored.
     */
    @Override
    public void onMapClick(LatLng point) {}
}
