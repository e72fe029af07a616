/*
 * Stands in for the outside type model's MetadataFormat: the format a type was described in.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.Objects;
import java.util.Optional;

public class MetadataFormat {

    public static final MetadataFormat JAVA = new MetadataFormat("Java", "java");
    public static final MetadataFormat JSON = new MetadataFormat("Json", "json");
    public static final MetadataFormat XML = new MetadataFormat("XML", "xml");
    public static final MetadataFormat CSV = new MetadataFormat("CSV", "csv");

    private final String label;
    private final String id;

    /**
     * @param label the name printed for the format (may be null)
     * @param id the identifier of the format
     */
    public MetadataFormat(String label, String id) {
        this.label = label;
        this.id = id;
    }

    public Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MetadataFormat that = (MetadataFormat) o;
        return Objects.equals(id, that.id) && Objects.equals(label, that.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label);
    }

    @Override
    public String toString() {
        return label != null ? label : id;
    }
}
