// Stand-in for the device's network while MakeEasy runs under Robolectric (its host here): the JVM's URL
// handling sends every http(s) URL that the app opens (Volley) to the backend stand-in on this machine, path and
// query kept, whatever host it names, with the newline that Base64.DEFAULT leaves in auth and hash let through as
// Android's own URL handling lets it through. Clients that pick a proxy instead (OkHttp, under Picasso) get the
// same local port as their proxy, so no request leaves this machine.
package stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;

public final class Routing {
    /** JVM-wide, as the handlers are: each Robolectric sandbox loads this class anew. */
    private static final String PORT = "makeeasy.backend.port";

    private Routing() {
    }

    public static synchronized void install(int backendPort) throws MalformedURLException {
        System.setProperty(PORT, String.valueOf(backendPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", port())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        URL direct = new URL("http://localhost/"); // made before the factory: it keeps the JDK's own handler
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        String target = "http://localhost:" + port() + url.getFile().replace("\n", "%0A");
                        return new URL(direct, target).openConnection(Proxy.NO_PROXY);
                    }
                });
        } catch (Error alreadySet) {
            // an earlier sandbox set it; it reads the port afresh on each request
        }
    }

    private static int port() {
        return Integer.parseInt(System.getProperty(PORT));
    }
}
