/*
 * Part of the stand-in for the host's expression-language engine (see
 * StandInExpressionLanguageMetadataService); written from this project's calls.
 *
 * Works out the type of a sample of data: JSON (objects with required fields, arrays of the union of
 * their items' types), XML (the root element as the only field; an element with child elements is
 * an object of them, a child seen more than once a repeated field, any other element a String) and
 * CSV (the header line names the String fields of the rows; an array of them, of Nothing when there
 * are no rows). Plain text is a String. Other mime types are not read.
 */
package org.mule.runtime.api.metadata.standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultAnyType;
import org.mule.metadata.api.model.impl.DefaultArrayType;
import org.mule.metadata.api.model.impl.DefaultBooleanType;
import org.mule.metadata.api.model.impl.DefaultNothingType;
import org.mule.metadata.api.model.impl.DefaultNullType;
import org.mule.metadata.api.model.impl.DefaultNumberType;
import org.mule.metadata.api.model.impl.DefaultObjectFieldType;
import org.mule.metadata.api.model.impl.DefaultObjectKeyType;
import org.mule.metadata.api.model.impl.DefaultObjectType;
import org.mule.metadata.api.model.impl.DefaultStringType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

class SampleTyper {

    private SampleTyper() {
    }

    static MetadataType type(InputStream sample, String mimeType) {
        String mime = mimeType == null ? "" : mimeType.split(";")[0].trim().toLowerCase();
        try {
            if (mime.equals("application/json") || mime.equals("text/json") || mime.endsWith("+json")) {
                JsonElement json = JsonParser.parseReader(new InputStreamReader(sample, StandardCharsets.UTF_8));
                return json(json);
            } else if (mime.equals("application/xml") || mime.equals("text/xml") || mime.endsWith("+xml")) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element root = factory.newDocumentBuilder().parse(sample).getDocumentElement();
                return object(Collections.singletonList(field(name(root), xml(root), true, false, MetadataFormat.XML)),
                              MetadataFormat.XML);
            } else if (mime.equals("application/csv") || mime.equals("text/csv")) {
                return csv(IOUtils.toString(sample, StandardCharsets.UTF_8));
            } else if (mime.equals("text/plain")) {
                return new DefaultStringType(MetadataFormat.JAVA, Collections.emptyMap());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("The sample is not valid " + mimeType + ": " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("Samples of mime type " + mimeType + " are not supported");
    }

    private static MetadataType json(JsonElement json) {
        MetadataFormat format = MetadataFormat.JSON;
        if (json.isJsonObject()) {
            List<ObjectFieldType> fields = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                fields.add(field(new QName(entry.getKey()), json(entry.getValue()), true, false, format));
            }
            return object(fields, format);
        } else if (json.isJsonArray()) {
            List<MetadataType> items = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> items.add(json(item)));
            MetadataType item = items.isEmpty() ? new DefaultAnyType(format, Collections.emptyMap()) : TypeMerger.unify(items);
            return new DefaultArrayType(() -> item, format, Collections.emptyMap());
        } else if (json.isJsonNull()) {
            return new DefaultNullType(format, Collections.emptyMap());
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return new DefaultBooleanType(format, Collections.emptyMap());
        } else if (primitive.isNumber()) {
            return new DefaultNumberType(format, Collections.emptyMap());
        }
        return new DefaultStringType(format, Collections.emptyMap());
    }

    private static MetadataType xml(Element element) {
        MetadataFormat format = MetadataFormat.XML;
        Map<QName, List<Element>> children = new LinkedHashMap<>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Only child elements are looked at in this stub, so attributes never appear in an
            // element's type, whereas DataWeave's XML reader does read attributes.
            if (node instanceof Element) {
                children.computeIfAbsent(name((Element) node), name -> new ArrayList<>()).add((Element) node);
            }
        }
        if (children.isEmpty()) {
            return new DefaultStringType(format, Collections.emptyMap());
        }
        List<ObjectFieldType> fields = new ArrayList<>();
        children.forEach((name, elements) -> {
            List<MetadataType> types = elements.stream().map(SampleTyper::xml).collect(Collectors.toList());
            fields.add(field(name, TypeMerger.unify(types), true, elements.size() > 1, format));
        });
        return object(fields, format);
    }

    private static QName name(Element element) {
        String local = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
        return element.getNamespaceURI() != null ? new QName(element.getNamespaceURI(), local) : new QName(local);
    }

    private static MetadataType csv(String text) {
        MetadataFormat format = MetadataFormat.CSV;
        List<String> lines = Arrays.stream(text.split("\\r?\\n")).filter(line -> !line.trim().isEmpty()).collect(Collectors.toList());
        if (lines.isEmpty()) {
            throw new IllegalArgumentException("no header line");
        }
        if (lines.size() == 1) {
            return new DefaultArrayType(() -> new DefaultNothingType(format, Collections.emptyMap()), format, Collections.emptyMap());
        }
        // The header is cut at every comma, and quotes and other separators are not honoured in
        // this stub, unlike DataWeave's CSV reader, which keeps quoted commas inside a value and
        // lets the separator be configured.
        List<ObjectFieldType> fields = Arrays.stream(lines.get(0).split(","))
                .map(column -> field(new QName(column.trim()), new DefaultStringType(format, Collections.emptyMap()), true, false, format))
                .collect(Collectors.toList());
        MetadataType row = object(fields, format);
        return new DefaultArrayType(() -> row, format, Collections.emptyMap());
    }

    private static MetadataType object(List<ObjectFieldType> fields, MetadataFormat format) {
        return new DefaultObjectType(fields, false, null, format, Collections.emptyMap());
    }

    private static ObjectFieldType field(QName name, MetadataType value, boolean required, boolean repeated, MetadataFormat format) {
        DefaultObjectKeyType key = new DefaultObjectKeyType(Optional.of(name), Optional.empty(), Collections.emptyList(), format,
                                                            Collections.emptyMap());
        return new DefaultObjectFieldType(key, value, required, repeated, format, Collections.emptyMap());
    }
}
