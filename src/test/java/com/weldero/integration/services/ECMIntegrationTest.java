/*
 * Tests ECMIntegration's static document operations against the stub XML store and document store,
 * with each test working below its own JUnit temporary folder. Before each test, the shipped
 * ecm-config.xml is copied into a temporary XML store, with its folder paths moved below that
 * folder, and system properties point both stub services there. The tests create documents through
 * the create helper, whose content is the base64 form of "hello". They then check what the store,
 * the temporary root and the case folders hold after each call, and which messages refused calls
 * give.
 */
package com.weldero.integration.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cordys.cpc.bsf.busobject.BSF;
import com.eibus.xml.nom.Node;
import com.eibus.xml.xpath.XPath;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ECMIntegrationTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the temporary folder, set anew before each test; the rewritten configuration
     * folders, the store and the download folder all lie below it.
     */
    private File root;

    // The shipped ecm-config.xml, its folders moved below a temporary folder, in a temporary XML store.
    @Before
    public void pointSettingsAtTemporaryFolders() throws Exception
    {
        root = folder.getRoot();
        File config = new File(root, "xmlstore/OpenText/Integration/ecm-config.xml");
        config.getParentFile().mkdirs();
        // The shipped file is read by a path relative to the working directory, so the tests must
        // run from the project directory.
        String shipped = read(new File("src/main/resources/OpenText/Integration/ecm-config.xml"));
        // Only element text that starts with "target" is rewritten, so text target/x becomes the
        // temporary root followed by /x, and other text keeps its value.
        Files.write(config.toPath(), shipped.replace(">target", ">" + root).getBytes("UTF-8"));
        // The stub XMLStore and DocumentStore read these properties on each request, so setting
        // them before any call sends every service call of this test below the new root.
        System.setProperty("xmlstore.dir", root + "/xmlstore");
        System.setProperty("documentstore.dir", root + "/store");
        System.setProperty("documentstore.download", root + "/download");
    }

    @Test
    public void getSubstringGivesThePartAtThePositionOrNothingPastTheEnd()
    {
        // The expected values fit counting the parts from the empty one before the leading slash:
        // "", "Cases", "2026", "QQ0001", so position 3 is QQ0001. "/Cases/report.txt" has only
        // positions 0 to 2, which gives "".
        assertEquals("QQ0001", ECMIntegration.getSubstring("/Cases/2026/QQ0001/report.txt", "/", 3));
        assertEquals("", ECMIntegration.getSubstring("/Cases/report.txt", "/", 3));
    }

    @Test
    public void createDocumentStoresTheContentAndRemovesTheTempFile() throws Exception
    {
        int response = create("General", "plain.txt");
        assertEquals("/General/plain.txt", text(".//DocumentURL", response));
        assertEquals("hello", read(new File(root, "store/General/plain.txt")));
        // The test expects createDocument's temporary copy, named plain_ followed by more text, in
        // the temporary root and gone once the call returns.
        assertEquals(0, root.list((dir, name) -> name.startsWith("plain_")).length);
    }

    @Test
    public void createDocumentRefusesAnEmptyNameOrOneOutsideTheTempFolder() throws Exception
    {
        // Messages are compared exactly, so rewording them in ECMIntegration breaks these
        // assertions.
        assertEquals("Document name cannot be empty", assertThrows(Exception.class, () -> create("General", "")).getMessage());
        assertEquals("Invalid document name", assertThrows(Exception.class, () -> create("General", "../plain.txt")).getMessage());
        // The store creates the folder only when it writes a document, so its absence shows that
        // neither refused name reached the store.
        assertFalse(new File(root, "store/General").exists());
    }

    @Test
    public void getDocumentGivesTheContentInline() throws Exception
    {
        // The name goes into the request XML as raw text, so &amp; is parsed to &, and the stored
        // document is R&D.txt, the name getDocument then asks for.
        create("General", "R&amp;D.txt");
        int response = ECMIntegration.getDocument("/General/R&D.txt", true, "");
        // With fetchContent true, the content comes back as base64 text, which must decode to the
        // original "hello".
        assertEquals("hello", new String(Base64.getDecoder().decode(text(".//DocumentContent", response)), "UTF-8"));
    }

    @Test
    public void getDocumentWithContentMovesACaseDocumentIntoItsCaseFolder() throws Exception
    {
        create("Cases/2026/QQ0001", "report.txt");
        int response = ECMIntegration.getDocumentWithContent("/Cases/2026/QQ0001/report.txt", "");
        // The returned content is a path under /attachments that mirrors the case part of the
        // document URL.
        assertEquals("/attachments/Cases/2026/QQ0001/report.txt", text(".//DocumentContent", response));
        assertEquals("hello", read(new File(root, "Cases/2026/QQ0001/report.txt")));
        // The copy that the stub store downloads must not be left behind once the document has
        // been moved into its case folder.
        assertFalse(new File(root, "download/report.txt").exists());
    }

    @Test
    public void getDocumentWithContentMovesAPlainDocumentIntoTheDownloadFolder() throws Exception
    {
        create("General", "plain.txt");
        int contentNode = ECMIntegration.getDocumentWithContent("/General/plain.txt", "");
        assertEquals("/attachments/plain.txt", Node.getData(contentNode));
        // A document outside the Cases tree is expected directly in the temporary root, not below
        // a case folder.
        assertEquals("hello", read(new File(root, "plain.txt")));
    }

    @Test
    public void deleteDocumentRemovesIt() throws Exception
    {
        create("General", "plain.txt");
        ECMIntegration.deleteDocument("/General/plain.txt", "");
        assertFalse(new File(root, "store/General/plain.txt").exists());
    }

    @Test
    public void aURLThatNamesNoDocumentIsRefusedAfterTheRetries()
    {
        Exception e = assertThrows(Exception.class, () -> ECMIntegration.getDocument("/General/none.txt", true, ""));
        // The expected text is the stub DocumentStore's own message for a missing file, so
        // ECMIntegration must pass that failure's message on unchanged.
        assertEquals("No document at /General/none.txt", e.getMessage());
    }

    @Test
    public void deleteFileAttachmentDeletesOnlyWithinTheDownloadFolder() throws Exception
    {
        File attachment = folder.newFile("attachment.txt");
        // The file sits beside the temporary folder, and its name is derived from that folder's
        // name so it stays unique. deleteOnExit removes it because the rule deletes only its own
        // root.
        File outside = new File(root, "../" + root.getName() + "-outside.txt");
        outside.createNewFile();
        outside.deleteOnExit();
        // A path that climbs out of the download folder must give "false" and leave the file in
        // place. A plain name inside the folder is deleted and gives "true".
        assertEquals("false", ECMIntegration.deleteFileAttachment("../" + outside.getName()));
        assertTrue(outside.exists());
        assertEquals("true", ECMIntegration.deleteFileAttachment("attachment.txt"));
        assertFalse(attachment.exists());
    }

    private static int create(String documentFolder, String documentName) throws Exception
    {
        // The request holds the values as element text, so a name must be valid XML text. The
        // content aGVsbG8= is the base64 form of hello, as the inline-content test confirms by
        // decoding it.
        return ECMIntegration.createDocument(BSF.getXMLDocument().parseString("<soapRequest><DocumentName>" + documentName
            + "</DocumentName><Folder>" + documentFolder + "</Folder><DocumentContent>aGVsbG8=</DocumentContent></soapRequest>"), "");
    }

    private static String text(String expression, int node)
    {
        // When nothing matches, getFirstMatch gives 0, and the stub Node.getData then fails with a
        // NullPointerException instead of returning empty text.
        return Node.getData(XPath.getFirstMatch(expression, null, node));
    }

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
