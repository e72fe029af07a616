/*
 * Runs short expressions through verification helpers inherited from
 * BaseDwExpressionMetadataResolverTest. The verifyExpectedEvent tests pass the expression, an
 * event builder in which only the member that the expression references is typed Any, and an Any
 * type. The verifyOutputType tests pass the expression, a builder for the input event, and a
 * builder for the type the expression is expected to yield.
 */
package org.mule.datasense.impl.phases.typing;

import org.junit.Test;
import org.mule.datasense.impl.model.types.TypesHelper;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;

public class DwExpressionMetadataResolverTest extends BaseDwExpressionMetadataResolverTest {

    @Test
    public void verifyExpectedEventFromExpression_1() {
        final String expression = "payload";
        // For "payload", the builder sets only the message payload, typed Any; attributes and
        // variables stay unset.
        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = MuleEventMetadataType.builder();
        muleEventMetadataTypeBuilder.message().payload().anyType();
        verifyExpectedEventTypeForProvidedScript(expression, muleEventMetadataTypeBuilder, TypesHelper.getTypeBuilder().anyType().build());
    }

    @Test
    public void verifyExpectedEventFromExpression_2() {
        final String expression = "attributes";
        // For "attributes", only the message attributes are set, again as Any.
        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = MuleEventMetadataType.builder();
        muleEventMetadataTypeBuilder.message().attributes().anyType();
        verifyExpectedEventTypeForProvidedScript(expression, muleEventMetadataTypeBuilder, TypesHelper.getTypeBuilder().anyType().build());
    }

    @Test
    public void verifyExpectedEventFromExpression_3() {
        final String expression = "vars.var1";
        final MuleEventMetadataTypeBuilder muleEventMetadataTypeBuilder = MuleEventMetadataType.builder();
        // For "vars.var1", the builder declares the single variable var1 as Any and sets no
        // message part.
        muleEventMetadataTypeBuilder.addVariable("var1").anyType();
        verifyExpectedEventTypeForProvidedScript(expression, muleEventMetadataTypeBuilder, TypesHelper.getTypeBuilder().anyType().build());
    }

    @Test
    public void verifyOutputTypeFromExpression_1() {
        final String expression = "payload";
        // A String payload read back by "payload" is expected to yield String unchanged.
        final MuleEventMetadataTypeBuilder inputEventTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        inputEventTypeBuilder.message().payload().stringType();
        final BaseTypeBuilder expectedOutputTypeBuilder = TypesHelper.getTypeBuilder();
        expectedOutputTypeBuilder.stringType();
        verifyExpectedOutputForProvidedExpression(expression, inputEventTypeBuilder, expectedOutputTypeBuilder);
    }

    @Test
    public void verifyOutputTypeFromExpression_3() {
        // ++ on two String variables is expected to yield String.
        final String expression = "vars.var1 ++ vars.var2";
        final MuleEventMetadataTypeBuilder inputEventTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        inputEventTypeBuilder.addVariable("var1").stringType();
        inputEventTypeBuilder.addVariable("var2").stringType();
        final BaseTypeBuilder expectedOutputTypeBuilder = TypesHelper.getTypeBuilder();
        expectedOutputTypeBuilder.stringType();
        verifyExpectedOutputForProvidedExpression(expression, inputEventTypeBuilder, expectedOutputTypeBuilder);
    }

    @Test
    public void verifyOutputTypeFromExpression_4() {
        // Object literal that mixes selector access (vars.foo) with index access (vars["bar"]);
        // both read String variables, and payload is String too.
        final String expression = "{\n" +
                "    name: payload,\n" +
                "    foo: vars.foo,\n" +
                "    bar: vars[\"bar\"]\n" +
                "}\n";
        final MuleEventMetadataTypeBuilder inputEventTypeBuilder = TypesHelper.getMuleEventMetadataTypeBuilder();
        inputEventTypeBuilder.message().payload().stringType();
        inputEventTypeBuilder.addVariable("foo").stringType();
        inputEventTypeBuilder.addVariable("bar").stringType();
        final BaseTypeBuilder expectedOutputTypeBuilder = TypesHelper.getTypeBuilder();
        // Expected output is an object with three required String fields, one per key of the
        // literal.
        final ObjectTypeBuilder objectTypeBuilder = expectedOutputTypeBuilder.objectType();
        objectTypeBuilder.addField().required(true).key("name").value().stringType();
        objectTypeBuilder.addField().required(true).key("foo").value().stringType();
        objectTypeBuilder.addField().required(true).key("bar").value().stringType();
        verifyExpectedOutputForProvidedExpression(expression, inputEventTypeBuilder, expectedOutputTypeBuilder);
    }

}
