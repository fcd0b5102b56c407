// Stand-in for the maker's house-ad library: one house app as the ad service describes it.
package com.fentedex.ads.core;

public class AppInfo {
    public String packageName;
    public String appName;
    public String name;
    public String description;
    public String iconUrl;
    public String bannerUrl;
    public String downloadUrl;
    public String buttonText;
    public String commentCount;
}
