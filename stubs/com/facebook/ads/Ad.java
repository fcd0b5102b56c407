// Stand-in for Facebook Audience Network's Ad: the type every ad object reports through its listener.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
