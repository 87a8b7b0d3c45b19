/*
 * Exposes static operations that create, delete and fetch documents in a document store by sending
 * SOAP requests to the documentstore namespace. Each request runs as an admin user and goes to a
 * service container, and both are looked up by getECMPropertyByName from a configuration object in
 * the XML store. createDocument decodes Base64 content into a timestamped temp file and forwards
 * the file path instead of the bytes. getDocumentWithContent moves the fetched file out of the
 * platform download directory into an attachment directory and rewrites the content element to a
 * virtual-directory link. File paths built from request or reply data are checked with
 * isWithinDirectory before they are read, written or deleted.
 */
package com.weldero.integration.services;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.soap.SOAPRequestObject;
import com.eibus.util.Base64;
import com.eibus.util.logger.CordysLogger;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;
import com.eibus.xml.xpath.XPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class ECMIntegration extends ECMIntegrationBase
{
    // Number of retries
    private static int retryCount = 3;

    // Logger to log exceptions/messages
    private static CordysLogger logger = CordysLogger.getCordysLogger(ECMIntegration.class);

    // This constructor will be used if a new object is created.
    public ECMIntegration()
    {
        // Chains to the container constructor with a null configuration.
        this(null);
    }

    // This constructor will be used by the container to instantiate the object.
    public ECMIntegration(BusObjectConfig config)
    {
        super(config);

    }

    /**
     * Creates Document in ECM
     *
     *@param soapRequest
     *@param xmlStoreECMPropPath
     * @return int
     * @throws Exception
     */
    public static int createDocument(int soapRequest, String xmlStoreECMPropPath) throws Exception
    {
    	// The argument is overwritten, so every call reads the same XML store key whatever the
    	// caller passed.
    	xmlStoreECMPropPath = "/OpenText/Integration/ecm-config.xml";
    	//Get the Document content and write to a temp file
    	int contentNode = XPath.getFirstMatch(".//DocumentContent",null,soapRequest);
        int response = 0;
        String tempFileLocation = "", fPath = "";
        String fileName = Node.getData(XPath.getFirstMatch(".//DocumentName",null,soapRequest));
        // Rejects an empty name before any file is written or any configuration lookup is made.
        if(fileName.equals("")){
          throw new Exception("Document name cannot be empty");
        }
       tempFileLocation = getECMPropertyByName("ATTACHMENT_TEMP_LOCATION", xmlStoreECMPropPath);
       // The temp file name is the document name plus a timestamp, e.g. "report.pdf" becomes
       // "report_<stamp>.pdf", holding the decoded content.
       fPath = createReplaceFile(fileName,tempFileLocation,Node.getData(contentNode));

       //Set the isUrl to true before calling the DocumentStore createDocument
       Node.setAttribute(contentNode, "isUrl", "true");
       // The whole edited request, now pointing at fPath, is what each attempt forwards as its
       // parameter.
       Node.setDataElement(contentNode,"",fPath);

        String nameSpace = "http://schemas.cordys.com/documentstore/default/1.0";
        String methodName = "CreateDocument";
        SOAPRequestObject sro = null;
        String adminDN = getECMPropertyByName("CS_ADMIN", xmlStoreECMPropPath);
        String serviceContainerDN = getECMPropertyByName("SERVICE_CONTAINER_DN", xmlStoreECMPropPath);
        // A fresh request object is built per attempt; a failure moves to the next attempt, a
        // success breaks out, and a failure at i = retryCount-1 deletes the temp file and
        // rethrows.
        for(int i=0;i<retryCount;i++)
        {
            try
            {
                sro = new SOAPRequestObject(nameSpace,methodName,null, null);
                sro.addParameterAsXml(soapRequest);
                response = executeSOAPRequestUnderUserContext(sro, adminDN, serviceContainerDN);
            }
            catch(Exception e)
            {
                if(i+1 == retryCount)
                {
                    new File(fPath).delete();
                    throw e;
                }
                continue;
            }
            break;
        }
        // The temp file is removed after a successful send, so it only exists for the duration of
        // the call.
        new File(fPath).delete();
        return response;
    }

    /**
     * Deletes Document from ECM
     *
     * @param documentURL
     * @param xmlStoreECMPropPath
     * @return  int
     * @throws Exception
     */
    public static int deleteDocument(String documentURL, String xmlStoreECMPropPath) throws Exception
    {
        // Same fixed key as createDocument; the URL is sent as a plain named parameter rather than
        // parsed XML.
        xmlStoreECMPropPath = "/OpenText/Integration/ecm-config.xml";
        String nameSpace = "http://schemas.cordys.com/documentstore/default/1.0";
        String methodName = "DeleteDocument";
        String[] paramNames = {"DocumentURL"};
        String[] paramValues = {documentURL};
        SOAPRequestObject sro = null;
        int response = 0;
        String adminDN = getECMPropertyByName("CS_ADMIN", xmlStoreECMPropPath);
        String serviceContainerDN = getECMPropertyByName("SERVICE_CONTAINER_DN", xmlStoreECMPropPath);
        for(int i=0;i<retryCount;i++)
        {
            try
            {
                sro = new SOAPRequestObject(nameSpace,methodName,paramNames, paramValues);
                response = executeSOAPRequestUnderUserContext(sro, adminDN, serviceContainerDN);
            }
            catch(Exception e)
            {
                if(i+1 == retryCount)
                {
                    throw e;
                }
                continue;
            }
            break;
        }
        return response;
    }

    /**
     * Fetches document from ECM to Fetch location on local file system
     *
     * @param documentURL
     * @param xmlStoreECMPropPath
     * @return int
     * @throws Exception
     */
    public static int getDocumentWithContent(String documentURL, String xmlStoreECMPropPath) throws Exception
    {
        // Unlike the other document calls this one sends once with no retry; a failure is logged
        // and rethrown.
        xmlStoreECMPropPath = "/OpenText/Integration/ecm-config.xml";
        String nameSpace = "http://schemas.cordys.com/documentstore/default/1.0";
        String methodName = "GetDocument";           
        int response = 0;
        int urlNode = 0;
        SOAPRequestObject sro = null;
        String[] paramNames = {"DocumentURL"};
        String[] paramValues = {documentURL};
        try{            
            String adminDN = getECMPropertyByName("CS_ADMIN", xmlStoreECMPropPath);
            String serviceContainerDN = getECMPropertyByName("SERVICE_CONTAINER_DN", xmlStoreECMPropPath);
            String virtualDir = getECMPropertyByName("VIRTUAL_DIR_NAME", xmlStoreECMPropPath);
            String platFormDownloadDir = getECMPropertyByName("PLATFORM_DOWNLOAD_LOCATION", xmlStoreECMPropPath);
            // Three extra settings: the virtual directory prefix used in the returned link, the
            // directory where the fetched file first lands, and the target attachment directory.
            String downloadDir = getECMPropertyByName("ATTACHMENT_DOWNLOAD_LOCATION", xmlStoreECMPropPath);
            try{
                    sro = new SOAPRequestObject(nameSpace,methodName,paramNames, paramValues);
                    response = executeSOAPRequestUnderUserContext(sro, adminDN, serviceContainerDN);  
                        }catch(Exception e){
                            logger.error("Exception occurred while fetching document :: "+e);
                            throw e;                        
                        }
            // The reply's Folder and DocumentName name the landed file and the subfolder used for
            // QQ cases.
            String ecmDocumentLocation = Node.getData(XPath.getFirstMatch(".//Folder",null,response));
            String ecmDocumentName = Node.getData(XPath.getFirstMatch(".//DocumentName",null,response));
            // Takes the fourth "/"-separated segment, e.g. "/a/b/QQ1/x.pdf" splits to "", "a",
            // "b", "QQ1", "x.pdf" and yields "QQ1".
            String caseId = getSubstring(documentURL, "/", 3);                
            // Rejects a reply name that resolves outside the platform download directory, such as
            // one containing "../".
            if (!isWithinDirectory(new File(platFormDownloadDir + "/"), new File(platFormDownloadDir + "/"+ecmDocumentName))) {
                throw new Exception("Invalid document name");
            }
            // QQ-prefixed case ids keep the reply's folder structure under downloadDir; all other
            // documents are placed directly in downloadDir.
            if ((caseId.length() > 0) && caseId.startsWith("QQ")){
                String newFilePath = downloadDir+ "/"+ecmDocumentLocation;
                if (!isWithinDirectory(new File(downloadDir + "/"), new File(newFilePath + "/"+ecmDocumentName))) {
                    throw new Exception("Invalid document location");
                }
                // Creates the folder and any missing parents before moving, since moveFile opens
                // the target file directly.
                makeDirectory(newFilePath);  
                moveFile(platFormDownloadDir + "/"+ecmDocumentName,newFilePath + "/"+ecmDocumentName);
                int contentNode = XPath.getFirstMatch(".//DocumentContent",null,response);   
                // The content element now holds virtualDir/Folder/Name, a link to the moved file,
                // not the file bytes.
                Node.setDataElement(contentNode,"",virtualDir+"/"+ecmDocumentLocation+"/"+ecmDocumentName);
                contentNode = 0;
                // The QQ branch returns the whole reply while the other branch returns only its
                // DocumentContent node, so callers must accept either shape.
                urlNode = response;  
            }else{                
                 if (!isWithinDirectory(new File(downloadDir + "/"), new File(downloadDir + "/"+ecmDocumentName))) {
                     throw new Exception("Invalid document name");
                 }
                 moveFile(platFormDownloadDir + "/"+ecmDocumentName,downloadDir + "/"+ecmDocumentName);                
                 int contentNode = XPath.getFirstMatch(".//DocumentContent",null,response);
                 Node.setDataElement(contentNode,"",virtualDir+"/"+ecmDocumentName);
                 contentNode = 0;
                 urlNode = XPath.getFirstMatch(".//DocumentContent",null,response);
            }
         }catch(Exception e1){
            logger.error("Error occured while parsing Doc String."+e1);
            throw e1;
        }finally{
                 response = 0;
        }
        return urlNode;
    }

    /**
     * Gets document from ECM
     *
     * @param documentURL
     * @param fetchContent
     * @param xmlStoreECMPropPath
     * @return int
     * @throws Exception
     */
    public static int getDocument(String documentURL, boolean fetchContent, String xmlStoreECMPropPath) throws
        Exception
    {
        xmlStoreECMPropPath = "/OpenText/Integration/ecm-config.xml";
        String nameSpace = "http://schemas.cordys.com/documentstore/default/1.0";
        String methodName = "GetDocument";        
        int response = 0;
        SOAPRequestObject sro = null;
        // fetchContent renders as "true" or "false"; the URL is escaped so characters such as "<"
        // or "&" cannot break the parsed fragment.
        String docString = "<DocumentURL fetchContent=\""+ fetchContent +"\">" + escapeXml(documentURL) + "</DocumentURL>";
        // Both parsed nodes are created here and deleted in the finally block whether the send
        // succeeds or all attempts fail; the same nodes are added to every attempt's request.
        int docNode = BSF.getXMLDocument().parseString(docString);
        String fetchSetting = "<FetchSetting>inline</FetchSetting>";
        int fetchSettingNode = BSF.getXMLDocument().parseString(fetchSetting);
        String adminDN = getECMPropertyByName("CS_ADMIN", xmlStoreECMPropPath);
        String serviceContainerDN = getECMPropertyByName("SERVICE_CONTAINER_DN", xmlStoreECMPropPath);
        try
        {
            for(int i=0;i<retryCount;i++)
            {
                try
                {
                    sro = new SOAPRequestObject(nameSpace,methodName,null,null);
                    sro.addParameterAsXml(docNode);
                    sro.addParameterAsXml(fetchSettingNode);
                    response = executeSOAPRequestUnderUserContext(sro, adminDN, serviceContainerDN);
                }
                catch(Exception e)
                {
                    if(i+1 == retryCount)
                    {
                        throw e;
                    }
                    continue;
                }
                break;
            }
        }
        finally
        {
            // Each node is deleted only if its handle is still valid.
            if(Node.isValidNode(fetchSettingNode))
            {
                Node.delete(fetchSettingNode);
            }
            if(Node.isValidNode(docNode))
            {
                Node.delete(docNode);
            }
        }
        return response;
    }

    /**
     * Persistence hooks are empty, so inserting, updating or deleting this object triggers no work
     * here.
     */
    public void onInsert()
    {
    }

    public void onUpdate()
    {
    }

    public void onDelete()
    {
    }

    
    
    /**
     * Function to execute one SOAP Request
     *
     * @param soapRequest
     * @return int
     */
    private static int executeSOAPRequest(SOAPRequestObject soapRequest)
    {
        // Blocks for at most 600000 ms, i.e. ten minutes, waiting for the reply.
        return soapRequest.execute(600000L);
    }

    /**
     * Function to set the required user context and execute SOAP Request
     *
     * @param soapRequest
     * @param userDN
     * @param serviceContainerDN
     * @return int
     */
    private static int executeSOAPRequestUnderUserContext(SOAPRequestObject soapRequest, String userDN,
        String serviceContainerDN)
    {
        // User and receiver must be set before execution so the request runs as the configured
        // admin and reaches the configured container.
        soapRequest.setUser(userDN);
        soapRequest.setReceiver(serviceContainerDN);
        return executeSOAPRequest(soapRequest);
    }

    /**
     * Moves by copying in 1024-byte chunks and then deleting the source; the loop stops when read
     * returns -1 at end of stream. An IOException is logged and rethrown, and the finally block
     * closes whichever streams were opened.
     */
    private static void moveFile(String sourceLocation, String TargetLocation ) throws IOException
    {   
         InputStream inStream = null;
         OutputStream outStream = null;
         
    	try{
            File sourcefile =new File(sourceLocation);
            File Targetfile =new File(TargetLocation);

            inStream = new FileInputStream(sourcefile);
            outStream = new FileOutputStream(Targetfile);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = inStream.read(buffer)) > 0){
    	       outStream.write(buffer, 0, length);
            }

            inStream.close();
            outStream.close();
            //delete the original file
            sourcefile.delete();
           logger.debug("File is copied successful! from: "+sourceLocation+" To: "+ TargetLocation);
	 }
          catch(IOException e){
            logger.error("Error while moving file from:"+sourceLocation+" To: "+TargetLocation);
            logger.error("\n"+e.getMessage());
            throw e;
         }    		
         finally{
            if(inStream != null) inStream.close();
            if(outStream != null) outStream.close();
         }
     }  
    
    /**
     * Returns the path string whether or not the directory already existed.
     */
    private static String makeDirectory(String fpath){
        File dir = new File(fpath);
        if(!dir.exists())
            dir.mkdirs();
        return dir.toString();
    }
   
    /**
     * Builds dir + separator + timestamped name and refuses any name that resolves outside dir
     * before decoding the Base64 content and writing it, replacing any existing file at that path.
     */
    private static String createReplaceFile(String fileName, String sFileDir, String fileContent) throws Exception{        
        String fPath = sFileDir + File.separator + getFileTimeStamp(fileName);
        File oFile = new File(fPath);
        if (!isWithinDirectory(new File(sFileDir + File.separator), oFile)) {
            throw new Exception("Invalid document name");
        }
        byte[] decodedContent = Base64.decodeBytes(fileContent); 
        FileOutputStream fout = new FileOutputStream(oFile);
        try {
            fout.write(decodedContent);
        } finally {
            fout.close();
        }
        return fPath;
    }
    
    /**
     * Splits at the last dot, e.g. "a.tar.gz" becomes "a.tar_<stamp>.gz" and "notes" becomes
     * "notes_<stamp>"; the stamp uses two-digit year through seconds followed by the millisecond
     * field, which prints two or three digits.
     */
    private static String getFileTimeStamp(String fileName){
       Calendar currentDate = Calendar.getInstance();
       SimpleDateFormat formatter= 
       new SimpleDateFormat("yyMMddHHmmssSS");
       String dateNow = formatter.format(currentDate.getTime());
       String fileExtension = fileName.lastIndexOf('.') == -1 ? "" : fileName.substring(fileName.lastIndexOf('.'));
       
       int pos = fileName.lastIndexOf(".");
       String newFileName;
       if (pos == -1) {
            newFileName=fileName;
       } else {
           newFileName=fileName.substring(0, pos);
       }
       
       
       fileName = newFileName+"_"+dateNow+fileExtension;
       return fileName;
    }
    
    /**
     * Sends a GetXMLObject request for the given XML store key and returns the value child of the
     * first Property whose name child equals propertyName, or "" when none matches. XML and
     * encoding errors are printed and also yield ""; any other exception propagates. The reply
     * node is deleted in the finally block.
     */
    private static String getECMPropertyByName(String propertyName, String xmlStorePath) throws Exception 
   {
        // Variable Declaration
        int responseObj = 0;
        int[] iFieldNodes = null;
        String propertyValue = "";
        String keyValue = "";
        try
        {
            SOAPRequestObject sro=new SOAPRequestObject("http://schemas.cordys.com/1.0/xmlstore", "GetXMLObject",null, null); 
            keyValue = "<key>"+xmlStorePath+"</key>";
            // Making request paramater clean
            if(sro.getXMLParameters()!= null){
                // Clears any prior parameters so the request carries exactly one key element.
                sro.getXMLParameters().removeAll(sro.getXMLParameters());
            }
            sro.addParameterAsXml(BSF.getXMLDocument().parseString(keyValue));
            //Gets values from xml store
            responseObj = sro.execute();
            sro = null;
            iFieldNodes = XPath.getMatchingNodes(".//Property[name='" + propertyName + "']", null, responseObj);
            if(iFieldNodes.length > 0)
            {
                propertyValue = Node.getDataElement(iFieldNodes[0], "value", "");
            }
        }
        catch(XMLException e)
        {
           e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
           e.printStackTrace();
        } finally {
            Node.delete(responseObj);
            responseObj = 0;
        }
        return propertyValue;
    }
    
    
   /**
    * Resolves filePath against the configured download directory and returns "true" or "false" as
    * text; a path that escapes the directory, such as "../x", returns "false" without deleting,
    * and any exception returns its message instead.
    */
   public static String deleteFileAttachment(String filePath) throws Exception{
       boolean fileFlag = false;
       String xmlStoreECMPropPath = "/OpenText/Integration/ecm-config.xml";
       String downloadDir = getECMPropertyByName("ATTACHMENT_DOWNLOAD_LOCATION", xmlStoreECMPropPath);
       String deletefile = downloadDir + "/"+filePath;
       try{
            File f = new File(deletefile);           
            if (!isWithinDirectory(new File(downloadDir + "/"), f)) {
                return (fileFlag+"");
            }
            fileFlag = f.delete();
            return (fileFlag+"");
       }catch(Exception e){
            return (e.getMessage());
       } 
        
    }  
   
   /**
    * Canonical paths resolve ".." and links before comparing; appending the separator keeps
    * "/data/dl" from matching "/data/dl2/x", and the base directory itself is not counted as
    * inside.
    */
   private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

   /**
    * Splits on the separator as a literal string and returns the segment at position, or "" for
    * null or empty input or an index out of range; trailing empty segments are dropped by split.
    */
   public static String getSubstring(String string,String regex,int position) {
        if (string!=null && string.length()>0) {
            if (position >= 0 && position < string.split(Pattern.quote(regex)).length) {
                return string.split(Pattern.quote(regex))[position];
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

   // Escapes XML special characters so the value can be embedded as element text
   private static String escapeXml(String value) {
        // Null passes through unchanged; "&" is replaced first so the entities added next are not
        // escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c".
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

}
