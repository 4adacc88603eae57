/*
 * Handler callback that acts only on message codes 0 and 1, each requiring a non-null payload; any
 * other code returns false, so the Handler's own handleMessage runs.
 */
package ui.handler;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

public final class MessageCallback implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message m) {
        switch (m.what) {
            case 0:
            		Objects.requireNonNull(m.obj);
            		// always fails with a NullPointerException
					throw null;
			case 1:
					Objects.requireNonNull(m.obj);
					throw null;
        }
       	return false;
    }
}
