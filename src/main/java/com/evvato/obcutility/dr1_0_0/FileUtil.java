package com.evvato.obcutility.dr1_0_0;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief File utility class.
 *
 * Copies streams to and from files.
 *
 */
public class FileUtil {

/**
 * Copies every byte of the input to the output, then closes both.
 * @param in The stream to read from.
 * @param out The stream to write to.
 * @throws IOException If reading or writing fails.
 */
public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
  try {
    byte[] buffer = new byte[4096];
    int count;
    while ((count = in.read(buffer)) != -1)
      out.write(buffer, 0, count);
  }
  finally {
    try {
      in.close();
    }
    finally {
      out.close();
    }
  }
}


} // end class
