// Stand-in for the IronSource ads SDK (not served by any registry here): told about ad impressions.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
