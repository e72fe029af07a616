/*
 * Stand-in for the host runtime's component identifier implementation.
 * Written from this project's own calls: equality by prefix and name, toString "prefix:name".
 */
package org.mule.runtime.api.component;

import java.util.Objects;

class DefaultComponentIdentifier implements ComponentIdentifier {

    static final String CORE_PREFIX = "mule";

    private final String namespace;
    private final String name;

    DefaultComponentIdentifier(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComponentIdentifier)) {
            return false;
        }
        ComponentIdentifier that = (ComponentIdentifier) o;
        return Objects.equals(namespace, that.getNamespace()) && Objects.equals(name, that.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, name);
    }

    @Override
    public String toString() {
        return namespace == null ? name : namespace + ":" + name;
    }

    static class DefaultBuilder implements Builder {

        private String namespace;
        private String name;

        @Override
        public Builder namespace(String prefix) {
            this.namespace = prefix;
            return this;
        }

        @Override
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public ComponentIdentifier build() {
            return new DefaultComponentIdentifier(namespace, name);
        }
    }
}
