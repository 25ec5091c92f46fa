/*
 * Stand-in for the Millennial Media SDK's ad request, which no registry serves: it keeps the meta values.
 */
package com.millennialmedia.android;

import java.util.Map;

public class MMRequest {
    private Map<String, String> metaValues;

    public void setMetaValues(Map<String, String> metaValues) {
        this.metaValues = metaValues;
    }

    @Override
    public String toString() {
        return String.valueOf(metaValues);
    }
}
