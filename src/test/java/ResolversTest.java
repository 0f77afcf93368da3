/*
 * Tests for the two resolvers: XMLEntityResolver lets a parser expand an entity defined inline but
 * rejects one that points to an external system identifier. XMLSchemaEntityResolver lets a schema
 * include files from its configured directory and rejects other locations. The schema tests write
 * small XSD files into a temporary folder and compile them through a SchemaFactory that uses the
 * resolver.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ResolversTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void internalEntityIsExpandedAndExternalOneRefused() throws Exception {
        var builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        builder.setEntityResolver(new XMLEntityResolver());
        String doc = "<!DOCTYPE a [<!ENTITY e %s>]><a>&e;</a>";
        // Filling the template with 'hi' declares an internal entity, so &e; expands to the text
        // "hi" without calling the resolver for a file.
        assertEquals("hi", builder.parse(new InputSource(new StringReader(doc.formatted("'hi'")))).getDocumentElement().getTextContent());
        Exception e = assertThrows(SAXException.class, () -> builder.parse(new InputSource(new StringReader(doc.formatted("SYSTEM 'file:/x'")))));
        // The message shows the resolver was called with a null public id and the system id
        // file:/x.
        assertEquals("EntityResolver of null, file:/x not allowed", e.getMessage());
    }

    private File write(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name + ".xsd");
        // Names such as "dir/b" need their subdirectory created before the write.
        file.getParentFile().mkdirs();
        return Files.writeString(file.toPath(), "<schema xmlns='http://www.w3.org/2001/XMLSchema'>" + content + "</schema>").toFile();
    }

    private Schema load(XMLSchemaEntityResolver resolver, String content) throws Exception {
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        // This property makes schema includes and imports go through the given resolver.
        factory.setProperty("http://apache.org/xml/properties/internal/entity-resolver", resolver);
        // b.xsd sits next to a.xsd in dir, and c.xsd sits in the sibling dir2.
        write("dir/b", "<element name='b'/>");
        write("dir2/c", "<element name='c'/>");
        return factory.newSchema(write("dir/a", content));
    }

    private void assertRefused(XMLSchemaEntityResolver resolver) {
        // The path ../dir2/c.xsd leaves a.xsd's directory.
        Exception e = assertThrows(SAXException.class, () -> load(resolver, "<include schemaLocation='../dir2/c.xsd'/>"));
        assertTrue(e.getMessage().contains("not allowed"));
    }

    @Test
    public void includeFromSchemaDirLoadsAndSiblingIsRefused() throws Exception {
        var resolver = new XMLSchemaEntityResolver(new File(tmp.getRoot(), "dir"));
        // Validating <b/> succeeds only if the element from the included b.xsd is part of the
        // compiled schema.
        load(resolver, "<include schemaLocation='b.xsd'/>").newValidator().validate(new StreamSource(new StringReader("<b/>")));
        assertRefused(resolver);
    }

    @Test
    public void withoutSchemaDirSchemaLoadsAndIncludeIsRefused() throws Exception {
        // A schema with no include loads even when the resolver has no directory.
        load(new XMLSchemaEntityResolver(), "<element name='a'/>");
        assertRefused(new XMLSchemaEntityResolver());
    }

}
