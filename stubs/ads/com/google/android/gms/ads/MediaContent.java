// Stand-in for Google Mobile Ads (play-services-ads, not served here): only what MakeEasy calls; it serves no ads.
package com.google.android.gms.ads;

/** What a native ad's MediaView shows; a blank ad has none. */
public interface MediaContent {
}
