package EldeTec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Appends records to an HTTP test file, one line each. A new file starts with a PARAMS line when
 * parameters are given; the stream folder is where recorded bodies would go, and a callback has
 * none.
 */
public class HttpTestFileWriter {
  private File file;

  public static HttpTestFileWriter open(String fileName, String streamFolder, String params) throws ConnectorException {
    HttpTestFileWriter writer = new HttpTestFileWriter();
    writer.file = new File(fileName);
    if (!writer.file.exists() && !StringUtils.isNullOrEmpty(params))
      writer.write("PARAMS\t" + params);
    return writer;
  }

  public void write(String record) throws ConnectorException {
    try {
      Files.writeString(file.toPath(), record + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
          StandardOpenOption.APPEND);
    } catch (IOException e) {
      throw new ConnectorException("HTTPTESTFILE", StringUtils.getErrorMessage(e), e);
    }
  }
}
