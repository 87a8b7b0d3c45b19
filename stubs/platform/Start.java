// Stand-in for the platform's part: reads one operation's request from the file named, calls the
// ECMIntegration method of the request's name with its children as the arguments, in order, and
// prints what comes back: a node as XML, a string as text, or the exception's message.
package platform;

import com.cordys.cpc.bsf.busobject.BSF;
import com.eibus.xml.nom.Node;
import com.eibus.xml.xpath.XPath;
import com.weldero.integration.services.ECMIntegration;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class Start
{
    public static void main(String[] args) throws Exception
    {
        int request = BSF.getXMLDocument().parseString(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        int[] children = XPath.getMatchingNodes("*", null, request);
        String operation = Node.get(request).getNodeName();
        for (Method method : ECMIntegration.class.getMethods())
        {
            if (!method.getName().equals(operation))
            {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++)
            {
                String text = Node.getData(children[i]);
                // An int is the child's XML node where it holds elements, else the number it holds.
                boolean node = XPath.getFirstMatch("*", null, children[i]) != 0;
                arguments[i] = types[i] == int.class ? (Object) (node ? children[i] : Integer.parseInt(text.trim()))
                    : types[i] == boolean.class ? (Object) Boolean.parseBoolean(text.trim()) : text;
            }
            try
            {
                Object result = method.invoke(null, arguments);
                if (!(result instanceof Integer))
                {
                    System.out.println(result);
                    return;
                }
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                transformer.transform(new DOMSource(Node.get((Integer) result)), new StreamResult(System.out));
                System.out.println();
            }
            catch (InvocationTargetException e)
            {
                System.out.println(e.getCause().getMessage());
            }
            return;
        }
        System.out.println("No operation " + operation);
    }
}
