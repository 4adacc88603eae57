package card;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The card a padding update is applied to (androidx cardview's CardViewDelegate is
 * package-private): the card view, its background, and its shadow padding.
 */
public class CardViewDelegate {
    public View cardView;
    public Drawable drawable;

    public void setPadding(int left, int top, int right, int bottom) {
        cardView.setPadding(left, top, right, bottom);
    }
}
