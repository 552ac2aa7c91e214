package com.dalnoria.funpet.homepage.entity;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A colour swatch; color is a "#RRGGBB" or "#AARRGGBB" string.
 */
public class ColorBean {
    public String color;

    public ColorBean(String color) {
        this.color = color;
    }

    // Round swatch with a grey ring, so white and transparent stay visible
    public Drawable getDrawable() {
        float density = Resources.getSystem().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor(color));
        drawable.setStroke((int) density, Color.LTGRAY);
        drawable.setSize((int) (28 * density), (int) (28 * density));
        return drawable;
    }
}
