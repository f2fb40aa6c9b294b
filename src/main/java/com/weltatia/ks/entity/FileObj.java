package com.weltatia.ks.entity;

/** A file listed in a file dialog, with its check state. */
public class FileObj {
    private final String fileName;
    /**
     * Not final, unlike the name, so the dialog can toggle the check in place.
     */
    private boolean selected;

    public FileObj(String fileName, boolean selected) {
        this.fileName = fileName;
        this.selected = selected;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
