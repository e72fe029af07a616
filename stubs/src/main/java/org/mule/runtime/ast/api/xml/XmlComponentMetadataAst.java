/*
 * Part of the stand-in for the host's configuration parser: the file and doc attributes of an element.
 * Written from this project's own calls.
 */
package org.mule.runtime.ast.api.xml;

import java.util.Map;
import java.util.Optional;

import org.mule.runtime.ast.api.ComponentMetadataAst;

class XmlComponentMetadataAst implements ComponentMetadataAst {

    private final String fileName;
    private final Map<String, String> docAttributes;

    XmlComponentMetadataAst(String fileName, Map<String, String> docAttributes) {
        this.fileName = fileName;
        this.docAttributes = docAttributes;
    }

    @Override
    public Optional<String> getFileName() {
        return Optional.ofNullable(fileName);
    }

    @Override
    public Map<String, String> getDocAttributes() {
        return docAttributes;
    }
}
