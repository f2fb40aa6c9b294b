package com.weltatia.ks.data;

/**
 * Reads the cloud text lines of a program. Their key forms are
 * "cloud_write_text,<tag>,=,<text>" and "if_cloud_text,<tag>,<= or X=>,<text>", where the tag
 * is "Text" or "Text" followed by the slot number (Text1, Text12).
 */
public class CloudBuffer {
    private static CloudBuffer instance;

    public static synchronized CloudBuffer getInstance() {
        if (instance == null) {
            instance = new CloudBuffer();
        }
        return instance;
    }

    /**
     * The slot index of a tag: "Text2" gives 2, and the bare "Text" gives 0.
     */
    public static int parseBufferValue(String tag) {
        // "Text" is removed wherever it appears. A remainder that is not a number throws
        // NumberFormatException.
        String number = tag.replace("Text", "");
        if (number.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(number);
    }

    /**
     * The text of a write line: "cloud_write_text,Text2,=,hi, there" gives "hi, there".
     */
    public static String stripPrefix(String keyForm) {
        // A limit of 4 keeps commas inside the text, as in the example above.
        String[] fields = keyForm.split(",", 4);
        return fields.length < 4 ? "" : fields[3];
    }

    /**
     * Whether the stored cloud value satisfies an if line: "=" wants the same text, "X=" a
     * different one.
     */
    public static boolean isBufferMatch(String keyForm, String cloudValue) {
        String[] fields = keyForm.split(",", 4);
        // The line needs at least three fields, or this throws ArrayIndexOutOfBoundsException.
        String relation = fields[2];
        String text = fields.length < 4 ? "" : fields[3];
        boolean equal = text.equals(cloudValue);
        // Any relation other than "X=" is treated as "=".
        return "X=".equals(relation) ? !equal : equal;
    }
}
