/*
 * Stand-in for the content library web toolkit (com.fentanix.wcm): encoding of an object store
 * label for a web page address.
 */
package com.fentanix.wcm.toolkit.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class WcmEncodingUtil {

    /** The label URL-encoded (UTF-8, spaces as %20); null gives "". */
    public static String encodeLabel(Object label) {
        if (label == null) return "";
        return URLEncoder.encode(label.toString(), StandardCharsets.UTF_8).replace("+", "%20");
    }
}
