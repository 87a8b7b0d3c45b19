// Stand-in for the platform's XML document: parses XML text into a node handle with the JDK's DOM.
package com.eibus.xml.nom;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import javax.xml.parsers.DocumentBuilderFactory;

public class Document
{
    // Not namespace aware, so that XPath finds elements by their names whatever namespace they carry.
    public int parseString(String xml) throws XMLException, UnsupportedEncodingException
    {
        byte[] bytes = xml.getBytes("UTF-8");
        try
        {
            return Node.handle(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(bytes)).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new XMLException(e);
        }
    }
}
