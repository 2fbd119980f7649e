/*
 * Has two modes, chosen by the constructor. The no-argument one appends to a growing byte stream;
 * the array one reads that array front to back. Call only the methods that match the mode you
 * built.
 */
package EldeTec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes or reads big-endian ints and single bytes of a packet body.
 */
public class PacketBuffer {
  private ByteArrayOutputStream out;
  private ByteBuffer in;

  public PacketBuffer() {
    out = new ByteArrayOutputStream();
  }

  public PacketBuffer(byte[] data) {
    in = ByteBuffer.wrap(data);
  }

  public void writeInt(int value) {
    // ByteBuffer defaults to big-endian, so 1 is written as 00 00 00 01.
    out.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
  }

  public void writeByte(byte value) {
    out.write(value);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }

  public int readInt() {
    // Each read moves the position on; reading past the end throws BufferUnderflowException.
    return in.getInt();
  }

  public byte readByte() {
    return in.get();
  }
}
