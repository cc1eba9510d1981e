/*
 * Checks that once Handler's class is initialized, "javascript:" URLs parse instead of failing for
 * an unknown protocol.
 */
package telnovan.es.util.javascript;

import static org.junit.Assert.assertEquals;

import java.net.URL;

import org.junit.Test;

public class HandlerTest {

    @Test
    public void parsesJavascriptUrlsOnceLoaded() throws Exception {
        // Loading by name forces class initialization before the URL is built.
        Class.forName(Handler.class.getName());
        URL url = new URL("javascript:alert(1)");
        assertEquals("javascript", url.getProtocol());
        // An opaque URL has no authority, so host is empty, port -1, and the file holds everything
        // after the colon.
        assertEquals("", url.getHost());
        assertEquals(-1, url.getPort());
        assertEquals("alert(1)", url.getFile());
        assertEquals("javascript:alert(1)", url.toExternalForm());
    }
}
