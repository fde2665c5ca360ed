/*
 * Stand-in for Google Mobile Ads' AdMob adapter class, which no registry here serves: the app
 * names it only as the key of its extras bundle.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
