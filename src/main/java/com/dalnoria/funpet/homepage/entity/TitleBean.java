package com.dalnoria.funpet.homepage.entity;

/**
 * A tab of the colour panel: icon resource and label.
 */
public class TitleBean {
    public int drawable;
    public String title;

    public TitleBean(int drawable, String title) {
        this.drawable = drawable;
        this.title = title;
    }
}
