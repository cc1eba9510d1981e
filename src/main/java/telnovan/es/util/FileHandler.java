/*
 * Extends Tomcat JULI's file log handler so its log files use the encoding set on the
 * NetChartsServer element in conf/server.xml. The value is read once, at class initialisation,
 * into a static field shared by every instance, and applied whenever a writer is opened.
 */
package telnovan.es.util;

import java.io.File;
import java.util.logging.ErrorManager;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FileHandler  extends org.apache.juli.FileHandler {

    /**
     * Null when server.xml yields no enabled value, in which case writers keep the parent's
     * encoding.
     */
    private static String encoding = readEncoding();
    
    // Reads the enabled Encoding parameter(s) of the NetChartsServer element in conf/server.xml
    private static String readEncoding() {
        final StringBuilder sb=new StringBuilder();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(
                new File(new File(System.getProperty("catalina.home"),"conf"),"server.xml"),
                new DefaultHandler(){
                    private boolean inServer = false;
                    public void startElement(String ns,String ln,String qn,Attributes attributes) throws SAXException {
                        if (!inServer && "NetChartsServer".equals(qn)) {
                            inServer = true;
                        } else if (inServer && "Parameter".equals(qn) &&
                                   "Encoding".equals(attributes.getValue("Name")) && !"true".equals(attributes.getValue("Disabled"))) {
                            String value = attributes.getValue("Value");
                            // Several enabled Encoding parameters are appended with no separator
                            // between them.
                            if (value != null) sb.append(value);
                        }
                    }
                    public void endElement(String ns,String ln,String qn) throws SAXException {
                        // Parameters after the element closes are ignored.
                        if ("NetChartsServer".equals(qn)) inServer = false;
                    }
                });
        } catch (Exception ex) {
        }
        // A missing file or parse failure is swallowed, and any values appended before the failure
        // are still returned.
        return sb.length()>0 ? sb.toString() : null;
    }

    public FileHandler () {
        // Nulls leave directory, prefix and suffix to the parent's defaults.
        this(null,null,null);
    }

    public FileHandler(String directory, String prefix, String suffix) {
        super(directory,prefix,suffix);
    }

    protected void openWriter() {
        // Setting the encoding before the parent opens the writer makes the new file use it; the
        // equals check skips resetting it on later opens.
        if (encoding != null && !encoding.equals(getEncoding())) {
            try {
                setEncoding(encoding);
            } catch (Exception ex) {
                // If the encoding is rejected, the error goes to the handler's ErrorManager and
                // the writer still opens with its previous encoding.
                reportError("Could not set the encoding of the logger to "+encoding,ex,ErrorManager.GENERIC_FAILURE);
            }
        }
        super.openWriter();
    }

}
