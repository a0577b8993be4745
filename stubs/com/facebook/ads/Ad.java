/*
 * Stand-in for the Facebook Audience Network SDK: there is no ad network here, so nothing is ever
 * loaded and every load answers "no fill" through its listener.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
