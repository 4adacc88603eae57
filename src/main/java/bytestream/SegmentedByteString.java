/*
 * Presents the bytes held across a buffer's chain of segments as one read-only byte string without
 * copying them. The constructor walks the segment list twice, counting segments and then storing
 * each backing array. It also fills a directory whose first half holds each segment's cumulative
 * end offset in this string and whose second half holds the segment's start index in its array.
 * Reads find a segment by binary search on the first half and then add the start index. Text
 * operations such as utf8 and hex flatten into one contiguous ByteString first.
 */
package bytestream;

import java.util.Arrays;

/**
 * This {@link ByteString} keeps its segments in an array along with a
 * directory of segment boundaries. Lookups are O(log n) by way of
 * binary search.
 */
public final class SegmentedByteString extends ByteString {
  /** The bytes decoded as UTF-8, as utf8() gives them. */
  @Override public String asString() {
    return utf8();
  }

  public final transient byte[][] segments;
  public final transient int[] directory;

  public SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);
    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos");
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    segments = new byte[segmentCount][];
    directory = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentCount] = s.data;
      offset += s.limit - s.pos;
      // The last segment may hold more bytes than byteCount needs, so its end offset is clamped.
      // For example, segments of 5 and 7 bytes at starts 2 and 0, with byteCount 10, give
      // directory [5, 10, 2, 0].
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentCount] = offset;
      directory[segments.length + segmentCount] = s.pos;
      // Each source segment is flagged shared because this string now refers to its data array
      // without a copy.
      s.shared = true;
      segmentCount++;
    }
  }

  @Override public ByteString toAsciiLowercase() {
    return flatten().toAsciiLowercase();
  }

  @Override public ByteString toAsciiUppercase() {
    return flatten().toAsciiUppercase();
  }

  @Override public String utf8() {
    return flatten().utf8();
  }

  /** Returns the index of the segment that contains {@code pos}. */
  public final int segmentIndex(int pos) {
    // Searches the end offsets for pos + 1. With ends [5, 10], pos 4 finds 5 at index 0, while pos
    // 5 misses and the insertion point ~i gives segment 1.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public String hex() {
    return flatten().hex();
  }

  public final ByteString flatten() {
    byte[] result = new byte[size()];
    int segmentCount = segments.length;

    for (int s = 0, pos = 0; s < segmentCount; s++) {
      int segmentPos = directory[segmentCount + s];
      int nextSegmentOffset = directory[s];
      System.arraycopy(segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
      pos = nextSegmentOffset;
    }

    return new ByteString(result);
  }

  @Override public boolean equals(Object o) {
    return o == this
        || o instanceof ByteString && ((ByteString) o).size() == size()
        && prefixEquals((ByteString) o, size());
  }

  @Override public int hashCode() {
    // Zero means not yet computed, so a hash that works out to zero is recomputed on each call.
    int result = this.cachedHashCode;
    if (result != 0) return result;

    result = 1;
    int segmentCount = segments.length;
    for (int s = 0, segmentOffset = 0; s < segmentCount; s++) {
      byte[] segment = segments[s];
      int start = directory[segmentCount + s];
      int end = directory[s];
      for (int i = start, limit = (end - segmentOffset) + start; i < limit; i++) {
        // This is the Arrays.hashCode formula over the flattened bytes, fed segment by segment so
        // that no flat copy is made.
        result = (31 * result) + segment[i];
      }
      segmentOffset = end;
    }

    this.cachedHashCode = result;
    return result;
  }

  @Override public String toString() {
    return flatten().toString();
  }

  @Override public int size() {
    return directory[segments.length - 1];
  }

  @Override public byte getByte(int pos) {
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    // Tracing pos 7 with directory [5, 10, 2, 0]: segment 1, segment offset 5 and start 0, so the
    // byte read is segments[1][2].
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][(pos - segmentOffset) + segmentPos];
  }

  @Override public boolean prefixEquals(ByteString other, int otherOffset) {
    // Here otherOffset is the number of leading bytes to compare; asking for more bytes than this
    // string holds gives false.
    if (size() - otherOffset < 0) return false;
    for (int s = segmentIndex(0), segmentOffset = 0, pos = 0, segmentSize; otherOffset > 0; s++) {
      segmentSize = s == 0 ? 0 : directory[s - 1];
      int byteCount = Math.min(otherOffset, directory[s] - pos);
      // Each step passes other the next run of this segment's bytes, at most the count still left,
      // and other checks them at its running offset.
      if (!other.rangeEquals(segmentOffset, segments[s], directory[segments.length + s]
          + (pos - segmentSize), byteCount)) {
        return false;
      }

      segmentOffset += byteCount;
      pos += byteCount;
      otherOffset -= byteCount;
    }

    return true;
  }

  @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) return false;
    for (int s = segmentIndex(offset), segmentOffset = offset, segmentSize; byteCount > 0; s++) {
      segmentSize = s == 0 ? 0 : directory[s - 1];
      // n is the bytes this segment still holds past segmentOffset, capped by the count left, so
      // every later step starts at a segment boundary.
      int n = Math.min(byteCount, directory[s] - segmentOffset);
      int start = directory[segments.length + s] + (segmentOffset - segmentSize);
      // Compare the bytes of this segment with the matching part of other.
      for (int i = 0; i < n; i++) {
        if (segments[s][start + i] != other[otherOffset + i]) {
          return false;
        }
      }

      segmentOffset += n;
      otherOffset += n;
      byteCount -= n;
    }

    return true;
  }

  @Override public void writeTo(Buffer buffer) {
    int segmentsPos = 0;
    for (int s = 0; s < segments.length; s++) {
      int segOffset = directory[segments.length + s];
      int segLimit = directory[s];
      Segment segment = new Segment(segments[s], segOffset, segOffset + segLimit - segmentsPos);
      if (buffer.head == null) {
        // A lone segment links to itself to keep the buffer's list circular; later segments are
        // pushed after the current tail, head.prev.
        segment.prev = segment.next = segment;
        buffer.head = segment;
      } else {
        buffer.head.prev.push(segment);
      }
      segmentsPos = segLimit;
    }
    buffer.size += segmentsPos;
  }
}
