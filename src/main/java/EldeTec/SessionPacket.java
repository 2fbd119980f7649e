/*
 * Packet of type 2 whose body is a 4-byte session id followed by one flags byte, encoded and
 * decoded in that order.
 */
package EldeTec;

class SessionPacket extends Packet {
  private int sessionId = 0;
  private int flags = 0;
  @Override
  public byte[] toBytes() {
    PacketBuffer writer = new PacketBuffer();
    writer.writeInt(sessionId);
    writer.writeByte((byte) flags);
    setType(2);
    setBody(writer.toByteArray());
    return super.toBytes();
  }
  @Override
  public void fromBytes(byte[] data) {
    super.fromBytes(data);
    PacketBuffer reader = new PacketBuffer(getBody());
    sessionId = reader.readInt();
    // The mask keeps the flags value in 0..255 instead of letting a sign-extended negative
    // through.
    flags = reader.readByte() & 0xFF;
  }
}
