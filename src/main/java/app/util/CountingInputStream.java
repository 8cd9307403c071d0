/*
 * Passes every read through to the wrapped stream and adds the number of bytes it delivered to
 * count; end of stream, reported as -1, adds nothing.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {
  public InputStream wrapped = null;

  /**
   * Running total of bytes returned by the read methods; a read of zero bytes leaves it unchanged,
   * and nothing here resets it.
   */
  public long count = 0;

  public CountingInputStream(InputStream wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public int available() throws IOException {
    return(wrapped.available());
  }

  @Override
  public int read() throws IOException {
    int result = wrapped.read();

    if (result != -1) {
      count++;
    }

    return (result);
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    int result = wrapped.read(buffer);

    if (result != -1) {
      count += result;
    }

    return (result);
  }

  @Override
  public int read(byte[] buffer, int offset, int len)
      throws IOException {
    int result = wrapped.read(buffer, offset, len);

    if (result != -1) {
      count += result;
    }

    return (result);
  }

  @Override
  public void close() throws IOException {
    wrapped.close();
  }
}
