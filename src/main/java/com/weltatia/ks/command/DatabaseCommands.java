/*
 * Runs and edits the data-file commands of a task script. toCommandString turns a script line into
 * an internal comma-separated command, runCommand executes one such command against static
 * settings, and showEditDialog picks the editor for it. The static fields hold the current data
 * file, the write switch and the data viewer's title and header options; they are shared by every
 * run and keep their values between commands until initDefaults resets them. Each handled command
 * ends by calling listener.proceed with the next id, either at once or, for the viewer, from a
 * polling timer once the viewer has opened or closed.
 */
package com.weltatia.ks.command;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.weltatia.ks.custom.dialog.CommandEditDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.m4.M4Application;
import com.weltatia.ks.m4.MainActivity;
import com.weltatia.ks.m4.dataview.CSVDataViewerActivity;
import com.weltatia.ks.utils.CSVHelper;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatabaseCommands extends BaseCommand {
    /**
     * An empty string means no file is chosen, and every write, view and read branch checks for it
     * before touching the file.
     */
    private static String dataFile;
    private static boolean dataWriteEnabled;
    private static String dataViewTitleText;
    private static int dataViewTitleFront, dataViewTitleBack;
    private static boolean dataViewColumnNameEnabled;
    private static boolean dataViewRowNameEnabled;

    /**
     * Returning without calling proceed when the listener has stopped ends the chain, since only
     * proceed starts the next command.
     */
    public static void runCommand(Context context, int commandId, String command, String parameter, CommandCompileListener listener) {
        if (!listener.isRunning()) {
            return;
        }

        // Commands run in id order, so the following command is the current id plus one.
        int nextCommandId = commandId + 1;
        // The file name is everything after the "data_file," prefix, e.g. "data_file,log.csv"
        // gives "log.csv".
        if (command.startsWith("data_file")) {
            dataFile = command.replace("data_file,", "");
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_write_enable")) {
            // The on/off state is read from parameter, not from the 1/0 suffix that
            // toCommandString puts on the command.
            dataWriteEnabled = parameter.contains("On");
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_write_add_col")) {
            // Writes are silently skipped unless writing is on and a file is set, but the sequence
            // still moves on. Each write builds a new CSVHelper on the current name, so a later
            // data_file command redirects the writes that follow it.
            if(dataWriteEnabled && !dataFile.isEmpty()) {
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                csvHelper.appendLine("\t");
            }
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_write_add_row")) {
            if(dataWriteEnabled && !dataFile.isEmpty()) {
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                csvHelper.appendLine("\n");
            }
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_write_text")) {
            if(dataWriteEnabled && !dataFile.isEmpty()) {
                // replace strips every occurrence of "data_write_text,", not only the leading one,
                // so text that itself contains that prefix loses it too.
                String writeText = command.replace("data_write_text,", "");
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                csvHelper.appendLine(writeText);
            }
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_write_var")) {
            if(dataWriteEnabled && !dataFile.isEmpty()) {
                String writeVar = command.replace("data_write_var,", "");
                // The variable name, e.g. "Value3" or "P_Battery", is expanded by the listener
                // before it is written.
                String expandedVar = listener.expandVariables(writeVar);
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                csvHelper.appendLine(expandedVar);
            }
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_col_name_enable")) {
            dataViewColumnNameEnabled = parameter.contains("On");
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_row_name_enable")) {
            dataViewRowNameEnabled = parameter.contains("On");
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_title_text")) {
            dataViewTitleText = command.replace("data_view_title_text,", "");
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_title_front")) {
            // The command has the form "data_view_title_front,Title,Red", so index 2 is the color
            // name passed to colorFromName.
            dataViewTitleFront = MainActivity.colorFromName(command.split(",")[2]);
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_title_back")) {
            dataViewTitleBack = MainActivity.colorFromName(command.split(",")[2]);
            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_view_enable")) {
            // With the switch on and a file set, the viewer gets the file and all current title
            // and header settings as intent extras.
            if (parameter.contains("On") && !dataFile.isEmpty()) {
                Intent intent = new Intent(context, CSVDataViewerActivity.class);
                intent.putExtra("fileName", dataFile);
                intent.putExtra("dataViewTitleText", dataViewTitleText);
                intent.putExtra("dataViewTitleFront", dataViewTitleFront);
                intent.putExtra("dataViewTitleBack", dataViewTitleBack);
                intent.putExtra("isViewColumnNameEnable", dataViewColumnNameEnabled);
                intent.putExtra("isViewRowNameEnable", dataViewRowNameEnabled);
                // context must be the MainActivity here, because the cast is used to start and
                // finish the viewer.
                MainActivity activity = ((MainActivity) context);
                // Once the application's delayPassed flag is set, the viewer is not opened and the
                // sequence simply continues.
                if(((M4Application)activity.getApplication()).delayPassed) {
                    Logger.debug("DatabaseCommands", "DataViewer is not opened");
                    listener.proceed(nextCommandId);
                }
                else if (!CSVDataViewerActivity.resumed) {
                    Utils.showProgress(context, "Opening data file...");
                    // Request code 300 is the same code that the Off branch passes to
                    // finishActivity to close this viewer.
                    activity.startActivityForResult(intent, 300);
                    final Timer timer2 = new Timer();
                    // Polls every 200 ms, starting after 10 ms, until the viewer reports it has
                    // resumed; the next command is held back until then.
                    timer2.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            Logger.debug("DatabaseCommands", "TimerTask: CSVDataViewerActivity.isLoaded=" + CSVDataViewerActivity.lastResumedState);
                            synchronized (CSVDataViewerActivity.lastResumedState) {
                                if (CSVDataViewerActivity.lastResumedState) {
                                    Utils.dismissProgressDialog();
                                    // The timer thread gets a Looper because proceed is called
                                    // from this thread rather than from the main thread.
                                    // Cancelling in the same pass keeps prepare from running twice
                                    // on that thread.
                                    Looper.prepare();
                                    timer2.cancel();
                                    listener.proceed(nextCommandId);
                                }
                            }
                        }
                    }, 10, 200);
                }
                else {
                    Logger.debug("DatabaseCommands", "DataViewer is opening");
                    listener.proceed(nextCommandId);
                }
            } else {
                ((MainActivity) context).finishActivity(300);
                final Timer timer3 = new Timer();
                timer3.scheduleAtFixedRate(new TimerTask() {
                    public void run() {
                        Logger.debug("DatabaseCommands", "TimerTask: CSVDataViewerActivity.isOpening=" + CSVDataViewerActivity.resumed);
                        synchronized (CSVDataViewerActivity.resumed) {
                            if (!CSVDataViewerActivity.resumed) {
                                Looper.prepare();
                                timer3.cancel();
                                listener.proceed(nextCommandId);
                            }
                        }
                    }
                }, 10, 200);


            }
        } else if (command.startsWith("data_read_total_col")) {
            if(!dataFile.isEmpty()) {
                // The command has the form "data_read_total_col,Value5", so index 1 is the
                // variable that receives the count.
                String varName = command.split(",")[1];
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                // The column total is the width of the widest row, e.g. rows of 3, 5 and 2 cells
                // give 5; a null read leaves 0.
                int totalCol = 0;
                List<String[]> dataList = csvHelper.readAll();
                if(dataList != null) {
                    for(String[] row : dataList) {
                        if(totalCol < row.length) {
                            totalCol = row.length;
                        }
                    }
                }

                // A total is reported only when a file is set; without one, the chain continues
                // without any report.
                listener.reportTotal(varName, totalCol);
            }

            listener.proceed(nextCommandId);
        } else if (command.startsWith("data_read_total_row")) {
            if(!dataFile.isEmpty()) {
                String varName = command.split(",")[1];
                CSVHelper csvHelper = new CSVHelper(context, dataFile);
                List<String[]> dataList = csvHelper.readAll();
                int totalRows = 0;
                if(dataList != null) {
                    // The row total is the number of rows that readAll returns, or 0 if it returns
                    // null.
                    totalRows = dataList.size();
                }

                listener.reportTotal(varName, totalRows);
            }
            listener.proceed(nextCommandId);

        }
    }

    /**
     * Matches one script line against each pattern in turn and returns the internal command, or
     * "nil" if none match. For example, "Data_Write_Enable = On" gives "data_write_enable,1" and
     * "Data_Title_Back = Grey" gives "data_view_title_back,Title,Grey".
     */
    public static String toCommandString(String line) {
        if (/*Add_Column*/Utils.matchesRegex("^Data_Add_Column$", line)) {
            return "data_write_add_col";
        } else if (/*Add_Row*/Utils.matchesRegex("^Data_Add_Row$", line)) {
            return "data_write_add_row";
        } else if (/*Data_File*/Utils.matchesRegex("^Data_File = (.*)", line)) {
            return "data_file" + "," + line.replace("Data_File = ", "");
        } else if (/*Column_Name*/Utils.matchesRegex("^Data_Column_Name = (On|Off)$", line)) {
            if (line.contains("On")) {
                return "data_view_col_name_enable,1";
            } else {
                return "data_view_col_name_enable,0";
            }
        } else if (/*Row_Name*/Utils.matchesRegex("^Data_Row_Name = (On|Off)$", line)) {
            if (line.contains("On")) {
                return "data_view_row_name_enable,1";
            } else {
                return "data_view_row_name_enable,0";
            }
        } else if (/*Title_Text*/Utils.matchesRegex("^Data_Title_Text = (.*)", line)) {
            return "data_view_title_text" + "," + line.replace("Data_Title_Text = ", "");
        } else if (/*Title_Front Color*/Utils.matchesRegex("^Data_Title_Front = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$", line)) {
            // The fixed "Title" field keeps the color at index 2, which is where runCommand reads
            // it.
            return "data_view_title_front" + "," + "Title" + "," + line.split(" ")[2];
        } else if (/*Title_Back Color*/Utils.matchesRegex("^Data_Title_Back = (White|Black|Red|Pink|Orange|Yellow|Purple|Blue|Green|Grey)$", line)) {
            return "data_view_title_back" + "," + "Title" + "," + line.split(" ")[2];
        } else if (/*Data_Total Column*/Utils.matchesRegex("^Data_Total_Column = (Value30|Value[1-2][0-9]|Value[1-9])$", line)) {
            return "data_read_total_col" + "," + line.split(" ")[2];
        } else if (/*Data_Total Row*/Utils.matchesRegex("^Data_Total_Row = (Value30|Value[1-2][0-9]|Value[1-9])$", line)) {
            return "data_read_total_row" + "," + line.split(" ")[2];
        } else if (/*Data_View*/Utils.matchesRegex("^Data_View = (On|Off)$", line)) {
            if (line.contains("On")) {
                return "data_view_enable,1";
            } else {
                return "data_view_enable,0";
            }
        } else if (/*Write_Enable*/Utils.matchesRegex("^Data_Write_Enable = (On|Off)$", line)) {
            if (line.contains("On")) {
                return "data_write_enable,1";
            } else {
                return "data_write_enable,0";
            }
        } else if (/*Write_Text*/Utils.matchesRegex("^Data_Write_Text = (.*)", line)) {
            // substring keeps the text after the prefix exactly, spaces included, whereas split("
            // ") would cut it at the first space; the split-based branches only match values
            // without spaces.
            return "data_write_text" + "," + line.substring("Data_Write_Text = ".length());
        } else if (/*Write_Var*/Utils.matchesRegex("^Data_Write_Var = (Time|Date|Day|Value30|Value[1-2][0-9]|Value[1-9]|C_Din[1-8]|C_Ain[1-9]|P_Sound|P_Battery|P_Charge|P_Compass|P_Proximity|P_X|P_Y|P_Z|P_Longitude|P_Latitude|P_Speed|P_QR|P_SMS_In|P_Speech_Text)$", line)) {
            return "data_write_var" + "," + line.split(" ")[2];
        }
        return "nil";
    }

    /**
     * Resets all shared settings: no file, writing off, title "Report" in black on orange, and
     * header names hidden. It must be called to clear settings left over from an earlier run.
     */
    public static void initDefaults() {
        dataFile = "";
        dataWriteEnabled = false;
        dataViewTitleText = "Report";
        dataViewTitleFront = MainActivity.colorFromName("Black");
        dataViewTitleBack = MainActivity.colorFromName("Orange");
        dataViewColumnNameEnabled = false;
        dataViewRowNameEnabled = false;
    }

    static {
        // Runs once at class load, so dataFile is an empty string rather than null before the
        // first command.
        initDefaults();
    }

    /**
     * Chooses the editor by command prefix; a command that matches none of the prefixes shows no
     * editor.
     */
    public static void showEditDialog(Context context, int commandId, final String command, final String parameter, CommandEditDialog.CommandEditListener listener) {
        CommandEditDialog dialog = new CommandEditDialog(context, commandId, parameter, command);
        if(command.startsWith("data_write_add_col")
                || command.startsWith("data_write_add_row")) {
            dialog.showFixLogicEditor(listener);
        } else if(command.startsWith("data_view_col_name_enable")
                || command.startsWith("data_view_row_name_enable")
                || command.startsWith("data_view_enable")
                || command.startsWith("data_write_enable")) {
            dialog.showRadioGroupEditor(context.getResources().getStringArray(R.array.on_off_value_arrays), listener);
        } else if(command.startsWith("data_view_title_front")
                || command.startsWith("data_view_title_back")) {
            dialog.showIoSelectEditor(context.getResources().getStringArray(R.array.color_arrays), listener);
        } else if(command.startsWith("data_read_total_col")
                || command.startsWith("data_read_total_row")) {
            dialog.showIoSelectEditor(context.getResources().getStringArray(R.array.value_arrays), listener);
        } else if(command.startsWith("data_write_var")) {
            // The variables offered here are the merged lists from collectOptionArrays.
            dialog.showIoSelectEditor(collectOptionArrays(context), listener);
        } else if(command.startsWith("data_file")) {
            dialog.showFileEditor(".csv", listener);
        } else if(command.startsWith("data_view_title_text")) {
            dialog.showGraphicValueEditor(listener);
        } else if(command.startsWith("data_write_text")) {
            dialog.showParagraphEditor(listener);
        }
    }
}
