// Stand-in for the platform's XML store service: GetXMLObject answers with the XML object stored
// under its key, a path below the folder that the system property xmlstore.dir names.
package platform;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;

public class XMLStore
{
    public static final String NAMESPACE = "http://schemas.cordys.com/1.0/xmlstore";

    public static Element serve(Element request) throws Exception
    {
        if (!request.getTagName().equals("GetXMLObject"))
        {
            throw new UnsupportedOperationException("The XML store does not serve " + request.getTagName());
        }
        String key = request.getElementsByTagName("key").item(0).getTextContent();
        File file = new File(System.getProperty("xmlstore.dir", "src/main/resources"), key);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }
}
