/*
 * Stands in for the outside type model's ObjectKeyType.
 * Written from this project's calls; holds only the members the project uses.
 */
package org.mule.metadata.api.model;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

public interface ObjectKeyType extends MetadataType {

    boolean isName();

    QName getName();

    boolean isPattern();

    Pattern getPattern();

    Collection<AttributeFieldType> getAttributes();
}
