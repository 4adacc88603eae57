package bytestream;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The flat byte string that SegmentedByteString extends and flattens into (okio 1.x has it, but
 * its constructor is package-private): immutable bytes in one array, with the members
 * SegmentedByteString overrides and calls.
 */
public class ByteString {
  final byte[] data;
  transient int cachedHashCode;

  public ByteString(byte[] data) {
    this.data = data;
  }

  public String asString() {
    return utf8();
  }

  /** A copy with ASCII upper-case letters made lower case. */
  public ByteString toAsciiLowercase() {
    byte[] copy = data.clone();
    for (int i = 0; i < copy.length; i++) {
      if (copy[i] >= 'A' && copy[i] <= 'Z') copy[i] += 'a' - 'A';
    }
    return new ByteString(copy);
  }

  /** A copy with ASCII lower-case letters made upper case. */
  public ByteString toAsciiUppercase() {
    byte[] copy = data.clone();
    for (int i = 0; i < copy.length; i++) {
      if (copy[i] >= 'a' && copy[i] <= 'z') copy[i] -= 'a' - 'A';
    }
    return new ByteString(copy);
  }

  /** The bytes decoded as UTF-8. */
  public String utf8() {
    return new String(data, StandardCharsets.UTF_8);
  }

  /** The bytes in lower-case hex. */
  public String hex() {
    StringBuilder hex = new StringBuilder(data.length * 2);
    for (byte b : data) hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    return hex.toString();
  }

  public int size() {
    return data.length;
  }

  public byte getByte(int pos) {
    return data[pos];
  }

  /** True when the first byteCount bytes of this and other are equal. */
  public boolean prefixEquals(ByteString other, int byteCount) {
    return other.rangeEquals(0, data, 0, byteCount);
  }

  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > data.length - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) return false;
    for (int i = 0; i < byteCount; i++) {
      if (data[offset + i] != other[otherOffset + i]) return false;
    }
    return true;
  }

  /** Appends the bytes to the buffer as one segment that shares this array. */
  public void writeTo(Buffer buffer) {
    Segment segment = new Segment(data, 0, data.length);
    segment.shared = true;
    if (buffer.head == null) {
      segment.prev = segment.next = segment;
      buffer.head = segment;
    } else {
      buffer.head.prev.push(segment);
    }
    buffer.size += data.length;
  }

  @Override public boolean equals(Object o) {
    return o == this
        || o instanceof ByteString && ((ByteString) o).size() == data.length
        && ((ByteString) o).rangeEquals(0, data, 0, data.length);
  }

  @Override public int hashCode() {
    int result = cachedHashCode;
    return result != 0 ? result : (cachedHashCode = Arrays.hashCode(data));
  }

  @Override public String toString() {
    return "[size=" + data.length + " hex=" + hex() + "]";
  }
}
