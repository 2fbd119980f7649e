package EldeTec;

import java.nio.ByteBuffer;

/**
 * A typed body behind a plain header: the type and the body length, each a big-endian int.
 */
public class Packet {
  private int type;
  private byte[] body = new byte[0];

  public void setType(int type) {
    this.type = type;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public byte[] getBody() {
    return body;
  }

  public byte[] toBytes() {
    return ByteBuffer.allocate(8 + body.length).putInt(type).putInt(body.length).put(body).array();
  }

  public void fromBytes(byte[] data) {
    ByteBuffer buffer = ByteBuffer.wrap(data);
    type = buffer.getInt();
    body = new byte[buffer.getInt()];
    buffer.get(body);
  }
}
