/*
 * Tests OperationRunner by running TestOperation instances, each wrapping a lambda, against an
 * ExecutionContext whose path stack and next processor are set in the instance initializer. JUnit
 * makes a new test instance for each test method by default, so pushed and context start fresh in
 * every test. The assertions pin down how the runner finds an operation by name or takes an
 * instance, and how it passes query values, headers and variables as inputs. They also cover how
 * it forwards each push to the next processor, answers the info action, sets and clears the _path
 * variable, turns failures into ConnectorException and brackets a run with the interrupt callback.
 */
package EldeTec;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class OperationRunnerTest {
  /** An operation that runs the given body; its container is "rows". */
  interface Body {
    /**
     * Declared to throw Exception so test lambdas can throw checked exceptions, which execute then
     * has to translate.
     */
    void run(OperationContext context) throws Exception;
  }

  static class TestOperation implements InterruptibleOperation {
    Body body;

    TestOperation(Body body) {
      this.body = body;
    }

    public void execute(OperationContext context) throws ConnectorException {
      try {
        body.run(context);
      } catch (ConnectorException e) {
        throw e;
      } catch (Exception e) {
        // Any other Exception, checked or not, is wrapped with its message kept; an AssertionError
        // from fail() is an Error, is not caught here and reaches the test unchanged.
        throw new RuntimeException(e.getMessage(), e);
      }
    }

    public String getContainer() {
      return "rows";
    }
  }

  List<String> pushed = new ArrayList<>();
  ExecutionContext context = new ExecutionContext();

  {
    context.pathStack.push("/reports/x");
    // Each push becomes one entry: the out header, a bar, then the input variable v, so the first
    // push in the first test records "12|3".
    context.setNextProcessor((c, head) -> pushed.add(head.get("out") + "|" + c.getInputVariables().get("v")));
  }

  @Test
  void runsByNameWithQueryAndContextHeadersAndPushesToNextProcessor() throws Exception {
    context.getHeaders().set("h", "2");
    context.getVariables().set("v", "3");
    context.setOperation("name", new TestOperation(c -> {
      // A resolves to the query value a=1 even though the case differs, and h comes from the
      // context header, so the concatenation is "1" + "2" = "12".
      c.setOutput("out", c.getInput("A") + c.getInput("h"));
      c.push();
      c.setOutput("out", "again");
      c.push();
    }));
    OperationRunner runner = new OperationRunner("name?a=1");
    runner.run(context, false);
    assertEquals(List.of("12|3", "again|3"), pushed);
    // A second run parses the name's headers again and looks the operation up in its context.
    ExecutionContext second = new ExecutionContext();
    second.pathStack.push("/reports/y");
    second.setNextProcessor((c, head) -> pushed.add(head.get("out")));
    second.setOperation("name", new TestOperation(c -> {
      c.setOutput("out", "second " + c.getInput("a"));
      c.push();
    }));
    // The same runner, reused on a new context, still supplies a=1 and finds the operation
    // registered in that context, which gives the third entry.
    runner.run(second, false);
    assertEquals("second 1", pushed.get(2));
  }

  @Test
  void runsAnInstanceAndNamesItsOutputAfterTheContainer() throws Exception {
    String[] seen = new String[2];
    new OperationRunner(new TestOperation(c -> {
      seen[0] = c.getOutput().getName();
      // _path holds the top of the path stack, "/reports/x", only while the operation runs; the
      // assertNull afterwards shows that the runner removes it.
      seen[1] = context.getVariables().get("_path");
    })).run(context, false);
    assertArrayEquals(new String[] { "rows", "/reports/x" }, seen);
    assertNull(context.getVariables().get("_path"));
  }

  @Test
  void infoWritesTheDescriptionInsteadOfRunning() throws Exception {
    context.request.action = "info";
    // fail would throw if the runner executed the body for the info action.
    context.setOperation("name", new TestOperation(c -> fail("ran")));
    new OperationRunner("name").run(context, false);
    // The description is empty and the container comes from getContainer.
    assertEquals("<rsb:info title=\"name\" description=\"\" container=\"rows\" />", context.response.toString());
  }

  ConnectorException failWith(Exception thrown) {
    context.setOperation("op", new TestOperation(c -> {
      throw thrown;
    }));
    ConnectorException e = assertThrows(ConnectorException.class, () -> new OperationRunner("op").run(context, false));
    // _path must be cleared even when the operation throws.
    assertNull(context.getVariables().get("_path"));
    return e;
  }

  @Test
  void errorsComeBackWithTheOperationAsSourceUnlessTheyHaveACode() {
    // A ConnectorException without a code comes back with the operation name as its code and keeps
    // its message. One with a code, and HaltException or ExitException, come back as the very same
    // object.
    ConnectorException e = failWith(new ConnectorException(null, "no code", null));
    assertEquals("op", e.getCode());
    assertEquals("no code", e.getMessage());
    e = failWith(new IllegalStateException("other"));
    assertEquals("op", e.getCode());
    ConnectorException coded = new ConnectorException("E1", "coded", null);
    assertSame(coded, failWith(coded));
    HaltException halt = new HaltException(null, "halt", null);
    assertSame(halt, failWith(halt));
    ExitException exit = new ExitException(null, "exit", null);
    assertSame(exit, failWith(exit));
  }

  @Test
  void interruptibleOperationIsRegisteredOnlyWhileItRuns() throws Exception {
    List<String> calls = new ArrayList<>();
    context.setAttribute("interruptcallback", new InterruptCallback() {
      public void register(InterruptibleOperation operation) {
        calls.add("register");
      }

      public void unregister(InterruptibleOperation operation) {
        calls.add("unregister");
      }
    });
    new OperationRunner(new TestOperation(c -> calls.add("run"))).run(context, false);
    assertThrows(ConnectorException.class,
        () -> new OperationRunner(new TestOperation(c -> { throw new Exception("x"); })).run(context, false));
    // The failing body throws before it can add "run", yet unregister still follows register, so
    // the callback is released on failure too.
    assertEquals(List.of("register", "run", "unregister", "register", "unregister"), calls);
  }

  @Test
  void builtinOperationsRunByName() throws Exception {
    List<String> items = new ArrayList<>();
    context.setNextProcessor((c, head) -> items.add(head.get("Success")));
    // Built-in names need no setOperation; a valid CacheType pushes one row whose Success header
    // is "true".
    new OperationRunner("coreClearMetadataCache?CacheType=Views").run(context, false);
    assertEquals(List.of("true"), items);
    ConnectorException e = assertThrows(ConnectorException.class,
        () -> new OperationRunner("coreClearMetadataCache?CacheType=Nope").run(context, false));
    assertTrue(e.getMessage().startsWith("CacheType must be one of"));
    e = assertThrows(ConnectorException.class,
        () -> new OperationRunner("coreInstallLicense?ProductKey=K&FileLocation=f").run(context, false));
    assertEquals("LICENSE", e.getCode());
    // Neither failing built-in pushed a row, so items still holds only the first.
    assertEquals(1, items.size());
  }
}
