package letters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The flying answer letters of QuestTaskActivity and TaskOfQuestAnswerActivity: a shuffled order
 * of slots, and one letter view added to a container.
 */
public final class LetterUtils {

    /** 0 .. n-1 in an order drawn from random, so a seeded Random always gives the same order. */
    public static ArrayList<Integer> shuffledIndexes(int n, Random random) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, random);
        return indexes;
    }

    /** A bold letter sized to fill a size x size px cell, added to the container. */
    public static TextView createLetterView(ViewGroup container, char letter, int size) {
        TextView view = new TextView(container.getContext());
        view.setText(String.valueOf(letter));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 0.8f);
        view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        view.setGravity(Gravity.CENTER);
        container.addView(view, new ViewGroup.LayoutParams(size, size));
        return view;
    }
}
