/*
 * Resolves Xerces schema entities to files under one configured directory. It refuses all
 * resolution when no directory is set, and refuses any literal system id whose canonical path
 * falls outside that directory. The opened stream is handed to the parser inside the returned
 * input source.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLInputSource;

public class XMLSchemaEntityResolver implements org.apache.xerces.xni.parser.XMLEntityResolver {

    private File schemaDir;

    public XMLSchemaEntityResolver() {
        schemaDir = null;
    }

    public XMLSchemaEntityResolver(File schemaDir) {
        this.schemaDir = schemaDir;
    }

    @Override
    public XMLInputSource resolveEntity(XMLResourceIdentifier resourceIdentifier) throws XNIException, IOException {
        // The no-argument constructor leaves the directory null, so such an instance rejects every
        // entity.
        if (schemaDir == null) {
            throw new XNIException("EntityResolver of " + resourceIdentifier + " not allowed");
        }
        String baseSystemId = resourceIdentifier.getBaseSystemId();
        String systemId = resourceIdentifier.getExpandedSystemId();
        String literalSystemId = resourceIdentifier.getLiteralSystemId();
        String publicId = resourceIdentifier.getPublicId();
        // The literal id is joined as-is, so "../x.xsd" becomes schemaDir/../x.xsd, and
        // canonicalizing it in the check below exposes that escape.
        File schemaFile = new File(schemaDir + File.separator + literalSystemId);
        // only files inside the schema directory may be resolved
        if (!schemaFile.getCanonicalPath().startsWith(schemaDir.getCanonicalPath() + File.separator)) {
            throw new XNIException("EntityResolver of " + resourceIdentifier + " not allowed");
        }
        InputStream schemaStream = new FileInputStream(schemaFile);
        return new XMLInputSource(publicId, systemId, baseSystemId, schemaStream, null);
    }

}
