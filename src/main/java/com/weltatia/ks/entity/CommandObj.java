package com.weltatia.ks.entity;

/**
 * A command template of the language with its help text and the ids of the examples that use it,
 * as an anchored regular expression such as "^(D40|D41)$" (empty when there are none).
 */
public class CommandObj {
    private final String command;
    private final String description;
    /**
     * The anchors make the pattern match whole ids only: "D4" does not match "^(D40|D41)$", while
     * "D40" does.
     */
    private final String exampleList;

    public CommandObj(String command, String description, String exampleList) {
        this.command = command;
        this.description = description;
        this.exampleList = exampleList;
    }

    public String getCommand() {
        return command;
    }

    public String getDescription() {
        return description;
    }

    public String getExampleList() {
        return exampleList;
    }
}
