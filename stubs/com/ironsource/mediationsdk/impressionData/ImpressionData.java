// Stand-in for IronSource's ImpressionData (the ad network's SDK is not rebuilt): what one network's instance
// offered in one auction of LevelPlay's mediation.
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String auctionId;
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final String instanceId;
    private final String precision;
    private final Double revenue;

    public ImpressionData(String auctionId, String adUnit, String adNetwork, String instanceName, String instanceId,
            String precision, Double revenue) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.instanceId = instanceId;
        this.precision = precision;
        this.revenue = revenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** "BID" for a price bid in the auction, "RATE" for a network's set rate. */
    public String getPrecision() {
        return precision;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "auctionId: " + auctionId + ", adNetwork: " + adNetwork + ", instanceName: " + instanceName
                + ", precision: " + precision + ", revenue: " + revenue;
    }
}
