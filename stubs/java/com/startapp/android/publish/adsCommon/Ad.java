// Stand-in for the StartApp SDK; it never fills an ad.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
