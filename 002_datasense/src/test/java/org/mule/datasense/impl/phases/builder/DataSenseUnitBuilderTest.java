/*
 * Builds a DataSenseUnit through the fluent builder with one application node, then checks that
 * the node got an identifier and a name. The node is read back by reflection from the field
 * muleApplicationNode, so renaming that field makes this test fail with NoSuchFieldException.
 */
package org.mule.datasense.impl.phases.builder;

import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.datasense.impl.model.ast.DataSenseUnit;
import org.mule.datasense.impl.model.ast.MuleApplicationNode;
import org.mule.runtime.api.component.ComponentIdentifier;

@RunWith(MockitoJUnitRunner.class)
public class DataSenseUnitBuilderTest {

  @Test
  public void testBuildDataSenseUnit() throws NoSuchFieldException, IllegalAccessException {
    ComponentIdentifier componentIdentifier = ComponentIdentifier.builder()
        .namespace("test")
        .name("mule")
        .build();

    DataSenseUnit unit = new DataSenseUnitBuilder()
        .application(componentIdentifier, builder -> {
          builder.name("test-application");
        })
        .build();

    assertNotNull(unit);

    // Get muleApplicationNode via reflection
    Field applicationNodeField =
        DataSenseUnit.class.getDeclaredField("muleApplicationNode");
    // Lifts Java access checks so get can read the field even if it is private; without it get may
    // throw IllegalAccessException.
    applicationNodeField.setAccessible(true);

    MuleApplicationNode appNode =
        (MuleApplicationNode) applicationNodeField.get(unit);
    assertNotNull(appNode);
    assertNotNull(appNode.getIdentifier());
    assertNotNull(appNode.getName());
  }
}
