// Stand-in for the platform's Node: XML nodes held as int handles, backed by the JDK's DOM.
package com.eibus.xml.nom;

import java.util.HashMap;
import java.util.Map;

public class Node
{
    private static final Map<Integer, org.w3c.dom.Node> nodes = new HashMap<Integer, org.w3c.dom.Node>();
    private static int lastHandle = 0;

    public static synchronized int handle(org.w3c.dom.Node node)
    {
        Integer handle = (Integer) node.getUserData("handle");
        if (handle == null || !nodes.containsKey(handle))
        {
            handle = ++lastHandle;
            node.setUserData("handle", handle, null);
            nodes.put(handle, node);
        }
        return handle;
    }

    public static synchronized org.w3c.dom.Node get(int node)
    {
        return nodes.get(node);
    }

    public static boolean isValidNode(int node)
    {
        return get(node) != null;
    }

    public static String getData(int node)
    {
        return get(node).getTextContent();
    }

    public static String getDataElement(int node, String childName, String defaultValue)
    {
        org.w3c.dom.Node child = ((org.w3c.dom.Element) get(node)).getElementsByTagName(childName).item(0);
        return child == null ? defaultValue : child.getTextContent();
    }

    // An empty childName sets the node's own text.
    public static void setDataElement(int node, String childName, String data)
    {
        org.w3c.dom.Node target = get(node);
        if (childName.length() > 0)
        {
            target = target.appendChild(target.getOwnerDocument().createElement(childName));
        }
        target.setTextContent(data);
    }

    public static void setAttribute(int node, String name, String value)
    {
        ((org.w3c.dom.Element) get(node)).setAttribute(name, value);
    }

    public static synchronized void delete(int node)
    {
        org.w3c.dom.Node removed = nodes.remove(node);
        if (removed != null && removed.getParentNode() != null)
        {
            removed.getParentNode().removeChild(removed);
        }
    }
}
