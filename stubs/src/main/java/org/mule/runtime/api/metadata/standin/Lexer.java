/*
 * Part of the stand-in for the host's expression-language engine (see
 * StandInExpressionLanguageMetadataService); written from this project's calls.
 *
 * Splits expression or type text into tokens: names, quoted strings, numbers and punctuation.
 * Comments (// and block comments) and white space are skipped.
 */
package org.mule.runtime.api.metadata.standin;

import java.util.ArrayList;
import java.util.List;

class Lexer {

    enum Kind {
        NAME, STRING, NUMBER, PUNCT, END
    }

    static class Token {

        final Kind kind;
        final String text;
        final int offset;

        Token(Kind kind, String text, int offset) {
            this.kind = kind;
            this.text = text;
            this.offset = offset;
        }

        boolean is(String punct) {
            return kind == Kind.PUNCT && text.equals(punct);
        }

        boolean isName(String name) {
            return kind == Kind.NAME && text.equals(name);
        }

        @Override
        public String toString() {
            return kind == Kind.END ? "end of text" : "'" + text + "'";
        }
    }

    /**
     * A place in a list of tokens, moved forward by the parsers of expressions and of type text.
     */
    static class Cursor {

        final List<Token> tokens;
        int position;

        Cursor(List<Token> tokens, int position) {
            this.tokens = tokens;
            this.position = position;
        }

        Token peek() {
            return tokens.get(position);
        }

        Token next() {
            Token token = tokens.get(position);
            if (token.kind != Kind.END) {
                position++;
            }
            return token;
        }

        boolean accept(String punct) {
            if (peek().is(punct)) {
                position++;
                return true;
            }
            return false;
        }
    }

    private static final String[] LONG_PUNCTS = {"---", "++", "->", "::", "==", "!=", "<=", ">=", "{-", "-}"};

    private Lexer() {
    }

    /**
     * @param typeText whether "{-" and "-}" (ordered object braces of the type text) are tokens
     */
    static List<Token> tokenize(String text, boolean typeText) {
        List<Token> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (text.startsWith("//", i)) {
                while (i < text.length() && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? text.length() : end + 2;
            } else if (c == '"' || c == '\'') {
                int start = i;
                StringBuilder value = new StringBuilder();
                i++;
                // Text such as $(name) stays part of the string here, while the host's language
                // interpolates it in a quoted string.
                while (i < text.length() && text.charAt(i) != c) {
                    char d = text.charAt(i);
                    if (d == '\\' && i + 1 < text.length()) {
                        char e = text.charAt(i + 1);
                        value.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
                        i += 2;
                    } else {
                        value.append(d);
                        i++;
                    }
                }
                if (i >= text.length()) {
                    throw new IllegalArgumentException("Unterminated string starting at " + start);
                }
                i++;
                tokens.add(new Token(Kind.STRING, value.toString(), start));
            } else if (Character.isDigit(c)) {
                int start = i;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'
                        && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
                    i++;
                }
                tokens.add(new Token(Kind.NUMBER, text.substring(start, i), start));
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = i;
                while (i < text.length() && Character.isJavaIdentifierPart(text.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(Kind.NAME, text.substring(start, i), start));
            } else {
                String punct = String.valueOf(c);
                for (String longPunct : LONG_PUNCTS) {
                    if (text.startsWith(longPunct, i) && (typeText || !longPunct.contains("{-") && !longPunct.contains("-}"))) {
                        punct = longPunct;
                        break;
                    }
                }
                tokens.add(new Token(Kind.PUNCT, punct, i));
                i += punct.length();
            }
        }
        tokens.add(new Token(Kind.END, "", text.length()));
        return tokens;
    }
}
