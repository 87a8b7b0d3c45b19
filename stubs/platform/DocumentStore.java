// Stand-in for the platform's document store service. A document is a file below the folder that
// the system property documentstore.dir names, and its URL is "/" + Folder + "/" + DocumentName.
// GetDocument without fetchContent downloads the document into the folder that
// documentstore.download names, the one that ecm-config.xml calls PLATFORM_DOWNLOAD_LOCATION.
package platform;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import org.w3c.dom.Element;

public class DocumentStore
{
    public static final String NAMESPACE = "http://schemas.cordys.com/documentstore/default/1.0";

    public static Element serve(Element request) throws Exception
    {
        File root = new File(System.getProperty("documentstore.dir", "target/documentstore"));
        String method = request.getTagName();
        if (method.equals("CreateDocument"))
        {
            String url = "/" + text(request, "Folder") + "/" + text(request, "DocumentName");
            Element content = (Element) request.getElementsByTagName("DocumentContent").item(0);
            byte[] data = content.getAttribute("isUrl").equals("true")
                ? Files.readAllBytes(Paths.get(content.getTextContent()))
                : Base64.getMimeDecoder().decode(content.getTextContent());
            File file = new File(root, url);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return response(request, "DocumentURL", url);
        }
        Element urlNode = (Element) request.getElementsByTagName("DocumentURL").item(0);
        String url = urlNode.getTextContent();
        File file = new File(root, url);
        if (!file.isFile())
        {
            throw new IllegalArgumentException("No document at " + url);
        }
        if (method.equals("DeleteDocument"))
        {
            Files.delete(file.toPath());
            return response(request, "DocumentURL", url);
        }
        if (!method.equals("GetDocument"))
        {
            throw new UnsupportedOperationException("The document store does not serve " + method);
        }
        String content = "";
        if (!urlNode.hasAttribute("fetchContent"))
        {
            File download = new File(System.getProperty("documentstore.download", "target/download"), file.getName());
            download.getParentFile().mkdirs();
            Files.copy(file.toPath(), download.toPath(), StandardCopyOption.REPLACE_EXISTING);
            content = download.getPath();
        }
        else if (urlNode.getAttribute("fetchContent").equals("true") && text(request, "FetchSetting").equals("inline"))
        {
            content = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        }
        return response(request, "DocumentURL", url, "DocumentName", file.getName(),
            "Folder", url.substring(1, url.lastIndexOf('/')), "DocumentContent", content);
    }

    private static String text(Element request, String name)
    {
        org.w3c.dom.Node node = request.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent();
    }

    // The response element in the request's namespace, with a child for each name and value given.
    private static Element response(Element request, String... namesAndValues)
    {
        Element response = request.getOwnerDocument().createElement(request.getTagName() + "Response");
        response.setAttribute("xmlns", NAMESPACE);
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            response.appendChild(request.getOwnerDocument().createElement(namesAndValues[i])).setTextContent(namesAndValues[i + 1]);
        }
        return response;
    }
}
