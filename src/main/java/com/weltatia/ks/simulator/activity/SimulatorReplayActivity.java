/*
 * Reuses the simulator screen to play back the recorded edit history instead of editing. onCreate
 * runs the superclass setup, then openReplay initialises SimulatorHistory and posts a task that,
 * every 500 ms, lets SimulatorHistory.replay apply the next step through one of three Runnables
 * wrapping redo and undo. In this class loadCircuitFromDatabase only clears and centres the
 * canvas. The options menu is left empty, onTouch returns false, and the undo/redo setters only
 * store flags. A dim screen wake lock is held from onResume to onPause.
 */
package com.weltatia.ks.simulator.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.SimulatorHistory;

public class SimulatorReplayActivity extends SimulatorActivity {

    /**
     * Step count read once at start; used only in the progress title.
     */
    long totalSteps = 0L;

    /**
     * Last value returned by SimulatorHistory.replay; the loop keeps going only while it is above
     * 0.
     */
    long replayIndex = 0L;

    private PowerManager.WakeLock wakeLock;

    private void openReplay(){
        SimulatorHistory.init();
        this.totalSteps = SimulatorHistory.getTotalReplayStep();
        if(this.totalSteps == 0L){
            Toast.makeText(getApplicationContext(), "No replay data", Toast.LENGTH_SHORT).show();
            saveAndExit();
        }

        // Raises canRedo for exactly one redo call and lowers it again, unlike the marker
        // Runnable, which calls redo without touching the flag.
        final Runnable updateJustOneStepRedo = new Runnable(){
            public void run() {
                canRedo = true;
                redo();
                canRedo = false;
            }
        };

        final Runnable updateJustOneStepUndo = new Runnable(){
            public void run() {
                undoLastAction();
            }
        };

        final Runnable updateJustOneStepRedoMarker = new Runnable(){
            public void run() {
                redo();
            }
        };

        // Created in onCreate on the main thread, so it uses that thread's looper and the replay
        // steps run on the UI thread.
        final Handler handler = new Handler();

        // Replays one history step every 500 ms until no steps remain
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                replayIndex = SimulatorHistory.replay(updateJustOneStepRedo, updateJustOneStepUndo, updateJustOneStepRedoMarker);
                Logger.debug("SimulatorReplayActivity", "replayIdx: " + (replayIndex));
                // For example, a return of 3 with 10 total steps shows "(3/10)" and schedules the
                // same Runnable again 500 ms later.
                if(replayIndex > 0L) {
                    setTitle("Replay Edit Circuit (" + replayIndex + "/" + totalSteps + ")");
                    handler.postDelayed(this, 500);
                }
                else{
                    Toast.makeText(getApplicationContext(), "RePlay Completed!", Toast.LENGTH_SHORT).show();
                }

            }
        }, 500);

    }

    @Override
    public void onBackPressed() {
        // Releases the lock and clears the field so onPause does not release it a second time.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openReplay();
    }

    @Override
    public void onPause(){
        // Releasing a lock that is not held throws, hence the isHeld check; the field is cleared
        // so onResume builds a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
        super.onPause();
    }

    @Override
    public void onResume(){
        Logger.debug("SimulatorReplayActivity", "--- START onResume function ---");
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(SimulatorReplayActivity.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on at reduced brightness while the replay runs
        // unattended.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SimulatorReplayActivity");
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void loadCircuitFromDatabase()
    {
        components.clear();
        circuits.clear();
        this.drawLineView.clearAll();
        this.drawLineView.setEditMode(false);
        // Centres the viewport on the canvas: a 4000 px wide canvas on a 1080 px screen scrolls to
        // x = 2000 − 540 = 1460.
        this.scrollView.scrollTo(this.drawLineView.getWidth() / 2 - this.screenWidth / 2, this.drawLineView.getHeight() / 2 - this.screenHeight / 2);

        // Debug mode is switched on for the replay and switched back off in saveAndExit.
        database.setDebug(true);

    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        setTitle("Replay Edit Circuit");
    }

    @Override
    protected void saveAndExit(){
        components.clear();
        circuits.clear();

        this.drawLineView.clearAll();
        database.setDebug(false);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    protected void setRedoEnabled(boolean enabled) {
        canRedo = enabled;
    }

    @Override
    protected void setUndoEnabled(boolean enabled) {
        canUndo = enabled;
    }

}
