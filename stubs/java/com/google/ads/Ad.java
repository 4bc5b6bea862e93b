// Stand-in for AdMob's Ad (com.google.ads), the ad a listener hears about; ad services are not rebuilt.
package com.google.ads;

public interface Ad
{
}
