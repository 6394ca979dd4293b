/*
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes SoapObjects with String and Integer
 * leaves as SOAP 1.1 XML, and reads a response body back into SoapObjects and SoapPrimitives.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The single element inside the body's response element; null when it is empty and a Vector
     * of its children when it holds more than one. A Fault is thrown.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        // A null bodyIn returns null here, whereas ksoap2 casts it and reads its property count,
        // so it fails instead.
        if (response == null || response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        Vector<Object> all = new Vector<Object>();
        for (int i = 0; i < response.getPropertyCount(); i++) {
            all.add(response.getProperty(i));
        }
        return all;
    }

    @Override
    public String write() {
        StringBuilder sb = new StringBuilder();
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">")
                .append("<v:Header/><v:Body>");
        SoapObject body = (SoapObject) bodyOut;
        sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace()))
                .append("\" c:root=\"1\">");
        writeProperties(sb, body);
        sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static void writeProperties(StringBuilder sb, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" i:nil=\"true\"/>");
            } else if (value instanceof SoapObject) {
                sb.append('<').append(name).append('>');
                writeProperties(sb, (SoapObject) value);
                sb.append("</").append(name).append('>');
            } else {
                // Only Integer gets d:int; a Long, Boolean or other value is written here as
                // d:string text, where ksoap2 uses d:long and d:boolean.
                String type = value instanceof Integer ? "d:int" : "d:string";
                sb.append('<').append(name).append(" i:type=\"").append(type).append("\">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if ("Body".equals(parser.getName())) {
                if (parser.nextTag() == XmlPullParser.START_TAG) {
                    if ("Fault".equals(parser.getName())) {
                        SoapObject fault = (SoapObject) readElement(parser);
                        bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                    } else {
                        Object response = readElement(parser);
                        bodyIn = response instanceof SoapObject ? response : new SoapObject("", "anyType");
                    }
                }
                return;
            }
            // The Header is skipped like any other element, whereas ksoap2 keeps its elements in
            // headerIn.
            skip(parser);
        }
    }

    private static String text(SoapObject object, String name) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            if (name.equals(object.getPropertyName(i))) {
                return String.valueOf(object.getProperty(i));
            }
        }
        return "";
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        // An href to a multiRef element is not followed here, unlike ksoap2, so such an element
        // reads as an empty anyType.
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = new SoapObject(namespace, "anyType");
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                String child = parser.getName();
                object.addProperty(child, readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (nil) {
            return null;
        }
        if (object.getPropertyCount() == 0 && text.length() > 0) {
            return new SoapPrimitive(namespace, name, text.toString());
        }
        return object;
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }
}
