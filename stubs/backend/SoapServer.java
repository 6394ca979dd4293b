/*
 * Replacement of the app's SOAP back end, the HTTP side: one JDK HTTP server that takes the app's
 * SOAP 1.1 posts on any path, hands the function named by the body's first element and the
 * children of its "param" element to Backend, and writes Backend's answer as
 * <FunctionResponse><return>...</return></FunctionResponse>. Lists are written as <item> elements.
 *
 * Run: java backend.SoapServer [port, default 8080] [seed file, default stubs/backend/seed.json]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapServer implements HttpHandler {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final Backend backend;
    private final HttpServer server;

    private SoapServer(Backend backend, int port) throws IOException {
        this.backend = backend;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on the port (0 = a free one) with the data of the seed file. */
    public static SoapServer start(int port, String seedFile) throws IOException {
        return new SoapServer(Backend.load(seedFile), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        SoapServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Waypoint SOAP server replacement on http://localhost:" + s.getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String response;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            InputStream in = exchange.getRequestBody();
            Document doc = factory.newDocumentBuilder().parse(in);
            Element body = child(doc.getDocumentElement(), "Body");
            Element call = firstElement(body);
            String function = call.getLocalName();
            Map<String, String> params = new HashMap<String, String>();
            Element param = child(call, "param");
            for (Node n = param == null ? null : param.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    Element e = (Element) n;
                    params.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
                }
            }
            StringBuilder sb = new StringBuilder();
            write(sb, "return", backend.call(function, params));
            response = envelope("<ns1:" + function + "Response xmlns:ns1=\"urn:waypoint\">" + sb + "</ns1:" + function + "Response>");
        } catch (Exception ex) {
            status = 500;
            response = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>"
                    + escape(String.valueOf(ex)) + "</faultstring></SOAP-ENV:Fault>");
        }
        byte[] bytes = response.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>"
                + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, String name, Object value) {
        sb.append('<').append(name).append('>');
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                write(sb, e.getKey(), e.getValue());
            }
        } else if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                write(sb, "item", item);
            }
        } else {
            sb.append(escape(String.valueOf(value)));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
