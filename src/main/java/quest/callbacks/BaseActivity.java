package quest.callbacks;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds nothing to AppCompatActivity; the builder's quest list screens extend it.
 */
public abstract class BaseActivity extends AppCompatActivity {}
