// Stand-in for the platform's BSF: the XML document that request parameters are parsed with.
package com.cordys.cpc.bsf.busobject;

import com.eibus.xml.nom.Document;

public class BSF
{
    private static final Document xmlDocument = new Document();

    public static Document getXMLDocument()
    {
        return xmlDocument;
    }
}
