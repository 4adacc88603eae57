/*
 * Handler callback bound to an ObjectHolder: it acts only on message code 0, requiring a non-null
 * payload and locking on the holder's value, and returns false for every other code.
 */
package ui.handler;

import app.bridge.ObjectHolder;

import android.os.Handler;
import android.os.Message;

import java.util.Objects;

public final class SyncMessageHandler implements Handler.Callback {
    public final ObjectHolder host;

    public SyncMessageHandler(ObjectHolder host) {
        this.host = host;
    }

    @Override
    public final boolean handleMessage(Message m) {
        if(m.what != 0) return false;
        // Copies the field to a local before requiring the payload and taking the lock.
        ObjectHolder host = this.host;
        Objects.requireNonNull(m.obj);
        synchronized (host.value) {
            // always fails with a NullPointerException
            throw null;
        }
    }
}
