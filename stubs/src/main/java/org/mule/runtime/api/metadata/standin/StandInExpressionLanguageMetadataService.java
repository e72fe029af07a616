/*
 * Stands in for the host's expression-language engine, which the embedding host hands in as the
 * ExpressionLanguageMetadataService. Written from this project's calls. It does a small real subset
 * of the work:
 * - types literals (strings, numbers, booleans, null), the bound names (payload, attributes, vars,
 *   ...), field selection (a.b, a."b", a["b"]), indexing, "++" on strings, arrays and objects, and
 *   object and array literals; anything else is Any (see ExpressionTyper);
 * - tells which parts of the event an expression reads (payload, attributes, vars.x);
 * - unifies and intersects types (see TypeMerger);
 * - types JSON, XML, CSV and plain-text samples (see SampleTyper);
 * - loads the type text that org.mule.metadata.dw.DwTypeWriter writes (see TypeTextLoader).
 */
package org.mule.runtime.api.metadata.standin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.message.api.MessageMetadataTypeBuilder;
import org.mule.metadata.message.api.MuleEventMetadataType;
import org.mule.metadata.message.api.MuleEventMetadataTypeBuilder;
import org.mule.metadata.message.api.el.TypeBindings;
import org.mule.runtime.api.metadata.ExpressionLanguageMetadataService;
import org.mule.runtime.api.metadata.standin.ExpressionTyper.Node;
import org.mule.runtime.api.metadata.standin.ExpressionTyper.Reference;
import org.mule.runtime.api.metadata.standin.ExpressionTyper.Selection;
import org.mule.runtime.api.metadata.standin.Lexer.Kind;
import org.mule.runtime.api.metadata.standin.Lexer.Token;

public class StandInExpressionLanguageMetadataService implements ExpressionLanguageMetadataService {

    public StandInExpressionLanguageMetadataService() {
    }

    @Override
    public MetadataType getOutputType(TypeBindings typeBindings, String expression, MessageCallback callback) {
        return ExpressionTyper.parse(expression).map(node -> ExpressionTyper.type(node, typeBindings, callback))
                .orElseGet(ExpressionTyper::any);
    }

    /**
     * The output mime type does not change the type of the value.
     */
    @Override
    public MetadataType getOutputType(TypeBindings typeBindings, String expression, String outputMimeType,
                                      MessageCallback callback) {
        return getOutputType(typeBindings, expression, callback);
    }

    /**
     * Adds to the builder every part of the event the expression reads: the payload, the
     * attributes and each variable read as vars.x or vars["x"]. A part is Any, except when the
     * whole expression is that part: then it has the expected output type. A part the builder
     * already has keeps what it had, narrowed by the new requirement.
     */
    @Override
    public void getInputType(String expression, MetadataType output, MuleEventMetadataTypeBuilder eventTypeBuilder,
                             MessageCallback callback) {
        Optional<Node> whole = ExpressionTyper.parse(expression);
        MetadataType expected = output != null ? output : ExpressionTyper.any();
        List<Token> tokens = ExpressionTyper.tokens(expression);
        for (int i = 0; i < tokens.size(); i++) {
            Token token = tokens.get(i);
            if (token.kind != Kind.NAME || i > 0 && tokens.get(i - 1).is(".") || isObjectKey(tokens, i)) {
                continue;
            }
            if (token.text.equals("payload") || token.text.equals("attributes")) {
                boolean isWhole = whole.filter(node -> node instanceof Reference && ((Reference) node).name.equals(token.text)).isPresent();
                require(eventTypeBuilder, token.text, null, isWhole ? expected : ExpressionTyper.any());
            } else if (token.text.equals("vars")) {
                variableName(tokens, i).ifPresent(name -> {
                    boolean isWhole = whole.filter(node -> node instanceof Selection && ((Selection) node).field.equals(name)
                            && ((Selection) node).base instanceof Reference && ((Reference) ((Selection) node).base).name.equals("vars"))
                            .isPresent();
                    require(eventTypeBuilder, "vars", name, isWhole ? expected : ExpressionTyper.any());
                });
            }
        }
    }

    private static boolean isObjectKey(List<Token> tokens, int i) {
        return i + 1 < tokens.size() && tokens.get(i + 1).is(":") && i > 0 && (tokens.get(i - 1).is("{") || tokens.get(i - 1).is(","));
    }

    /**
     * The variable named after "vars" at the given token: vars.x, vars."x" or vars["x"].
     */
    private static Optional<String> variableName(List<Token> tokens, int i) {
        if (i + 2 < tokens.size() && tokens.get(i + 1).is(".")
                && (tokens.get(i + 2).kind == Kind.NAME || tokens.get(i + 2).kind == Kind.STRING)) {
            return Optional.of(tokens.get(i + 2).text);
        }
        if (i + 3 < tokens.size() && tokens.get(i + 1).is("[") && tokens.get(i + 2).kind == Kind.STRING && tokens.get(i + 3).is("]")) {
            return Optional.of(tokens.get(i + 2).text);
        }
        return Optional.empty();
    }

    private static void require(MuleEventMetadataTypeBuilder eventTypeBuilder, String part, String variable, MetadataType type) {
        MuleEventMetadataType current = eventTypeBuilder.build();
        if (variable != null) {
            Optional<MetadataType> existing = current.getVariables().getFieldByName(variable).map(ObjectFieldType::getValue);
            eventTypeBuilder.addVariable(variable, existing.map(had -> TypeMerger.intersect(List.of(had, type))).orElse(type));
            return;
        }
        MessageMetadataTypeBuilder message = eventTypeBuilder.message();
        if (part.equals("payload")) {
            Optional<MetadataType> existing = current.getMessageType().getPayloadType();
            message.payload(existing.map(had -> TypeMerger.intersect(List.of(had, type))).orElse(type));
        } else {
            Optional<MetadataType> existing = current.getMessageType().getAttributesType();
            message.attributes(existing.map(had -> TypeMerger.intersect(List.of(had, type))).orElse(type));
        }
    }

    /**
     * The reader properties are not used.
     *
     * @throws IllegalArgumentException when the sample cannot be read or its mime type is not
     *         supported
     */
    @Override
    public MetadataType getMetadataFromSample(InputStream sample, Map<String, ?> readerProperties, String mimeType) {
        return SampleTyper.type(sample, mimeType);
    }

    /**
     * @throws IllegalArgumentException when the text is not well formed
     */
    @Override
    public TypeLoader createTypeLoader(String content, MetadataFormat metadataFormat) {
        return new TypeTextLoader(content, metadataFormat);
    }

    @Override
    public MetadataType unify(List<MetadataType> types) {
        return TypeMerger.unify(types);
    }

    @Override
    public MetadataType intersect(List<MetadataType> types) {
        return TypeMerger.intersect(types);
    }
}
