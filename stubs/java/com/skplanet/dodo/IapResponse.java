// Stand-in for OneStore's (SK planet) IapResponse of the in-app purchase plugin com.skplanet.dodo,
// which ships with the store's SDK and is served by no registry: the JSON body of one answer of the
// stand-in IapPlugin.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final byte[] content;

    IapResponse(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    public int getContentLength() {
        return content.length;
    }

    public String getContentToString() {
        return new String(content, StandardCharsets.UTF_8);
    }
}
