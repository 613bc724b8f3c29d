// Stand-in for the Facebook Audience Network SDK: set-up does nothing; it never fills an ad.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
    }
}
