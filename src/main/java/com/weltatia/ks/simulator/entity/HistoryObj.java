/*
 * Plain data holder with a long position, an int action code and string values.
 */
package com.weltatia.ks.simulator.entity;

public class HistoryObj {

    public long historyLine;
    public int actionType;
    public String[] values;
}
