// Stand-in for the IronSource ads SDK (not served by any registry here): data about one ad impression.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String adNetwork;

    public ImpressionData(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    @Override
    public String toString() {
        return "ImpressionData{adNetwork=" + adNetwork + "}";
    }
}
