package bytestream;

/**
 * A slice data[pos, limit) of a Buffer, linked into its circular list (okio's Segment is
 * package-private); shared when another object references the same array.
 */
final class Segment {
  final byte[] data;
  int pos;
  int limit;
  boolean shared;
  Segment next;
  Segment prev;

  Segment(byte[] data, int pos, int limit) {
    this.data = data;
    this.pos = pos;
    this.limit = limit;
  }

  /** Links segment in after this one and returns it. */
  Segment push(Segment segment) {
    segment.prev = this;
    segment.next = next;
    next.prev = segment;
    next = segment;
    return segment;
  }
}
