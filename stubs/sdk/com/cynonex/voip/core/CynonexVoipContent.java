// Stand-in for the Cynonex VoIP SDK (not served): a typed message body (INFO content).
package com.cynonex.voip.core;

/**
 * MIME type, subtype and text of a message body, e.g. application/json.
 */
public class CynonexVoipContent {
    private final String type;
    private final String subtype;
    private final String data;

    CynonexVoipContent(String type, String subtype, String data) {
        this.type = type;
        this.subtype = subtype;
        this.data = data;
    }

    public String getDataAsString() {
        return data;
    }

    @Override
    public String toString() {
        return type + "/" + subtype + ": " + data;
    }
}
