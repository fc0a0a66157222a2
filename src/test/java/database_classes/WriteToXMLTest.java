/*
 * Exports the card's sermons with WriteToXML, parses the file with the standard DOM parser, and
 * checks the rows' elements, including that XML special characters survive the round trip. The
 * app's statics are reset, the card installed and the services bound by hand, and the database is
 * opened on the card before the export runs.
 */
package database_classes;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteToXMLTest {

    private static String value(Element sermon, String name) {
        // Takes the first element of that name inside the sermon, so each field is expected once
        // per sermon.
        return sermon.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    public void exportWritesAnElementForEachRow() throws Exception {
        Host.resetApp(RuntimeEnvironment.getApplication());
        File card = Host.installCard();
        Host.bindServices(RuntimeEnvironment.getApplication());
        Host.dataService.OpenDatabase(card.getAbsolutePath());
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sermons.xml");

        new WriteToXML(RuntimeEnvironment.getApplication()).export(target);
        // Running the main looper lets any work the export posted finish before the file is read.
        shadowOf(Looper.getMainLooper()).idle();

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(target);
        NodeList sermons = xml.getDocumentElement().getElementsByTagName("sermon");
        assertEquals(6, sermons.getLength());
        Element first = (Element) sermons.item(0);
        assertEquals("1", value(first, "Id"));
        assertEquals("March 9, 2008 AM", value(first, "Date"));
        assertEquals("John Smith", value(first, "PreacherFullName"));
        assertEquals("The Good Shepherd", value(first, "Sermon"));
        assertEquals("sermons\\2008-03-09am.mp3", value(first, "FilePath"));
        assertEquals("John 10:11 - 18", value(first, "Text1"));
        assertEquals("12", value(first, "LordsDay"));
        Element last = (Element) sermons.item(5);
        // These two values hold &, <, > and an apostrophe, which the parser gives back unescaped.
        assertEquals("Grace & <Truth>", value(last, "Sermon"));
        assertEquals("Peter O'Neil", value(last, "PreacherFullName"));
    }
}
