package com.dalnoria.funpet.sql;

import java.io.Serializable;

/**
 * A saved picture (row of IMAGE_BEAN); fileName is its path or URL.
 */
public class ImageBean implements Serializable {
    private Long id;
    private String fileName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
