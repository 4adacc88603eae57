/*
 * Checks that a SegmentedByteString over a Buffer holding two segments of 5 bytes each decodes as
 * one 10-byte string.
 */
package bytestream;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SegmentedByteStringTest {

    // Text held in two segments of a buffer reads back whole.
    @Test
    public void asStringJoinsTheSegments() {
        Buffer buffer = new Buffer();
        buffer.head = new Segment("walk ".getBytes(StandardCharsets.UTF_8), 0, 5);
        // Closes the head into a ring of one segment before the second segment is pushed next to
        // it.
        buffer.head.next = buffer.head.prev = buffer.head;
        buffer.head.push(new Segment("quest".getBytes(StandardCharsets.UTF_8), 0, 5));
        buffer.size = 10;
        assertEquals("walk quest", new SegmentedByteString(buffer, 10).asString());
    }
}
