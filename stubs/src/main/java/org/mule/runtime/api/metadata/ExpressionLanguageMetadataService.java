/*
 * Stands in for the host runtime's ExpressionLanguageMetadataService: the expression-language engine
 * that types expressions. Written from this project's calls; holds only the members the project uses.
 * A working stand-in is org.mule.runtime.api.metadata.standin.StandInExpressionLanguageMetadataService.
 */
package org.mule.runtime.api.metadata;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;

public interface ExpressionLanguageMetadataService {

    /**
     * The type of the value of the expression, given the types of the names it may use.
     */
    MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback);

    /**
     * As {@link #getOutputType(TypeBindings, String, MessageCallback)}, writing the result in the
     * given mime type.
     */
    MetadataType getOutputType(TypeBindings typeBindings, String expression, String outputMimeType, MessageCallback callback);

    /**
     * Adds to the builder what the expression reads from the event, given the type its result
     * must have.
     */
    void getInputType(String expression, MetadataType output, MuleEventMetadataTypeBuilder eventTypeBuilder,
                      MessageCallback callback);

    /**
     * The type of a sample of data in the given mime type.
     */
    MetadataType getMetadataFromSample(InputStream sample, Map<String, ?> readerProperties, String mimeType);

    /**
     * A loader of the types declared in the given expression-language text.
     */
    TypeLoader createTypeLoader(String content, MetadataFormat metadataFormat);

    /**
     * A type that holds the values of every given type.
     */
    MetadataType unify(List<MetadataType> types);

    /**
     * A type whose values satisfy every given type.
     */
    MetadataType intersect(List<MetadataType> types);

    /**
     * Receives the warnings and errors found while typing an expression.
     */
    interface MessageCallback {

        void warning(String message, MessageLocation location);

        void error(String message, MessageLocation location);
    }

    /**
     * Where in the expression a message was found.
     */
    class MessageLocation {

        private final int startOffset;
        private final int endOffset;

        public MessageLocation(int startOffset, int endOffset) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        @Override
        public String toString() {
            return "[" + startOffset + ", " + endOffset + "]";
        }
    }
}
