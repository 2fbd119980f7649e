package EldeTec;

import java.io.PrintStream;

/**
 * The connection's log: prints the lines at or below its verbosity, "{0}" and the like filled with
 * the arguments.
 */
public class Logger {
  private PrintStream out;
  private int verbosity;

  public Logger(PrintStream out, int verbosity) {
    this.out = out;
    this.verbosity = verbosity;
  }

  public void log(int level, LogCategory category, String message, String... args) {
    if (level <= verbosity)
      out.println("[" + category + "] " + Errors.format(message, (Object[]) args));
  }
}
