/*
 * Checks that TypeBindingUtils can turn TypeBindings into a map and back without losing content.
 * Each test fills a TypeBindings.Builder with a different shape and hands it to verify: empty,
 * absent, top-level bindings only, modules only, and top-level bindings mixed with modules.
 */
package org.mule.datasense.impl.util.bindings;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.mule.metadata.message.api.el.ModuleDefinition;
import org.mule.metadata.message.api.el.TypeBindings;

public class TypeBindingUtilsTest {


  // Round-trips the bindings through a map and compares their string forms.
  private void verify(TypeBindings.Builder typeBindingsBuilder) {
    TypeBindings typeBindings = null;
    // A null builder leaves typeBindings null, so toMap, fromMap and toString are all called with
    // null in that case.
    if (typeBindingsBuilder != null) {
      typeBindings = typeBindingsBuilder.build();
    }

    final Map<String, Object> map = TypeBindingUtils.toMap(typeBindings);
    TypeBindings newTypeBindings = TypeBindingUtils.fromMap(map);

    // The two values are compared by their TypeBindingUtils.toString form, so a round trip passes
    // when both render to the same text.
    org.junit.Assert.assertEquals(TypeBindingUtils.toString(typeBindings), TypeBindingUtils.toString(newTypeBindings));

  }

  @Test
  public void test_00() {
    TypeBindings.Builder builder = TypeBindings.builder();
    // An empty builder checks that a round trip with no bindings and no modules gives the same
    // string.
    verify(builder);
  }

  @Test
  public void test_01() {
    // Passing null drives verify down its null path.
    verify(null);
  }

  @Test
  public void test_02() {
    TypeBindings.Builder builder = TypeBindings.builder();
    final DefaultStringType stringType = TypesHelper.getTypeBuilder().stringType().build();
    // The same type instance is bound under two names, so both entries must survive the round trip
    // separately.
    builder.addBinding("f1_1", stringType);
    builder.addBinding("f1_2", stringType);
    verify(builder);
  }

  @Test
  public void test_03() {
    TypeBindings.Builder builder = TypeBindings.builder();
    // Bindings here live only inside modules, with two elements in mod1 and one in mod2.
    final ModuleDefinition.Builder mod1_ = builder.module("mod1");
    final DefaultStringType stringType = TypesHelper.getTypeBuilder().stringType().build();
    mod1_.addElement("f1_1", stringType);
    mod1_.addElement("f1_2", stringType);
    final ModuleDefinition.Builder mod2_ = builder.module("mod2");
    mod2_.addElement("f2_1", stringType);
    verify(builder);
  }

  @Test
  public void test_04() {
    // Top-level bindings f1 and f2 sit beside two modules, so the map form must hold both kinds at
    // once.
    TypeBindings.Builder builder = TypeBindings.builder();
    final DefaultStringType stringType = TypesHelper.getTypeBuilder().stringType().build();
    builder.addBinding("f1", stringType);
    builder.addBinding("f2", stringType);
    final ModuleDefinition.Builder mod1 = builder.module("mod1");
    mod1.addElement("f1_1", stringType);
    mod1.addElement("f1_2", stringType);
    final ModuleDefinition.Builder mod2 = builder.module("mod2");
    mod2.addElement("f2_1", stringType);
    verify(builder);
  }


}
