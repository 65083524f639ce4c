// Stand-in for the app's backend server (the real one can't be had here): a SOAP 1.1 server on
// 127.0.0.1 built on the JDK's com.sun.net.httpserver. It answers every operation the app's service
// clients call, dispatching on the endpoint file name (the last path segment, so ".../x.ws" and
// "...//x.ws" are the same) and the exact operation name, from the data in Store. The app reaches it
// through severRoot in src/main/assets/conn.properties. Start it alone with main (see README).
package com.renvevio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackendServer {

    /** The port src/main/assets/conn.properties points at. */
    public static final int DEFAULT_PORT = 18480;

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();

    public BackendServer(Store store) {
        this.store = store;
        endpoints.put("problemBankService.ws", new ProblemBankEndpoint(store));
        endpoints.put("recommendService.ws", new RecommendEndpoint(store));
        endpoints.put("recruitmentService.ws", new RecruitmentEndpoint(store));
        endpoints.put("offlineInterviewService.ws", new OfflineInterviewEndpoint(store));
        endpoints.put("resume.ws", new ResumeEndpoint(store));
        endpoints.put("favoriteService.ws", new FavoriteEndpoint(store));
        endpoints.put("userCenterService.ws", new UserCenterEndpoint(store));
        endpoints.put("creditsService.ws", new CreditsEndpoint(store));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new BackendServer(Store.fromSeed()).start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts serving on the port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.createContext("/res/simulateVideo/", new InterviewMedia(store));
        http.createContext("/res/articleIndexPic/", new Pictures());
        http.createContext("/res/clogo/", new Pictures());
        http.createContext("/res/simulateAuthorLogo/", new Pictures());
        http.start();
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Endpoint endpoint = endpoints.get(file);
        int status = 200;
        String body;
        try {
            if (endpoint == null || !"POST".equals(exchange.getRequestMethod())) {
                throw new Endpoint.Fault("no service at " + path);
            }
            Element op = operation(exchange.getRequestBody());
            String result;
            synchronized (store) {
                result = endpoint.answer(op.getLocalName(), params(op));
            }
            body = reply(op, result);
        } catch (Endpoint.Fault e) {
            status = 500;
            body = fault(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = fault("server error: " + e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close"); // one exchange per connection
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The operation element: the first element in the envelope's Body. */
    private static Element operation(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(buf.toByteArray()));
        Node body = doc.getElementsByTagNameNS(ENV, "Body").item(0);
        for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new Endpoint.Fault("no operation in the request");
    }

    /** Parameter name to text, in request order; null for an i:null parameter. */
    private static Params params(Element op) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                values.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "null")) ? null : e.getTextContent());
            }
        }
        return new Params(values);
    }

    /** A null result leaves the response element empty, which the client reads as null. */
    private static String reply(Element op, String result) {
        String name = op.getLocalName() + "Response";
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append("<ns:").append(name).append(" xmlns:ns=\"").append(escape(op.getNamespaceURI())).append("\">");
        if (result != null) {
            sb.append("<return>").append(escape(result)).append("</return>");
        }
        sb.append("</ns:").append(name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
