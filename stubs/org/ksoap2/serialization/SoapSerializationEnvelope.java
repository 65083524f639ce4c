// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: writes the request
// envelope in SOAP-encoding style (operation element in its namespace, unqualified parameters with
// an xsi:type, i:null for null) and hands out the reply's single return value.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * dotNet is never read in this stub, while in ksoap2 it writes the parameters qualified with
     * the operation's namespace.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The reply's return value: its text, or null when the response element held nothing. */
    public Object getResponse() throws SoapFault {
        // This stub gives the return value as a String, where ksoap2 gives a SoapPrimitive or
        // SoapObject, and a list when the reply holds several return values.
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    /** The request envelope as XML text. */
    public String toXml() {
        SoapObject op = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header /><v:Body>")
                .append("<n0:").append(op.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(op.getNamespace())).append("\">");
        for (int i = 0; i < op.propertyNames.size(); i++) {
            String name = op.propertyNames.get(i);
            Object value = op.propertyValues.get(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:null=\"true\" />");
                continue;
            }
            String type = (value instanceof Integer) ? "d:int"
                    : (value instanceof Long) ? "d:long"
                    : (value instanceof Boolean) ? "d:boolean"
                    : (value instanceof Double || value instanceof Float) ? "d:double" : "d:string";
            sb.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                    .append(escape(String.valueOf(value))).append("</").append(name).append('>');
        }
        sb.append("</n0:").append(op.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
