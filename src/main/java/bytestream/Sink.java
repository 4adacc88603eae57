package bytestream;

import okio.Timeout;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Receives bytes from a Buffer, taking byteCount of them from source.
 */
public interface Sink extends Flushable, Closeable {
  void write(Buffer source, long byteCount);

  @Override void flush();

  Timeout timeout();

  @Override void close();
}
