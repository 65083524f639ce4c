// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: a SOAP 1.1 call over
// HttpURLConnection. POSTs the envelope with the SOAPAction header and reads the reply with
// XmlPullParser: a Body Fault becomes a SoapFault, otherwise the response element's first child
// gives the return value (its text, or null when it is absent or marked i:null).
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpTransportSE {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final int TIMEOUT = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * This stub returns nothing, while ksoap2's call with a header list returns the reply's
     * headers as a list of HeaderProperty.
     */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
            throws IOException, XmlPullParserException {
        byte[] body = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", "ksoap2-stand-in");
            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            // a fresh connection per call: a POST over a stale kept-alive one is reset, not retried
            conn.setRequestProperty("Connection", "close");
            if (headers != null) {
                for (HeaderProperty h : headers) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status);
            }
            try {
                envelope.bodyIn = parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static Object parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser p = factory.newPullParser();
        p.setInput(in, "UTF-8");
        int event = p.next();
        while (!(event == XmlPullParser.START_TAG && "Body".equals(p.getName())
                && SoapEnvelope.ENV.equals(p.getNamespace()))) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("no SOAP Body in the reply");
            }
            event = p.next();
        }
        if (p.nextTag() != XmlPullParser.START_TAG) {
            return null; // empty Body
        }
        if ("Fault".equals(p.getName()) && SoapEnvelope.ENV.equals(p.getNamespace())) {
            String code = null;
            String text = null;
            // Only faultcode and faultstring are kept in this stub, while ksoap2's SoapFault also
            // reads faultactor and detail.
            while (p.nextTag() == XmlPullParser.START_TAG) {
                String name = p.getName();
                String value = readText(p);
                if ("faultcode".equals(name)) {
                    code = value;
                } else if ("faultstring".equals(name)) {
                    text = value;
                }
            }
            return new SoapFault(code, text);
        }
        // Only the first return value's text is kept in this stub, while ksoap2 reads every child
        // of the response element, with its type, into a SoapObject.
        if (p.nextTag() != XmlPullParser.START_TAG) {
            return null; // response element without a return value
        }
        if ("true".equals(p.getAttributeValue(XSI, "null"))) {
            return null;
        }
        return readText(p);
    }

    /** The text of the current element; nested elements are skipped. Ends on its END_TAG. */
    private static String readText(XmlPullParser p) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = p.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.TEXT && depth == 1) {
                sb.append(p.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new EOFException("reply ended inside an element");
            }
        }
        return sb.toString();
    }
}
