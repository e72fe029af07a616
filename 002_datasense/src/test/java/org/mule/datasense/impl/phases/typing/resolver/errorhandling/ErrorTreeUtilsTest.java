/*
 * Tests that ErrorTreeUtils.createTree merges the parent chains of several error models into one
 * tree and that dump prints it. The printed tree starts with a root line, and each error sits one
 * tab deeper than its parent. The helper builds each chain from a leaf and its ancestors. The
 * single test then compares the captured dump text against the whole expected layout, including a
 * shared prefix, a duplicate chain and chains of different depths.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import static java.lang.String.format;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.mule.datasense.impl.phases.typing.resolver.errorhandling.ErrorTreeUtils.dump;
import static org.mule.runtime.api.meta.model.error.ErrorModelBuilder.newError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Stream;

import org.junit.Test;
import org.mule.runtime.api.meta.model.error.ErrorModel;
import org.mule.runtime.api.meta.model.error.ErrorModelBuilder;

public class ErrorTreeUtilsTest {

  /**
   * The arguments run from leaf to top ancestor; for example a11, a1, a gives a11 whose parent is
   * a1, whose parent is a.
   */
  private ErrorModel createErrorModel(ErrorModelBuilder... errors) {
    // Pushing a11, a1 and a in that order leaves a on top, so the top ancestor is popped first and
    // gets no parent.
    Deque<ErrorModel> stack = new ArrayDeque<>();
    Stream.of(errors).map(ErrorModelBuilder::build).forEach(stack::push);
    ErrorModel currentErrorModel = null;
    while (!stack.isEmpty()) {
      ErrorModel errorModel = stack.pop();
      // Each level is rebuilt with newError and given the level built before it as its parent,
      // because the models built from the arguments have no parent links.
      currentErrorModel = newError(errorModel.getType(), errorModel.getNamespace()).withParent(currentErrorModel).build();
    }
    // After the loop this holds the leaf of the chain, with the full ancestry linked above it; if
    // no builders are passed, it is null.
    return currentErrorModel;
  }

  @Test
  public void test() {
    // The b22 chain is passed twice but must appear once in the output. Chains that share a
    // prefix, such as a/a1/a11 and a/a1/a12, must merge under one a1 node. b3 sits at depth two
    // and c at depth one.
    ErrorNode errorNode = ErrorTreeUtils.createTree(asList(
                                                           createErrorModel(newError("a11", ""), newError("a1", ""),
                                                                            newError("a", "")),
                                                           createErrorModel(newError("a12", ""), newError("a1", ""),
                                                                            newError("a", "")),
                                                           createErrorModel(newError("a21", ""), newError("a2", ""),
                                                                            newError("a", "")),
                                                           createErrorModel(newError("a22", ""), newError("a2", ""),
                                                                            newError("a", "")),
                                                           createErrorModel(newError("b11", ""), newError("b1", ""),
                                                                            newError("b", "")),
                                                           createErrorModel(newError("b12", ""), newError("b1", ""),
                                                                            newError("b", "")),
                                                           createErrorModel(newError("b21", ""), newError("b2", ""),
                                                                            newError("b", "")),
                                                           createErrorModel(newError("b22", ""), newError("b2", ""),
                                                                            newError("b", "")),
                                                           createErrorModel(newError("b22", ""), newError("b2", ""),
                                                                            newError("b", "")),
                                                           createErrorModel(newError("b3", ""), newError("b", "")),
                                                           createErrorModel(newError("c", ""))));
    // dump writes to a PrintStream, so a stream wrapped around a byte buffer captures its text for
    // the string comparison below.
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    dump(errorNode, new PrintStream(errors));
    // The %n markers become the platform line separator. Because every namespace is empty, each
    // error line is its tab indent followed by a colon and the type.
    assertEquals(format("root%n" +
        "\t:a%n" +
        "\t\t:a1%n" +
        "\t\t\t:a11%n" +
        "\t\t\t:a12%n" +
        "\t\t:a2%n" +
        "\t\t\t:a21%n" +
        "\t\t\t:a22%n" +
        "\t:b%n" +
        "\t\t:b1%n" +
        "\t\t\t:b11%n" +
        "\t\t\t:b12%n" +
        "\t\t:b2%n" +
        "\t\t\t:b21%n" +
        "\t\t\t:b22%n" +
        "\t\t:b3%n" +
        "\t:c%n"),
                 errors.toString());
  }
}
