package com.beltefen.iap.logging.handler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes through to the wrapped stream and counts the bytes, so BackupStrategy can compare the
 * size of the log file with its limit. The count starts with the bytes already in the file.
 */
class MeteredStream extends OutputStream {

   private final OutputStream out;

   private long written;

   MeteredStream(final OutputStream out, final long written) {
      this.out = out;
      this.written = written;
   }

   public void write(final int b) throws IOException {
      this.out.write(b);
      this.written++;
   }

   public void write(final byte[] buff, final int off, final int len) throws IOException {
      this.out.write(buff, off, len);
      this.written += len;
   }

   public void flush() throws IOException {
      this.out.flush();
   }

   public void close() throws IOException {
      this.out.close();
   }

   long getWritten() {
      return this.written;
   }
}
