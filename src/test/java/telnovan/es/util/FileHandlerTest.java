/*
 * Checks a FileHandler subclass in a fresh class loader: a temporary catalina.home, an optional
 * conf/server.xml, one log line with a non-ASCII character, then the single file under logs. Each
 * test calls logWith once, then reads the result through logged or the returned handler. Cases: an
 * enabled Encoding parameter among several, no server.xml at all, and an unknown charset name.
 */
package telnovan.es.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlerTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private File logs;

    // Loads FileHandler afresh (off the system class path) under a new catalina.home, so it reads
    // this server.xml (none when null), and logs one record with a non-ASCII character through it.
    private Handler logWith(String serverXml) throws Exception {
        if (serverXml != null) {
            File conf = home.newFolder("conf");
            Files.write(new File(conf, "server.xml").toPath(), serverXml.getBytes(StandardCharsets.UTF_8));
        }
        // Set before the class is loaded and constructed, so the handler sees this folder and not
        // another test's.
        System.setProperty("catalina.home", home.getRoot().getPath());
        // Both code sources are listed so this project's handler and the juli FileHandler resolve
        // together in the new loader.
        URLClassLoader loader = new URLClassLoader(new URL[] { location(FileHandler.class),
            location(org.apache.juli.FileHandler.class) }, ClassLoader.getSystemClassLoader().getParent());
        logs = home.newFolder("logs");
        Handler handler = (Handler) loader.loadClass(FileHandler.class.getName())
            .getConstructor(String.class, String.class, String.class)
            .newInstance(logs.getPath(), "test.", ".log");
        handler.publish(new LogRecord(Level.INFO, "caf\u00e9"));
        // Closing flushes the record to disk before logged reads the file.
        handler.close();
        return handler;
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }

    private String logged(Charset charset) throws Exception {
        File[] files = logs.listFiles();
        // Exactly one file is expected; a second would show the handler opened more than one log.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), charset);
    }

    @Test
    public void writesInTheEnabledEncodingOfTheServerElement() throws Exception {
        logWith("<Server><Parameter Name=\"Encoding\" Value=\"UTF-16\"/><NetChartsServer>"
            + "<Parameter Name=\"Encoding\" Value=\"UTF-16\" Disabled=\"true\"/>"
            + "<Parameter Name=\"Encoding\" Value=\"ISO-8859-1\"/></NetChartsServer></Server>");
        // ISO-8859-1 writes é as one byte, so only that charset decodes back to "café"; UTF-8's
        // two bytes would read as "Ã©".
        assertTrue(logged(StandardCharsets.ISO_8859_1).contains("caf\u00e9"));
    }

    @Test
    public void keepsItsOwnEncodingWithoutServerXml() throws Exception {
        // A null encoding means no charset was set on the handler.
        assertNull(logWith(null).getEncoding());
    }

    @Test
    public void reportsAnEncodingThatCannotBeSetAndStillWrites() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        System.setErr(new PrintStream(reported, true));
        try {
            logWith("<NetChartsServer><Parameter Name=\"Encoding\" Value=\"no-such-charset\"/></NetChartsServer>");
        } finally {
            // Restored in finally so a failing call still leaves later tests with the real error
            // stream.
            System.setErr(err);
        }
        assertTrue(reported.toString().contains("Could not set the encoding of the logger to no-such-charset"));
        // Only the ASCII prefix is checked, since the default charset may not encode é.
        assertTrue(logged(Charset.defaultCharset()).contains("caf"));
    }
}
