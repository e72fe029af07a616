/*
 * Stands in for the outside type model's MetadataFormats: the formats of the flat-file and spreadsheet modules.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata;

import org.mule.metadata.api.model.MetadataFormat;

public class MetadataFormats {

    public static final MetadataFormat COPYBOOK = new MetadataFormat("Copybook", "copybook");
    public static final MetadataFormat FIXEDWIDTH = new MetadataFormat("FixedWidth", "fixedwidth");
    public static final MetadataFormat EXCEL = new MetadataFormat("Excel", "excel");

    private MetadataFormats() {
    }
}
