// Stand-in for the youth banner constants (not served): only the style the app uses.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
}
