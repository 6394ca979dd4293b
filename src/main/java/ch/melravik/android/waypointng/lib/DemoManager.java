/*
 * Serves canned SOAP responses from bundled assets in place of a webservice call. getDemoResponse
 * maps a supported function name to an XML asset and reads it into a string. It then parses that
 * string into the caller's envelope and returns the envelope's response as a SoapObject. An
 * unsupported name, or any failure along the way, yields null.
 */
package ch.melravik.android.waypointng.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;

public class DemoManager {
    public static SoapObject getDemoResponse(Activity activity, String sSoapFunction, SoapSerializationEnvelope envelope) {
        SoapObject soapObjectRes = null;
        try {
            // Only these nine function names have demo assets. Any other name skips the block, and
            // a null name throws inside the try; both cases return null.
            if (sSoapFunction.equals("Login") || sSoapFunction.equals("Logout") || sSoapFunction.equals("GetMandateInfo") ||
                    sSoapFunction.equals("GetWorkcodesForUser") || sSoapFunction.equals("GetClientsForUser") ||
                    sSoapFunction.equals("GetWaypointsForUser") || sSoapFunction.equals("GetTimesheet") || sSoapFunction.equals("GetWorkStartEnd") ||
                    sSoapFunction.equals("GetTimePerClient")) {
                {
                    BufferedReader br = null;
                    String sResult = "";
                    try {
                        AssetManager am = activity.getAssets();
                        // The asset path is the lowercased function name plus a suffix, so
                        // "GetTimesheet" opens demo_data/gettimesheet_response.xml. A missing
                        // asset throws IOException here and leaves sResult empty.
                        InputStream inputStream = am.open("demo_data/" + sSoapFunction.toLowerCase() + "_response.xml");

                        br = new BufferedReader(new InputStreamReader(inputStream, Constants.UTF_8));

                        // Lines are joined without separators, so any text spanning lines in the
                        // XML ends up joined without a break.
                        String line = br.readLine();
                        while (line != null) {
                            sResult += line;
                            line = br.readLine();
                        }
                    } catch (IOException exc) {
                        // parse whatever has been read so far
                    } finally {
                        if (br != null) {
                            // If close throws, the outer catch takes it and the method returns
                            // null even though the data was read.
                            br.close();
                        }
                    }

                    // The text is turned back into bytes so the pull parser can read it as a UTF-8
                    // stream.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(sResult.getBytes());

                    XmlPullParser xpp = Xml.newPullParser();
                    xpp.setInput(inputStream, Constants.UTF_8);
                    // parse fills the caller's envelope, so the envelope also holds the demo
                    // response after the call.
                    envelope.parse(xpp);
                    soapObjectRes = (SoapObject) envelope.getResponse();
                }
            }
        } catch (Exception ex) {
            // Errors are only printed; callers must handle a null result.
            ex.printStackTrace();
        }
        return soapObjectRes;
    }
}
