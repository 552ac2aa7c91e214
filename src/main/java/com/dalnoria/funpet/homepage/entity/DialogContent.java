package com.dalnoria.funpet.homepage.entity;

/**
 * Title and message of a confirm dialog.
 */
public class DialogContent {
    public String title;
    public String content;
}
