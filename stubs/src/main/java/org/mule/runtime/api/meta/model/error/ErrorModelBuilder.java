/*
 * Stand-in for the host runtime's error model builder.
 * Written from this project's own calls: built errors are handleable and equal by type, namespace and parent.
 */
package org.mule.runtime.api.meta.model.error;

import java.util.Objects;
import java.util.Optional;

/**
 * Builds one error model from a type, a namespace and an optional parent. Equality accepts any
 * ErrorModel through its getters, comparing parents as Optionals, and toString gives
 * namespace:type.
 */
public class ErrorModelBuilder {

    private final String type;
    private final String namespace;
    private ErrorModel parent;

    protected ErrorModelBuilder(String type, String namespace) {
        this.type = type;
        this.namespace = namespace;
    }

    public static ErrorModelBuilder newError(String type, String namespace) {
        return new ErrorModelBuilder(type, namespace);
    }

    /**
     * @param parent the parent error, or null for none
     */
    public ErrorModelBuilder withParent(ErrorModel parent) {
        this.parent = parent;
        return this;
    }

    public ErrorModel build() {
        return new DefaultErrorModel(type, namespace, parent);
    }

    private static class DefaultErrorModel implements ErrorModel {

        private final String type;
        private final String namespace;
        private final ErrorModel parent;

        DefaultErrorModel(String type, String namespace, ErrorModel parent) {
            this.type = type;
            this.namespace = namespace;
            this.parent = parent;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public Optional<ErrorModel> getParent() {
            return Optional.ofNullable(parent);
        }

        @Override
        public boolean isHandleable() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ErrorModel)) {
                return false;
            }
            ErrorModel that = (ErrorModel) o;
            return Objects.equals(type, that.getType()) && Objects.equals(namespace, that.getNamespace())
                    && Objects.equals(getParent(), that.getParent());
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, namespace, parent);
        }

        @Override
        public String toString() {
            return namespace + ":" + type;
        }
    }
}
