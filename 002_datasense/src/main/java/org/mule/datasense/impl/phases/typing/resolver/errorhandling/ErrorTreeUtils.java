/*
 * Builds a tree of error models keyed by their parent chains and prints it with tab indentation.
 * createTree starts from a root node that has no model and inserts the root-first path of each
 * error. dump then visits the nodes recursively.
 */
package org.mule.datasense.impl.phases.typing.resolver.errorhandling;

import com.google.common.base.Strings;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.mule.runtime.api.meta.model.error.ErrorModel;

public class ErrorTreeUtils {

  private static void log(Object o, PrintStream printStream) {
    printStream.println(o);
  }

  public static void dump(ErrorNode errorNode) {
    dump(errorNode, System.out);
  }

  public static void dump(ErrorNode errorNode, PrintStream printStream) {
    errorNode.accept(new ErrorNode.ErrorNodeVisitor() {

      // Current depth, raised around child visits so each printed line gets one tab per ancestor.
      private int level;

      private void println(Object o) {
        ErrorTreeUtils.log(Strings.repeat("\t", level) + o, printStream);
      }

      @Override
      public void visit(ErrorNode errorNode) {
        // A node without a model prints as root, any other node as namespace:type.
        println(errorNode.getErrorModel().map(errorModel -> String.format("%s:%s", errorModel.getNamespace(), errorModel.getType())).orElse("root"));
        level++;
        errorNode.getChildren().forEach(this::visit);
        level--;
      }
    });
  }

  /**
   * Pushing onto the deque while climbing through the parents leaves the topmost ancestor first in
   * iteration order.
   */
  private static Iterable<ErrorModel> buildErrorTypePath(ErrorModel errorType) {
    final Deque<ErrorModel> errorTypePath = new ArrayDeque<>();
    ErrorModel currentErrorModel = errorType;
    while (currentErrorModel != null) {
      errorTypePath.push(currentErrorModel);
      currentErrorModel = currentErrorModel.getParent().orElse(null);
    }
    return errorTypePath;
  }

  private static void add(ErrorNode errorNode, ErrorModel errorModel) {
    final Iterable<ErrorModel> errorTypePath = buildErrorTypePath(errorModel);
    errorNode.add(errorTypePath.iterator(), null);
  }

  public static ErrorNode createTree(Iterable<ErrorModel> errorModels) {
    final ErrorNode result = new ErrorNode(null);
    errorModels.forEach(errorType -> {
      add(result, errorType);
    });
    return result;
  }
}
