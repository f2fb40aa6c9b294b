/*
 * Records simulator edits as JSON lines in a history file and walks that file for undo and redo,
 * while mirroring every recorded step and every undo or redo into a debug log that replay can feed
 * back later. recordAction gathers objects into a pending batch, and when allowToWrite is set,
 * appendHistory writes the batch as one line. undo and redo move currentIdx over those lines and
 * convert each object through toHistoryObj. All state is static and shared, and init and initDebug
 * create empty files and zero the counters before use.
 */
package com.weltatia.ks.utils;

import android.util.Log;

import com.weltatia.ks.simulator.entity.HistoryObj;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimulatorHistory{
	private static String TAG = "SimulatorHistory";
	public static String TAB_SEPARATOR = "\t"; 
	/**
	 * Number of lines in the history file; appendHistory lowers it to currentIdx when it drops
	 * undone lines.
	 */
	public static long numLines=0;
	/**
	 * Count of history lines currently applied: undo reads line currentIdx and then lowers it,
	 * redo raises it and reads the new line, so 0 means everything is undone.
	 */
	private static long currentIdx=0;
	/**
	 * How many debug-log lines replay has consumed; while it is above 0, recordAction, undo and
	 * redo write nothing to the debug log, so a replay does not log itself again.
	 */
	private static long debugLineCount=0;
	private static File debugFile=new File(FileUtils.getSimulatorDir()+ File.separator +"history-debug.txt");
	private static File historyFile=new File(FileUtils.getSimulatorDir()+ File.separator +"history.txt");
	private static File tempFile=new File(FileUtils.getSimulatorDir() + File.separator +"history.tmp");
	/**
	 * Action objects collected since the last write; they all go out together as one history line.
	 */
	private static JSONArray pendingActions = new JSONArray();
	/**
	 * One-shot flag: the next recordAction consumes and clears it, so each batch needs its own
	 * setAllowToWrite(true).
	 */
	public static boolean allowToWrite=false;

	/**
	 * Builds one JSON object per call and adds it to the pending batch. Positions in args depend
	 * on actionType: 0 and 1 are always the current scroll; types 4 to 6 add a circuit at 2, and
	 * type 5 also a new scroll and circuit at 3 to 5; types 1 to 3 add id, type, component and
	 * circuit list at 2 to 5, and type 2 also the new set at 6 to 11. Too few args throws
	 * ArrayIndexOutOfBoundsException, which is only logged.
	 */
	public static void recordAction(int actionType, String... args) {	

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ActionType", actionType);
			jsonObject.put("Cur_ScrollX", args[0]);
			jsonObject.put("Cur_ScrollY", args[1]);
			if(actionType == 4 || actionType== 5 || actionType== 6){
				jsonObject.put("Cur_Circuit", args[2]);
				if(actionType== 5){
					jsonObject.put("New_ScrollX", args[3]);
					jsonObject.put("New_ScrollY", args[4]);
					jsonObject.put("New_Circuit", args[5]);
				}
			}

			if(actionType == 1 || actionType== 2 || actionType== 3){
				jsonObject.put("Cur_Id", args[2]);
				jsonObject.put("Cur_Type", args[3]);
				jsonObject.put("Cur_Component", args[4]);
				jsonObject.put("Cur_ListCircuit", args[5]);
				if(actionType== 2){
					jsonObject.put("New_ScrollX", args[6]);
					jsonObject.put("New_ScrollY", args[7]);
					jsonObject.put("New_Id", args[8]);
					jsonObject.put("New_Type", args[9]);
					jsonObject.put("New_Component", args[10]);
					jsonObject.put("New_ListCircuit", args[11]);
				}
			}
			pendingActions.put(jsonObject);

			// Example: two calls while the flag is false and one with it true write a single line
			// holding three objects and advance both counters by one.
			if(allowToWrite) {
				allowToWrite=false;
				appendHistory(pendingActions);
				currentIdx++;
				numLines++;
				// The batch is mirrored to the debug log only outside a replay.
				if (debugLineCount == 0) {
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(debugFile, true)));
					out.println(pendingActions.toString());
					out.close();
				}
				pendingActions=new JSONArray();
			}
		} catch (Exception e) {
			Log.e(TAG, "File write failed: " + e.toString());
		}        
	}

	/**
	 * Add one line of actions to the history file, dropping undone steps first
	 * @param actions
	 */
	public static void appendHistory(JSONArray actions){
		try {

			//Keep only the lines up to currentIdx
			if(currentIdx != numLines) {
				Logger.debug(TAG, "Cleanup undid history: numLines=" + numLines + ";currentIdx=" + currentIdx);
				BufferedReader reader = new BufferedReader(new FileReader(historyFile));
				PrintWriter tmpOut = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
				String historyEntry = null;
				int currentLine = 1;
				while ((historyEntry = reader.readLine()) != null && currentLine <= currentIdx) {
					tmpOut.println(historyEntry);
					Logger.debug(TAG, "Save[" + currentLine+ "]: " + historyEntry);
					currentLine++;
				}
				tmpOut.close();
				reader.close();
				// The copied prefix replaces the history file.
				tempFile.renameTo(historyFile);
				numLines = currentIdx;
			}
			//Append new record
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(historyFile, true)));
			//Append one line with actions inside
			out.println(actions.toString());
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "File write failed: " + e.toString());
		}        
	}

	/**
	 * Starts a fresh session: an empty history file, with its directory created if needed, and
	 * both counters at 0.
	 */
	public static void init(){
		try {
			if (!historyFile.getParentFile().exists())
				historyFile.getParentFile().mkdirs();
			if(historyFile.exists()) {
				historyFile.delete();
			}
			historyFile.createNewFile();
			currentIdx=0;
			numLines=0;
		}catch (Exception e){
			Log.e(TAG,"Init: "+e.toString());
		}
	}

	/**
	 * Empties the debug log and resets debugLineCount, so the next replay starts from its first
	 * line and debug logging resumes.
	 */
	public static void initDebug(){
		try {
			if(debugFile.exists())
				debugFile.delete();
			debugFile.createNewFile();
			debugLineCount=0;
		}catch (Exception e){
			Log.e(TAG,"InitDebug: "+e.toString());
		}
	}
	/**
	 * Reverses recordAction's layout: each field lands in the values slot matching its position in
	 * args, so a type-2 action fills slots 0 to 11 and unused slots stay null. A missing
	 * ActionType gives an empty string, which Integer.valueOf rejects with NumberFormatException.
	 */
	private static HistoryObj toHistoryObj(JSONObject jsonObject){

		HistoryObj newObj = new HistoryObj();
		newObj.actionType = Integer.valueOf(jsonObject.optString("ActionType"));

		newObj.values = new String[20];
		newObj.values[0] = jsonObject.optString("Cur_ScrollX");
		newObj.values[1] = jsonObject.optString("Cur_ScrollY");

		if(newObj.actionType== 4 || newObj.actionType== 5 || newObj.actionType== 6) {
			newObj.values[2] = jsonObject.optString("Cur_Circuit");
			if (newObj.actionType== 5) {
				newObj.values[3] = jsonObject.optString("New_ScrollX");
				newObj.values[4] = jsonObject.optString("New_ScrollY");
				newObj.values[5] = jsonObject.optString("New_Circuit");
			}
		}

		if(newObj.actionType== 1 || newObj.actionType== 2 || newObj.actionType== 3) {
			newObj.values[2] = jsonObject.optString("Cur_Id");
			newObj.values[3] = jsonObject.optString("Cur_Type");
			newObj.values[4] = jsonObject.optString("Cur_Component");
			newObj.values[5] = jsonObject.optString("Cur_ListCircuit");

			if (newObj.actionType== 2) {
				newObj.values[6] = jsonObject.optString("New_ScrollX");
				newObj.values[7] = jsonObject.optString("New_ScrollY");
				newObj.values[8] = jsonObject.optString("New_Id");
				newObj.values[9] = jsonObject.optString("New_Type");
				newObj.values[10] = jsonObject.optString("New_Component");
				newObj.values[11] = jsonObject.optString("New_ListCircuit");
			}
		}
		return newObj;
	}

	/**
	 * Run next step in history file
	 * @return list of actions
	 * @throws IOException
	 */
	public static List<HistoryObj> redo() throws IOException{
		List<HistoryObj> actions= new ArrayList<>();

		try{
			Logger.debug(TAG, "redo: numLines=" + numLines+ ";currentIdx=" + currentIdx);

			//If Next step exists -> parse and return
			if(currentIdx<numLines){
				currentIdx++;
				FileInputStream fis = new FileInputStream(historyFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String historyContent = null;
				int currentLine = 1;

				//Skip lines before currentIdx
				while (currentLine<currentIdx) {
					historyContent = reader.readLine();
					Logger.debug(TAG, "Ignore[" + currentLine+ "]: " + historyContent);
					currentLine++;
				}
				historyContent = reader.readLine();
				reader.close();

				Logger.debug(TAG, "History[" + currentIdx + "]: " + historyContent);
				JSONArray jsonArray=new JSONArray(historyContent);
				JSONObject jsonObject;
				for(int i=0;i<jsonArray.length();i++){
					jsonObject = jsonArray.getJSONObject(i);
					HistoryObj item = toHistoryObj(jsonObject);
					item.historyLine=currentIdx;
					actions.add(item);
				}

				// A redo marker is logged only outside a replay; replay turns it back into a
				// redoMarker callback.
				if(debugLineCount==0){
					JSONArray debugArray=new JSONArray();
					JSONObject debugObject=new JSONObject();
					// 22 marks a redo step in the debug file
					debugObject.put("ActionType",22);
					debugArray.put(debugObject);
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(debugFile, true)));
					out.println(debugArray.toString());
					out.close();
				}

			}

		}catch (Exception e){
			Logger.error(TAG, "Read History file failed " + e.toString());
		}
		return actions;
	}

	/**
	 * Runs one debug-log line for each call and returns how many lines have been used; it returns
	 * 0 once the log is exhausted, which also rewinds so the next call starts again. Undo and redo
	 * markers run their callbacks, and any other line is appended to history and then handed to
	 * recordedStep.
	 */
	public static long replay(Runnable recordedStep, Runnable undoMarker,Runnable redoMarker){

		InputStreamReader reader = null;
		try {
			reader = new FileReader(debugFile);

			Scanner scanner = new Scanner(reader);
			// Each call reopens the file and skips the lines already consumed with a pattern
			// repeated debugLineCount times, accepting \n, \r\n or lone \r endings. Example: with
			// debugLineCount=2 the first two lines are skipped, the third is run, and the count
			// becomes 3.
			scanner = scanner.skip("(?:.*\\r?\\n|\\r){" + debugLineCount + "}");
			if(scanner.hasNextLine()) {
				String history = scanner.nextLine();

				// Raising the count before running the step means any undo, redo or recordAction
				// called from the callbacks logs nothing to the debug log.
				debugLineCount++;
				Logger.debug(TAG,"replay: historyContent="+history);
				JSONArray jsonArray = new JSONArray(history);

				// Only the first object of the line decides the branch; a recorded step with
				// several objects is still appended whole.
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				int actionType = jsonObject.getInt("ActionType");
				
				// 21 marks an undo step, 22 a redo step
				if (actionType == 21) {
					undoMarker.run();
				} else if (actionType == 22) {
					redoMarker.run();
				} else {
					appendHistory(jsonArray);
					// appendHistory leaves the counters alone, so numLines is raised here and
					// currentIdx is left to the recordedStep callback.
					numLines++;
					recordedStep.run();
				}

			}else{
				// At the end of the log, resetting to 0 both signals completion to the caller and
				// re-enables debug logging.
				debugLineCount=0;
			}
		}catch(Exception e){
			Logger.debug(TAG, Utils.getStackTraceString(e));
		}finally {
			try {
				if(reader!=null)
					reader.close();
			}catch(Exception e2){
				Logger.debug(TAG, Utils.getStackTraceString(e2));
			}
		}

		return debugLineCount;
	}


	/**
	 * Go previous in history file 
	 * @return list of actions
	 * @throws IOException
	 */
	public static List<HistoryObj> undo() throws IOException{
		List<HistoryObj> actions= new ArrayList<>();

		try{

			//If a previous step exists -> parse and return
			if(currentIdx>0){

				FileInputStream fis = new FileInputStream(historyFile);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String historyContent = null;
				int currentLine = 1;

				//Skip lines before currentIdx
				while (currentLine<currentIdx) {
					historyContent = reader.readLine();
					Logger.debug(TAG, "Ignore[" + currentLine+ "]: " + historyContent);
					currentLine++;
				}
				historyContent = reader.readLine();
				reader.close();

				Logger.debug(TAG, "History[" + currentIdx + "]: " + historyContent);
				JSONArray jsonArray=new JSONArray(historyContent);
				JSONObject jsonObject;
				for(int i=0;i<jsonArray.length();i++){
					jsonObject = jsonArray.getJSONObject(i);
					HistoryObj item = toHistoryObj(jsonObject);
					item.historyLine=currentIdx;
					actions.add(item);
				}
				currentIdx--;

				// As in redo, the undo marker is logged only when no replay is in progress.
				if(debugLineCount==0){
					JSONArray debugArray=new JSONArray();
					JSONObject debugObject=new JSONObject();
					// 21 marks an undo step in the debug file
					debugObject.put("ActionType",21);
					debugArray.put(debugObject);
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(debugFile, true)));
					out.println(debugArray.toString());
					out.close();
				}

			}

		}catch (Exception e){
			Logger.error(TAG, "Read History file failed " + e.toString());
		}
		return actions;
	}

	/**
	 * Each debug-log line is one replay step, so this is the total that replay's returned count
	 * moves towards.
	 */
	public static long getTotalReplayStep(){
		return FileUtils.countLines(debugFile);
	}

	public static void setAllowToWrite(boolean allowToWrite) {
		SimulatorHistory.allowToWrite = allowToWrite;
	}

}
