package com.weltatia.ks.entity;

/** A command the program lacks, with the asset page that explains it. */
public class MissingLogicObj {
    private final String command;
    /**
     * Asset page explaining the command; command holds the text the program lacks.
     */
    private final String exampleFile;

    public MissingLogicObj(String command, String exampleFile) {
        this.command = command;
        this.exampleFile = exampleFile;
    }

    public String getCommand() {
        return command;
    }

    public String getExampleFile() {
        return exampleFile;
    }
}
