package org.mule.datasense.types.parser;

import static org.mule.datasense.types.parser.Parsers.end;
import static org.mule.datasense.types.parser.Parsers.regex;
import static org.mule.datasense.types.parser.Parsers.skip;
import static org.mule.datasense.types.parser.Parsers.string;

import java.util.List;

import org.mule.datasense.types.model.ArrayTypeExpression;
import org.mule.datasense.types.model.TypeExpression;
import org.mule.datasense.types.model.TypeReference;
import org.mule.datasense.types.model.UnionTypeExpression;

/**
 * Parses the type expressions of declarations:
 *
 * <pre>
 * expression := postfix ('|' postfix)*
 * postfix    := primary ('[' ']')*
 * primary    := name | '(' expression ')'
 * </pre>
 * <p>
 * A name is a catalog type name such as {@code Type1} or {@code test:SimpleType}. Blanks are allowed between the parts.
 */
public class TypeExpressionParser {

    private static final String NAME_REGEX = "[A-Za-z_][A-Za-z0-9_.:$\\-]*";

    private final Parser<?> blanks = regex("\\s*");

    private final Parser<TypeExpression> reference = skip(blanks).then(regex(NAME_REGEX))
            .map(matchResult -> new TypeReference(matchResult.group()));

    private final Parser<TypeExpression> primary = reference
            .or(() -> skip(token("(")).then(Parsers.then(() -> this.expression)).skip(token(")")));

    private final Parser<TypeExpression> postfix = primary.then(token("[").then(token("]")).zeroOrMore())
            .map(pair -> {
                TypeExpression typeExpression = pair.first;
                for (int i = 0; i < pair.second.size(); i++) {
                    typeExpression = new ArrayTypeExpression(typeExpression);
                }
                return typeExpression;
            });

    private final Parser<TypeExpression> expression = postfix.oneOrMore(token("|"))
            .map(TypeExpressionParser::union);

    private final Parser<TypeExpression> typeExpression = expression.skip(blanks).skip(end());

    public TypeExpressionParser() {
    }

    /**
     * Parses the whole text as one type expression.
     *
     * @throws Parsers.Failure when the text is not a type expression
     */
    public TypeExpression parse(String text) throws Parsers.Failure {
        return typeExpression.parse(text);
    }

    private Parser<String> token(String token) {
        return skip(blanks).then(string(token));
    }

    private static TypeExpression union(List<TypeExpression> typeExpressions) {
        return typeExpressions.size() == 1 ? typeExpressions.get(0) : new UnionTypeExpression(typeExpressions);
    }
}
