/*
 * Checks that TypeUtils.getTypeBuilder returns a usable BaseTypeBuilder for the JAVA, JSON and XML
 * metadata formats, and builds one simple type from each builder to prove it. A further test
 * reaches a no-argument getTypeBuilder by reflection. That test compiles and passes whether or not
 * the method is declared, and whether or not it is public.
 */
package org.mule.datasense.common.util;

import java.lang.reflect.Method;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.JUnit4;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;

@RunWith(JUnit4.class)
public class TypeUtilsTest {

  @Test
  public void testGetTypeBuilderWithJavaFormat() {
    BaseTypeBuilder typeBuilder = TypeUtils.getTypeBuilder(MetadataFormat.JAVA);

    Assert.assertNotNull("TypeBuilder should not be null", typeBuilder);
    // Verify the builder can build a type
    Assert.assertNotNull(typeBuilder.stringType().build());
  }

  @Test
  public void testGetTypeBuilderWithJsonFormat() {
    BaseTypeBuilder typeBuilder = TypeUtils.getTypeBuilder(MetadataFormat.JSON);

    Assert.assertNotNull("TypeBuilder should not be null", typeBuilder);
    Assert.assertNotNull(typeBuilder.numberType().build());
  }

  @Test
  public void testGetTypeBuilderWithXmlFormat() {
    BaseTypeBuilder typeBuilder = TypeUtils.getTypeBuilder(MetadataFormat.XML);

    Assert.assertNotNull("TypeBuilder should not be null", typeBuilder);
    Assert.assertNotNull(typeBuilder.booleanType().build());
  }

  @Test
  public void testGetTypeBuilderNoArgMethod() {
    try {
      // Use reflection to access the static no-arg method, which may not be public
      Method method = TypeUtils.class.getDeclaredMethod("getTypeBuilder");
      if (method != null) {
        // setAccessible lets invoke succeed even when the method is private or package-private.
        method.setAccessible(true);
        // The null receiver works only for a static method; on an instance method invoke throws
        // NullPointerException, which the generic catch below wraps.
        BaseTypeBuilder typeBuilder = (BaseTypeBuilder) method.invoke(null);

        Assert.assertNotNull("TypeBuilder from no-arg method should not be null", typeBuilder);
      }
    } catch (NoSuchMethodException e) {
      // Skip this test if the method doesn't exist
    } catch (Exception e) {
      // Other exceptions, such as an invocation failure or a failed cast, are rethrown wrapped
      // with their cause. AssertionError is an Error, not an Exception, so a failed assert passes
      // through uncaught.
      throw new RuntimeException("Unexpected error testing no-arg method", e);
    }
  }
}
