/*
 * Shared base for set-data resolvers that read the "value" parameter of the "General" group and
 * turn it into an expression builder. The component's MIME type is applied to that builder when
 * one is found.
 */
package org.mule.datasense.impl.phases.typing.resolver;

import org.mule.datasense.impl.model.ast.MessageProcessorNode;
import org.mule.datasense.impl.model.event.ExprBuilder;
import org.mule.datasense.impl.model.event.LiteralValueExprBuilder;
import org.mule.datasense.impl.model.event.SimpleExprBuilder;
import org.mule.datasense.impl.util.extension.ExtensionUtils;
import org.mule.runtime.api.functional.Either;

public abstract class SetMuleEventDataTypeResolver extends SetDataTypeResolver {

    private static final String FIELD_VALUE = "value";

    protected Either<String, String> getFieldValue(MessageProcessorNode messageProcessorNode) {
        return messageProcessorNode.getComponentModel()
                .getParameter("General", FIELD_VALUE)
                .getValue();
    }

    protected ExprBuilder resolveExprBuilder(MessageProcessorNode messageProcessorNode) {
        // A left-side value becomes a SimpleExprBuilder and a right-side value a
        // LiteralValueExprBuilder; when the Either holds neither side, a literal builder with a
        // null value is used.
        ExprBuilder result = (ExprBuilder) getFieldValue(messageProcessorNode)
                .mapLeft(SimpleExprBuilder::new)
                .mapRight(LiteralValueExprBuilder::new) //FIXME think of how to speed up type resolve for this cases (maybe inferring test/cdata)
                .getValue()
                .orElseGet(() -> new LiteralValueExprBuilder(null));

        // The MIME type is applied only when one is found on the component model; otherwise the
        // builder keeps its default.
        ExtensionUtils.findMimeType(messageProcessorNode.getComponentModel()).ifPresent(result::mimeType);

        return result;
    }

}
