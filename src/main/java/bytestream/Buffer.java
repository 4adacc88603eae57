package bytestream;

/**
 * The part of okio's Buffer that SegmentedByteString reaches (okio keeps these fields
 * package-private): a circular list of segments and its byte count.
 */
public final class Buffer {
  Segment head;
  long size;
}
