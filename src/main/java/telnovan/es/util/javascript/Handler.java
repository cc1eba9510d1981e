/*
 * Lets URLs with the javascript protocol be constructed by supplying a handler for them; loading
 * this class adds its parent package to the handler search path.
 */
package telnovan.es.util.javascript;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

public class Handler extends URLStreamHandler {

    // Registers this package prefix so the "javascript" protocol resolves to this handler
    static {
        try {
            Properties sp = System.getProperties();
            String name = "java.protocol.handler.pkgs";
            String pkgs = sp.getProperty(name);
            String pkg = "telnovan.es.util";
            if (pkgs == null) {
                pkgs = pkg;
            } else {
                // Existing prefixes are kept, since the property holds a bar-separated list.
                pkgs+="|"+pkg;
            }
            sp.put(name, pkgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected URLConnection openConnection(URL url) throws IOException {
        return null;
    }

    protected void parseURL(URL url, String spec, int start, int end) {
        // The text after the protocol becomes the URL's file part, with an empty host and no port.
        setURL(url, "javascript", "", -1, spec.substring(start,end), null);
    }
    
}
