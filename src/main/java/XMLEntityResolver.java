/*
 * Rejects every entity a SAX parser asks to resolve by throwing, naming its public and system
 * identifiers.
 */
import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLEntityResolver implements EntityResolver {

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
        throw new SAXException("EntityResolver of " + publicId + ", " + systemId + " not allowed");
    }

}
