/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any registry here): the members the
 * app calls, SOAP 1.1 only. Own code, written from the app's callers.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    /** The object sent in the body. */
    public Object bodyOut;
    /** The object read from the body: the first body element, or a SoapFault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Writes the whole envelope with bodyOut as its body. */
    public abstract String write();

    /** Reads a whole envelope; the parser must be namespace aware. */
    public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
