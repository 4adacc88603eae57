package quest.callbacks;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds nothing to AppCompatActivity; case 2 of QuestPreviewClickListener starts it as an
 * activity.
 */
public abstract class BaseActivity extends AppCompatActivity {}
