/*
 * Checks the annotator class hierarchy by reflection. BaseStaticAnnotator must be assignable to
 * BaseExtensionAnnotator, and the nested TestBaseStaticAnnotator must be assignable to
 * BaseStaticAnnotator. That nested class can be instantiated, and its resolveComponentModel
 * records that it ran and returns empty.
 */
package org.mule.datasense.impl.phases.annotators;

import java.util.Optional;

import org.junit.Assert;
import org.junit.Test;
import org.mule.datasense.impl.DataSenseProviderResolver;
import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.phases.typing.AnnotatingMuleAstVisitorContext;
import org.mule.runtime.api.meta.model.ComponentModel;
import org.mule.runtime.ast.api.ComponentAst;

public class BaseStaticAnnotatorTest {

  private static class TestBaseStaticAnnotator extends BaseStaticAnnotator {
    /**
     * Set to true the first time resolveComponentModel runs and never reset afterwards.
     */
    private boolean resolveComponentModelCalled = false;

    @Override
    protected Optional<ComponentModel> resolveComponentModel(
        MessageProcessorNode messageProcessorNode,
        AnnotatingMuleAstVisitorContext annotatingMuleAstVisitorContext,
        DataSenseProviderResolver dataSenseProviderResolver,
        ComponentAst componentModel) {
      resolveComponentModelCalled = true;
      return Optional.empty();
    }

    public boolean isResolveComponentModelCalled() {
      return resolveComponentModelCalled;
    }
  }

  /**
   * isAssignableFrom holds when the argument is the same class or a subtype, so each assertion
   * passes the subclass as the argument.
   */
  @Test
  public void testBaseStaticAnnotatorClassHierarchy() {
    // Test that our concrete implementation can be instantiated
    new TestBaseStaticAnnotator();

    // Verify that BaseStaticAnnotator is a subclass of BaseExtensionAnnotator
    Assert.assertTrue("BaseStaticAnnotator should extend BaseExtensionAnnotator",
                      BaseExtensionAnnotator.class.isAssignableFrom(BaseStaticAnnotator.class));

    // Verify that our test class is a subclass of BaseStaticAnnotator
    Assert.assertTrue("TestBaseStaticAnnotator should extend BaseStaticAnnotator",
                      BaseStaticAnnotator.class.isAssignableFrom(TestBaseStaticAnnotator.class));
  }
}
