// Stand-in for the platform's SOAP request: builds the request and hands it to the stand-in service
// in stubs/platform that serves its namespace; what that service answers is the response node.
package com.cordys.cpc.bsf.soap;

import com.eibus.xml.nom.Node;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import platform.DocumentStore;
import platform.XMLStore;

public class SOAPRequestObject
{
    private final String namespace;
    private final String method;
    private final String[] paramNames;
    private final String[] paramValues;
    private final List<Integer> xmlParameters = new ArrayList<Integer>();
    private String user;
    private String receiver;

    public SOAPRequestObject(String namespace, String method, String[] paramNames, String[] paramValues)
    {
        this.namespace = namespace;
        this.method = method;
        this.paramNames = paramNames == null ? new String[0] : paramNames;
        this.paramValues = paramValues;
    }

    public void addParameterAsXml(int node)
    {
        xmlParameters.add(node);
    }

    public List<Integer> getXMLParameters()
    {
        return xmlParameters;
    }

    /**
     * In this stub, setUser and setReceiver only store their values, and execute never reads them;
     * on the platform they choose the user the request runs as and the service that receives it.
     */
    public void setUser(String user)
    {
        this.user = user;
    }

    public void setReceiver(String receiver)
    {
        this.receiver = receiver;
    }

    public int execute()
    {
        return execute(0L);
    }

    // The services here answer in the caller's thread, so there is no wait for the timeout to bound.
    public int execute(long timeout)
    {
        try
        {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element request = (Element) document.appendChild(document.createElement(method));
            request.setAttribute("xmlns", namespace);
            for (int i = 0; i < paramNames.length; i++)
            {
                request.appendChild(document.createElement(paramNames[i])).setTextContent(paramValues[i]);
            }
            for (int node : xmlParameters)
            {
                request.appendChild(document.importNode(Node.get(node), true));
            }
            if (namespace.equals(XMLStore.NAMESPACE))
            {
                return Node.handle(XMLStore.serve(request));
            }
            if (namespace.equals(DocumentStore.NAMESPACE))
            {
                return Node.handle(DocumentStore.serve(request));
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        throw new UnsupportedOperationException("No service serves " + namespace);
    }
}
