// A plain stand-in for the Facebook Audience Network ad service, which is not rebuilt here:
// no network and no ads; every load reports "no fill" through onError.
package com.facebook.ads;

public interface Ad {
}
