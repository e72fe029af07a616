package org.mule.datasense.impl.model.types;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * The declarations of an event, at most one per name. Payload, attributes and error are held under
 * the names "#payload#", "#attributes#" and "#error#", next to the variables. The declarations
 * keep the order they were given in; a later declaration replaces an earlier one of the same name.
 * Two event types are equal when they declare the same names with equal types and the same
 * optionality, in any order.
 */
public class EventType implements EventTypeDirect {

    private final Map<String, VarDecl> varDecls = new LinkedHashMap<>();

    public EventType() {
    }

    public EventType(Stream<VarDecl> varDecls) {
        varDecls.forEach(varDecl -> this.varDecls.put(varDecl.getName(), varDecl));
    }

    @Override
    public Stream<VarDecl> getVarDecls() {
        return varDecls.values().stream();
    }

    @Override
    public Optional<VarDecl> get(String name) {
        return Optional.ofNullable(varDecls.get(name));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Map<String, VarDecl> otherVarDecls = ((EventType) o).varDecls;
        return varDecls.size() == otherVarDecls.size() && varDecls.values().stream().allMatch(varDecl -> {
            VarDecl otherVarDecl = otherVarDecls.get(varDecl.getName());
            return otherVarDecl != null && Objects.equals(varDecl.getType(), otherVarDecl.getType())
                    && varDecl.isOptional() == otherVarDecl.isOptional();
        });
    }

    @Override
    public int hashCode() {
        return varDecls.keySet().hashCode();
    }
}
