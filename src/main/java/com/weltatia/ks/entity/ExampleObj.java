package com.weltatia.ks.entity;

/** An example program: its id names the asset "<id>.txt". */
public class ExampleObj {
    /**
     * Bare id without ".txt"; the asset name appends the extension.
     */
    private final String id;
    private final String title;

    public ExampleObj(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
