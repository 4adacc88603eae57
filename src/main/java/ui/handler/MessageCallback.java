package ui.handler;

import app.bridge.ObjectChecks;

import android.os.Handler;
import android.os.Message;

public final class MessageCallback implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message m) {
        // Codes 0 and 1 verify obj and then throw. Any other code returns false and stays
        // unhandled.
        switch (m.what) {
            case 0:
            		ObjectChecks.verify(m.obj);
            		// always fails with a NullPointerException
					throw null;
			case 1:
					ObjectChecks.verify(m.obj);
					throw null;
        }
       	return false;
    }
}
