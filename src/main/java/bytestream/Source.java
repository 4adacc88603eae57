package bytestream;

import okio.Timeout;

import java.io.Closeable;

/**
 * Reads into a Buffer, limited by byteCount, under a Timeout.
 */
public interface Source extends Closeable {
  long read(Buffer sink, long byteCount);

  Timeout timeout();
}
