// Stand-in for the platform's XPath over node handles, handed on to javax.xml.xpath.
package com.eibus.xml.xpath;

import com.eibus.xml.nom.Node;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.NodeList;

public class XPath
{
    /**
     * The metaInfo argument is ignored in this stub; on the platform it carries the namespace
     * prefix bindings for the expression.
     */
    public static int getFirstMatch(String expression, Object metaInfo, int node)
    {
        int[] matches = getMatchingNodes(expression, metaInfo, node);
        return matches.length == 0 ? 0 : matches[0];
    }

    public static int[] getMatchingNodes(String expression, Object metaInfo, int node)
    {
        try
        {
            NodeList list = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate(expression, Node.get(node), XPathConstants.NODESET);
            int[] matches = new int[list.getLength()];
            for (int i = 0; i < matches.length; i++)
            {
                matches[i] = Node.handle(list.item(i));
            }
            return matches;
        }
        catch (XPathExpressionException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
