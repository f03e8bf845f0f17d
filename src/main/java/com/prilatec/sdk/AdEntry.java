/*
 * Holds one parsed ad-list entry and sorts lists of them. BaseAdView fills entries from the
 * server's JSON and then sorts them, either with CompareOrderAsc or, when price matters, with
 * CompareFPDesc followed by processNewAdList. The waterfall then treats order minus one as the
 * entry's index in the list. Every string setter maps null to an empty string, so readers never
 * need null checks.
 */
package com.prilatec.sdk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * One entry of a zone's ad list: the network (adtype), its ids, its place in the waterfall
 * (order) and its hit percentage (weight). String fields are never null.
 */
public class AdEntry {
    private String zoneid = "";
    private String realzoneid = "";
    private String adid = "";
    private String cuid = "";
    private String uuid = "";
    private String adtype = "";
    private String adcode = "";
    private String pubid = "";
    private String passback = "";
    private String advidx = "";
    private String areaidx = "";
    private String width = "";
    private String height = "";
    private String bSize = "";
    private String price = "";
    private String region = "";
    private String gender = "";
    private String keyword = "";
    private String directNo = "";
    private String publishercode = "";
    private String mediacode = "";
    private String sectioncode = "";
    /**
     * Hit percentage used by AdWeight.isHit, which draws 0 to 99 and hits when the draw is below
     * this value. A weight of 0 never hits, 30 hits about three times in ten, and 100 or more
     * always hits.
     */
    private int weight = 0;
    /**
     * One-based place in the waterfall. BaseAdView turns it into a list index with order - 1, so
     * it must match the entry's position plus one.
     */
    private int order = 0;
    private int age = 0;
    /**
     * BaseAdView's parser sets this to true for every entry it builds.
     */
    private boolean crossCall = false;

    public AdEntry(String zoneid) {
        setZoneid(zoneid);
    }

    /**
     * Every string setter passes through here, which keeps the "never null" rule of the class
     * comment true.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getZoneid() { return zoneid; }
    public void setZoneid(String zoneid) { this.zoneid = text(zoneid); }
    public String getRealzoneid() { return realzoneid; }
    public void setRealzoneid(String realzoneid) { this.realzoneid = text(realzoneid); }
    public String getAdid() { return adid; }
    public void setAdid(String adid) { this.adid = text(adid); }
    public String getCuid() { return cuid; }
    public void setCuid(String cuid) { this.cuid = text(cuid); }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = text(uuid); }
    public String getAdtype() { return adtype; }
    public void setAdtype(String adtype) { this.adtype = text(adtype); }
    public String getAdcode() { return adcode; }
    public void setAdcode(String adcode) { this.adcode = text(adcode); }
    public String getPubid() { return pubid; }
    public void setPubid(String pubid) { this.pubid = text(pubid); }
    public void setPassback(String passback) { this.passback = text(passback); }
    public String getAdvidx() { return advidx; }
    public void setAdvidx(String advidx) { this.advidx = text(advidx); }
    public String getAreaidx() { return areaidx; }
    public void setAreaidx(String areaidx) { this.areaidx = text(areaidx); }
    public String getWidth() { return width; }
    public void setWidth(String width) { this.width = text(width); }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = text(height); }
    public String getbSize() { return bSize; }
    public void setbSize(String bSize) { this.bSize = text(bSize); }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = text(price); }
    public void setRegion(String region) { this.region = text(region); }
    public void setGender(String gender) { this.gender = text(gender); }
    public void setKeyword(String keyword) { this.keyword = text(keyword); }
    public String getDirectNo() { return directNo; }
    public void setPublishercode(String publishercode) { this.publishercode = text(publishercode); }
    public void setMediacode(String mediacode) { this.mediacode = text(mediacode); }
    public void setSectioncode(String sectioncode) { this.sectioncode = text(sectioncode); }
    public int getWeight() { return weight; }
    public void setWeight(int weight) { this.weight = weight; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
    public void setAge(int age) { this.age = age; }
    public boolean isCrossCall() { return crossCall; }
    public void setCrossCall(boolean crossCall) { this.crossCall = crossCall; }

    /** The entry's price as a number; an empty or malformed price counts as 0. */
    double priceValue() {
        // Package-private so the price comparator can rank entries without repeating the parsing.
        try {
            // Surrounding spaces are trimmed first, so " 1.5 " gives 1.5. An empty price makes
            // parseDouble throw, and the catch below turns that into 0.
            return Double.parseDouble(price.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "AdEntry{zoneid=" + zoneid + ", realzoneid=" + realzoneid + ", adtype=" + adtype
                + " (" + com.prilatec.sdk.defined.ADS.getNetworkName(adtype) + "), adcode=" + adcode
                + ", pubid=" + pubid + ", areaidx=" + areaidx + ", advidx=" + advidx + ", order=" + order
                + ", weight=" + weight + ", price=" + price + ", size=" + width + "x" + height
                + ", crossCall=" + crossCall + "}";
    }

    /** Waterfall order, first entry first. */
    public static class CompareOrderAsc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry a, AdEntry b) {
            // Integer.compare avoids the overflow that subtracting two orders could cause.
            return Integer.compare(a.getOrder(), b.getOrder());
        }
    }

    /** Highest price first; equal prices keep the waterfall order. */
    public static class CompareFPDesc implements Comparator<AdEntry> {
        @Override
        public int compare(AdEntry a, AdEntry b) {
            // The arguments are swapped (b before a) to get a descending order. Prices "2.0"/order
            // 3, "2.0"/order 1 and ""/order 2 sort as order 1, order 3, then order 2 with its
            // price of 0.
            int byPrice = Double.compare(b.priceValue(), a.priceValue());
            return byPrice != 0 ? byPrice : Integer.compare(a.getOrder(), b.getOrder());
        }
    }

    /**
     * Renumbers a price-sorted list so that each entry's order is its position plus one, which
     * keeps the waterfall cursor (order - 1) pointing at the entry itself.
     */
    public static List<AdEntry> processNewAdList(List<AdEntry> sorted) {
        // A new list is returned, but the entries in it are the caller's own objects, so their
        // order fields change in place. A null input gives an empty list.
        List<AdEntry> result = new ArrayList<>();
        if (sorted == null) {
            return result;
        }
        for (AdEntry entry : sorted) {
            // The size before adding is the zero-based position, so the sorted example above is
            // renumbered 1, 2, 3.
            entry.setOrder(result.size() + 1);
            result.add(entry);
        }
        return result;
    }
}
