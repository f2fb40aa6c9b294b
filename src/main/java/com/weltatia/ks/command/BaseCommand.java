/*
 * Supplies the callback contract that command runners use to advance a command sequence, expand
 * variables and report totals, plus a helper that merges option lists from string resources.
 */
package com.weltatia.ks.command;

import android.content.Context;

import com.weltatia.ks.customizabletasks.R;

import java.util.ArrayList;
import java.util.Collections;

public class BaseCommand {

    /**
     * A runner hands these callbacks to each command: proceed moves on to a given command id, and
     * isRunning gates whether a command runs at all.
     */
    public interface CommandCompileListener {
        void proceed(int nextCommandId);
        boolean isRunning();
        String expandVariables(String value);
        void reportTotal(String variableName, int value);
    }

    /**
     * Concatenates the calendar, value, data type and phone I/O arrays in that order, keeping any
     * duplicates.
     */
    public static String[] collectOptionArrays(Context context) {
        ArrayList<String> result = new ArrayList<>();
        Collections.addAll(result, context.getResources().getStringArray(R.array.calendar_arrays));
        Collections.addAll(result, context.getResources().getStringArray(R.array.value_arrays));
        Collections.addAll(result, context.getResources().getStringArray(R.array.data_type_arrays));
        Collections.addAll(result, context.getResources().getStringArray(R.array.phone_io_type_arrays));

        return result.toArray(new String[0]);
    }
}
