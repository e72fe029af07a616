/*
 * Stand-in for the host runtime's XML DSL model of an extension (its prefix and namespace).
 * Written from this project's own calls.
 */
package org.mule.runtime.api.meta.model;

public class XmlDslModel {

    private final String prefix;
    private final String namespace;

    protected XmlDslModel(String prefix, String namespace) {
        this.prefix = prefix;
        this.namespace = namespace;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * @return the namespace URI
     */
    public String getNamespace() {
        return namespace;
    }

    public static class Builder {

        private String prefix;
        private String namespace;

        public Builder setPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public XmlDslModel build() {
            return new XmlDslModel(prefix, namespace);
        }
    }
}
