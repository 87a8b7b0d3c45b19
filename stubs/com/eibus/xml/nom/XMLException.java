// Stand-in for the platform's XMLException: XML text that could not be parsed.
package com.eibus.xml.nom;

public class XMLException extends Exception
{
    public XMLException(Throwable cause)
    {
        super(cause);
    }
}
