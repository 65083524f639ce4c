// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not served here): the SOAP version
// constant and the body fields the app's service clients fill and read.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request object to send (a SoapObject). */
    public Object bodyOut;

    /** What the reply's Body held: the response element's first child, or a SoapFault. */
    public Object bodyIn;

    /**
     * The version is ignored here, unlike ksoap2, which picks its namespaces by it.
     */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
