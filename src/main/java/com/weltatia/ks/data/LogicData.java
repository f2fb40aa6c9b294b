/*
 * Keeps the current logic program as one process-wide list of LogicObj entries plus the open
 * project's name. The list is mirrored into AppSettings as three parallel JSON arrays, logic_set,
 * logic_grp and logic_state, which hold each entry's command, group code and enabled flag by
 * index. Each editing method changes the static list and then calls saveState to rewrite all three
 * arrays, while restoreState and openProject rebuild the list from them. Because the list and the
 * name are static, all instances share one program and differ only in their Context.
 */
package com.weltatia.ks.data;

import android.content.Context;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.EvaluateLogic;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LogicData {
    /**
     * Stays null until restoreState, clear or setProjectName assigns it, so getProjectName can
     * return null before any of those run.
     */
    private static String projectName;
    private static ArrayList<LogicObj> logicObjs = new ArrayList<>();
    private Context context;

    public LogicData(Context context) {
        this.context = context;
    }

    /**
     * Maps each string in the encrypted "LIST_COMMAND_ENABLE" JSON array through
     * EvaluateLogic.getCommandKey. An empty setting gives an empty list, and malformed JSON is
     * logged and returns the keys parsed before the failure. If "value_change" is among the keys,
     * "value_data" and "value_phone_io" are appended, so one stored entry can yield three keys.
     */
    public static ArrayList<String> getEnabledCommands(Context context) {
        String commands = AppSettings.getEncryptedString(context, "LIST_COMMAND_ENABLE", "");
        ArrayList<String> commandsList = new ArrayList<>();
        try {
            if (!commands.isEmpty()) {
                JSONArray array = new JSONArray(commands);
                for (int i = 0; i < array.length(); i++) {
                    commandsList.add(EvaluateLogic.getCommandKey(array.getString(i)));
                }
                if (commandsList.contains("value_change")) {
                    commandsList.add("value_data");
                    commandsList.add("value_phone_io");
                }
            }
        } catch (JSONException e) {
            Logger.error("LogicData", Utils.getStackTraceString(e));
        }
        return commandsList;
    }

    /**
     * Looks up each command key in five resource arrays, checked in the order V, D, G, P, C, so
     * the first match wins, and falls back to "O" when none match. The result matches logicSet in
     * length and order, which restoreState relies on to pair codes with commands by index.
     */
    public static JSONArray getGroupCodes(Context context, JSONArray logicSet) throws JSONException {
        JSONArray logicGrp = new JSONArray();
        List<String> itemCalNames = Arrays.asList(context.getResources().getStringArray(R.array.logic_array_calculate_name));
        List<String> itemDesNames = Arrays.asList(context.getResources().getStringArray(R.array.logic_array_decide_name));
        List<String> itemGraNames = Arrays.asList(context.getResources().getStringArray(R.array.logic_array_graphic_name));
        List<String> itemPhoNames = Arrays.asList(context.getResources().getStringArray(R.array.logic_array_phone_io_name));
        List<String> itemConNames = Arrays.asList(context.getResources().getStringArray(R.array.logic_array_controller_io_name));
        for (int i = 0; i < logicSet.length(); i++) {
            String command = EvaluateLogic.getCommandKey(logicSet.getString(i));
            if (itemCalNames.contains(command)) logicGrp.put("V");
            else if (itemDesNames.contains(command)) logicGrp.put("D");
            else if (itemGraNames.contains(command)) logicGrp.put("G");
            else if (itemPhoNames.contains(command)) logicGrp.put("P");
            else if (itemConNames.contains(command)) logicGrp.put("C");
            else logicGrp.put("O");
        }
        return logicGrp;
    }

    /**
     * Rewrites all three stored arrays from the whole list, so after any edit the stored copy
     * equals memory. It also resets "position" to -1.
     */
    private void saveState() {
        JSONArray logicSet = new JSONArray();
        JSONArray logicGrp = new JSONArray();
        JSONArray logicState = new JSONArray();
        for (LogicObj logicObj : logicObjs) {
            logicSet.put(logicObj.getCommand());
            logicState.put(logicObj.isEnabled());
            logicGrp.put(logicObj.getGroup());
        }
        AppSettings.putLogicInt(this.context, "position", -1);
        AppSettings.putLogicString(this.context, "logic_set", logicSet.toString());
        AppSettings.putLogicString(this.context, "logic_grp", logicGrp.toString());
        AppSettings.putLogicString(this.context, "logic_state", logicState.toString());
    }

    /**
     * Writes the program to the file, one command per line, as a project file that
     * LogicUtils.readCommands reads back.
     */
    public void writeToFile(File file) throws IOException {
        // Only commands are written, disabled ones included, so the file carries neither enabled
        // flags nor group codes.
        String content = "";
        for (LogicObj logicObj : logicObjs) {
            content += logicObj.getCommand() + "\n";
        }
        // The old file is deleted and FileWriter truncates in any case, so the file ends up
        // holding exactly this content. An empty program yields an empty file.
        if (file.exists()) file.delete();
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
        bufferedWriter.write(content);
        bufferedWriter.close();
    }

    public void add(LogicObj obj) {
        logicObjs.add(obj);
        saveState();
    }

    public void insert(LogicObj obj, int position) {
        logicObjs.add(position, obj);
        saveState();
    }

    /**
     * After this runs, restoreState finds an empty logic_set and returns with an empty list.
     */
    public void clear() {
        projectName = "";
        logicObjs.clear();
        AppSettings.putLogicInt(this.context, "position", -1);
        AppSettings.putLogicString(this.context, "logic_set", "");
        AppSettings.putLogicString(this.context, "logic_grp", "");
        AppSettings.putLogicString(this.context, "logic_state", "");
        AppSettings.putLogicString(this.context, "OPENED_PROJECT", "");
    }

    /**
     * Because logic_grp and logic_state are blanked before restoreState runs, group codes come
     * from getGroupCodes and every entry starts enabled.
     */
    public void openProject(ArrayList<String> logicSet, String projectName) {
        JSONArray logic = new JSONArray(logicSet);
        AppSettings.putLogicInt(this.context, "position", -1);
        AppSettings.putLogicString(this.context, "logic_set", logic.toString());
        AppSettings.putLogicString(this.context, "logic_grp", "");
        AppSettings.putLogicString(this.context, "logic_state", "");
        AppSettings.putLogicString(this.context, "OPENED_PROJECT", projectName);
        restoreState();
    }

    public void restoreState() {
        projectName = AppSettings.getLogicString(this.context, "OPENED_PROJECT", "");
        logicObjs.clear();
        String logicSet = AppSettings.getLogicString(this.context, "logic_set", "");
        String logicGrp = AppSettings.getLogicString(this.context, "logic_grp", "");
        String logicState = AppSettings.getLogicString(this.context, "logic_state", "");
        if (logicSet.isEmpty()) return;
        String[] commands = null;
        Boolean[] states = null;
        String[] logicGroups = null;
        try {
            JSONArray logicSetJson = new JSONArray(logicSet);
            int total = logicSetJson.length();
            JSONArray logicGrpJson;
            // Older saves may lack group codes; derive them from the commands
            logicGrpJson = logicGrp.isEmpty() ? getGroupCodes(this.context, logicSetJson) : new JSONArray(logicGrp);
            commands = new String[total];
            logicGroups = new String[total];
            for (int i = 0; i < commands.length; i++) {
                // optString returns "" past the end of an array, so a logic_grp array shorter than
                // logic_set gives the extra commands an empty group code.
                commands[i] = logicSetJson.optString(i);
                logicGroups[i] = logicGrpJson.optString(i);
            }

            // A logic_state parse failure is caught after commands are built, so the program still
            // loads with every entry enabled. A logic_set or logic_grp parse failure leaves
            // commands null, and the program loads empty.
            if (!logicState.isEmpty()) {
                JSONArray logicStateJson = new JSONArray(logicState);
                total = logicStateJson.length();
                states = new Boolean[total];
                for (int i = 0; i < states.length; i++) {
                    states[i] = logicStateJson.optBoolean(i);
                }
            }
        } catch (JSONException e) {
            Logger.error("LogicData", Utils.getStackTraceString(e));
        }
        ArrayList<String> enabledCmds = getEnabledCommands(this.context);
        if (commands != null && commands.length > 0) {
            for (int i = 0; i < commands.length; i++) {
                String command = commands[i];
                String logicGroup = logicGroups[i];
                LogicObj obj = new LogicObj(command, logicGroup);
                String key = EvaluateLogic.getCommandKey(command);
                if (enabledCmds.contains(key)) {
                    obj.setSubscribed(true);
                } else {
                    obj.setSubscribed(false);
                }
                // A shorter state array leaves the rest enabled. For example, with three commands
                // and "[false]", entry 0 is disabled and entries 1 and 2 are enabled.
                if (states != null && states.length > i) {
                    obj.setEnabled(states[i]);
                } else {
                    obj.setEnabled(true);
                }
                if (key.equals("nil")) {
                    obj.setDeprecated(true);
                }
                logicObjs.add(obj);
            }
        }
    }

    public int getCountEnabled() {
        int c = 0;
        for (LogicObj logicObj : logicObjs) {
            if (logicObj.isEnabled()) c++;
        }
        return c;
    }

    /**
     * Produces one element per entry, with an empty array for each disabled entry so positions
     * stay aligned. Entries [on, off, on] give [bytes, {}, bytes], and the size always equals
     * getTotal().
     */
    public ArrayList<byte[]> getEncodedData() {
        Logger.debug("LogicData", "getEncodedData start");
        ArrayList<byte[]> byteList = new ArrayList<>();
        for (LogicObj logicObj : logicObjs) {
            if (logicObj.isEnabled()) {
                byte[] bytes = EvaluateLogic.toByteCommand(logicObj.getCommand());
                byteList.add(bytes);
            } else byteList.add(new byte[0]);
        }
        Logger.debug("LogicData", "getEncodedData end. Length = " + byteList.size());
        return byteList;
    }

    public void removeAt(int position) {
        logicObjs.remove(position);
        saveState();
    }

    /**
     * removeAll drops every entry equal to any element of objs, so duplicates all go.
     */
    public void removeObjects(ArrayList<LogicObj> objs) {
        logicObjs.removeAll(objs);
        saveState();
    }

    /**
     * Passing the list returned by getData() clears that same list first, leaving the program
     * empty.
     */
    public void replaceAll(ArrayList<LogicObj> logicObjs) {
        LogicData.logicObjs.clear();
        LogicData.logicObjs.addAll(logicObjs);
        saveState();
    }

    /**
     * For an out-of-range index, Collections.swap throws before saveState runs, so the stored
     * program is unchanged.
     */
    public void swap(int org, int dest) {
        Collections.swap(logicObjs, org, dest);
        saveState();
    }

    public void toggleEnabled(int position) {
        boolean enabled = logicObjs.get(position).isEnabled();
        logicObjs.get(position).setEnabled(!enabled);
        saveState();
    }

    /**
     * get throws for an out-of-range position. The null check covers only a null entry, and the
     * program is saved either way.
     */
    public void setCommandAt(int position, String newCmd) {
        LogicObj logicObj = logicObjs.get(position);
        if (logicObj != null)
            logicObj.setCommand(newCmd);

        saveState();
    }

    /**
     * Does not call saveState, so the stored command arrays are left untouched.
     */
    public void setProjectName(String projectName) {
        AppSettings.putLogicString(this.context, "OPENED_PROJECT", projectName);
        LogicData.projectName = projectName;
    }

    /**
     * Returns the live shared list, so changes made through it are not stored until another
     * editing method calls saveState.
     */
    public ArrayList<LogicObj> getData() {
        return logicObjs;
    }

    public String getProjectName() {
        return projectName;
    }

    public int getTotal() {
        return logicObjs.size();
    }
}
