/*
 * Packer whose four BigDataPacker overrides all return null, so it supplies no content, id, target
 * address or suffix.
 */
package com.zallarix.buglysdk;

import com.zallarix.packet.BigDataPacker;

import org.json.JSONObject;

public class CustomBuglyPostDP extends BigDataPacker {
    @Override
    public JSONObject getContent() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTargetAddress() {
        return null;
    }

    @Override
    public String getTargetAddressSuffix() {
        return null;
    }
}
