/*
 * Runs the circuit editor. Components are shown as touchable views on a large scrollable canvas
 * (drawLineView), and wires (BaseCircuit) are drawn between their pins. Every add, move, edit,
 * rotate and delete is written to DBHelper under simulator id 1 and recorded in SimulatorHistory
 * for undo and redo. Touches enter through dispatchTouchEvent, which routes each gesture to a pin,
 * a component view, a wire or the scroll view; component drags then run through onTouch,
 * handleTouchDown and handleTouchUp. drawLineView reports wire and junction changes back through
 * the listener callbacks, which persist the change, record history and call scheduleValidation,
 * whose debounced handler rebuilds the circuits and marks invalid pins. runCircuit steps through
 * save, controller and missing-command checks before starting MainSimulatorActivity, and circuit
 * files are written and read as tab-separated lines by writeCircuitFile and loadCircuitFromReader.
 */
package com.weltatia.ks.simulator.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.weltatia.ks.custom.dialog.BaseDialog;
import com.weltatia.ks.custom.dialog.InCompatibleCommandReminder;
import com.weltatia.ks.custom.dialog.MissingCommandReminder;
import com.weltatia.ks.custom.filedialog.FileDialog;
import com.weltatia.ks.custom.filedialog.ProjectDeleteDialog;
import com.weltatia.ks.custom.filedialog.ProjectExportDialog;
import com.weltatia.ks.custom.filedialog.ProjectImportDialog;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.entity.LogicObj;
import com.weltatia.ks.exception.SimulatorFileInvalidException;
import com.weltatia.ks.m4.MainSimulatorActivity;
import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.BaseComponentMicroController;
import com.weltatia.ks.simulator.constant.ComponentType;
import com.weltatia.ks.simulator.entity.HistoryObj;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.listener.CircuitChangeListener;
import com.weltatia.ks.simulator.listener.ComponentViewChangeListener;
import com.weltatia.ks.simulator.listener.JunctionListenner;
import com.weltatia.ks.simulator.listener.SelectPinListener;
import com.weltatia.ks.simulator.view.BaseComponentView;
import com.weltatia.ks.simulator.view.DrawLineView;
import com.weltatia.ks.simulator.view.HScrollBarView;
import com.weltatia.ks.simulator.view.RotatingImageView;
import com.weltatia.ks.simulator.view.TwoDScrollView;
import com.weltatia.ks.simulator.view.VScrollBarView;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.Constants;
import com.weltatia.ks.utils.DBHelper;
import com.weltatia.ks.utils.FileUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.LogicUtils;
import com.weltatia.ks.utils.SimulatorHistory;
import com.weltatia.ks.utils.SimulatorUtils;
import com.weltatia.ks.utils.Utils;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Implements the listener interfaces itself, so the same instance is handed to drawLineView,
 * scrollView and the component views, and every callback runs against this activity's lists and
 * fields. Component views always get this activity as their OnTouchListener. They get it as
 * RotateListener when added through addComponentAt or loaded from a file; views restored from the
 * database or by undo and redo get it later, from rotateSelected or the edit dialog.
 */
public class SimulatorActivity extends AppCompatActivity implements View.OnTouchListener, CircuitChangeListener, RotatingImageView.RotateListener, TwoDScrollView.ScrollCallbackListener, JunctionListenner, ComponentViewChangeListener, SelectPinListener {
    /**
     * The view created by getViewAt. onDrawJunctionLine reads it, so getViewAt must run first for
     * the same junction.
     */
    private BaseComponentView pendingView;
    protected DrawLineView drawLineView;
    protected TwoDScrollView scrollView;
    protected VScrollBarView verticalScrollBar;
    protected HScrollBarView horizontalScrollBar;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Order matters: onTouch moves the touched component to the end and findComponentViewAt
     * searches from the end, so the last entry is the topmost view. loadCircuitFromDatabase
     * replaces this list object rather than refilling it.
     */
    protected List<BaseComponent> components = new ArrayList<BaseComponent>();
    /**
     * Every wire currently on the canvas, kept alongside drawLineView's own list. Each change here
     * is paired with a database insert, update or delete.
     */
    protected List<BaseCircuit> circuits = new ArrayList<BaseCircuit>();
    /**
     * Pin ids flagged by the last validation run. The validation handler clears their marks before
     * recomputing, and runCircuit passes the list on to MainSimulatorActivity.
     */
    protected ArrayList<String> invalidPinIds = new ArrayList<String> ();
    protected DBHelper database = new DBHelper(this);
    /**
     * Snapshot of the selected component, taken before a drag or a property edit, with
     * undoCircuitsJson holding its wires. handleTouchUp and the edit dialog record it as the
     * 'before' half of a history entry and then reset it to empty. Both of these writers share
     * these two fields.
     */
    private String undoComponentJson = "";
    private String undoCircuitsJson = "";

    /*** position where a new component is dropped ********/
    private float dropX;
    /**
     * Set by addComponentOfType and duplicateComponent. onDrawJunctionLine later aligns the
     * junction's connector pin on this point.
     */
    private float dropY;

    /**
     * Display density of this device. It is written to exported files and used on import to
     * rescale saved scroll offsets.
     */
    private float density;

    /**
     * Number of duplicates made since the component menu was last opened. duplicateSelected
     * offsets each new copy by this many view heights.
     */
    protected int duplicateCount = 0;
    /**
     * False while drawLineView is selecting a pin for a wire, between onSelectStart and
     * onSelectEnd. While false, drags and the tap menu are disabled.
     */
    protected boolean editMode = true;
    /**
     * These mirror the undo and redo icons: undoLastAction and redo return at once while their
     * flag is false. The menu items themselves stay enabled and only change icon.
     */
    protected boolean canUndo;
    protected boolean canRedo;
    /**
     * Fed every event from onTouch, so that a single tap on a component can open its menu.
     */
    private GestureDetector gestureDetector;
    /**
     * The component view touched last, set at the start of onTouch and by getViewAt. The tap menu
     * and all of its actions act on this view.
     */
    private BaseComponentView selectedView;
    protected Toolbar toolbar;

    /**
     * Wall-clock time of the last completed validation, or -1 before the first one. It drives the
     * debounce in validationHandler.
     */
    private long lastValidationTime = -1 ;

    /**
     * Debounced validation. scheduleValidation posts a message carrying its request time. If a
     * validation finished less than 500 ms ago, the message is posted again after 500 ms; if a
     * validation finished after the request was made, the request is dropped because that run
     * already saw the change. Example: requests arrive at 1000 and 1005 ms and the first runs at
     * about 1010. The second, arriving within 500 ms, is retried at about 1515 and then ignored,
     * since 1010 is later than 1005.
     */
    @SuppressLint("HandlerLeak")
    private Handler validationHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // The message object holds a Long from System.currentTimeMillis. The outer catch
                // logs any failure, so one bad run does not stop later messages from being
                // handled.
                long requestTimeStamp = Long.valueOf(msg.obj.toString());

                if (lastValidationTime >= 0 && (System.currentTimeMillis() - lastValidationTime <= 500)) {
                    Logger.debug(TAG, "handleMessage: RETRY");
                    Message retryMsg = validationHandler.obtainMessage();
                    // The retry keeps the original request time, so the staleness check below
                    // still compares against the moment the change was requested.
                    retryMsg.obj= msg.obj;
                    validationHandler.sendMessageDelayed(retryMsg, 500);
                } else {
                    Logger.debug(TAG, "handleMessage: requestTimeStamp=" + requestTimeStamp + ";lastTimeStamp=" + lastValidationTime);
                    if (lastValidationTime > requestTimeStamp) {
                        Logger.debug(TAG, "handleMessage: IGNORE");
                    } else {
                        try {
                            // A failure inside validateCircuits is only logged. The steps below
                            // still run, so pin marks and the banner are refreshed anyway.
                            drawLineView.validateCircuits();
                        } catch (Exception e) {
                            Logger.error(TAG, Utils.getStackTraceString(e));
                        }
                        // Rebuilds the circuit model from the current components before
                        // findInvalidPins inspects them.
                        SimulatorUtils.buildAllCircuits(components,true);
                        /** clear old invalid pins****/
                        for (String pinId : invalidPinIds) {
                            String pinName = PinObj.extractPinName(pinId);
                            BaseComponent component = SimulatorUtils.findComponentByPin(components, pinId);
                            // A pin's component may have been deleted since the last run;
                            // findComponentByPin then returns null and that pin is skipped.
                            if (component != null) {
                                component.getView().setIsValidPin(pinName, true);
                            }
                        }
                        invalidPinIds.clear();
                        // The timestamp is taken before the new scan, so any request stamped after
                        // this point compares as newer and will still be processed.
                        lastValidationTime = System.currentTimeMillis();
                        invalidPinIds.addAll(SimulatorUtils.findInvalidPins(components));

                        Logger.debug(TAG, "listInvalidPin: ------------------------------------");
                        /** mark the new invalid pins****/
                        for (String pinId : invalidPinIds) {
                            Logger.debug(TAG, "listInvalidPin: pinID = " + pinId);
                            String pinName = PinObj.extractPinName(pinId);
                            BaseComponent component = SimulatorUtils.findComponentByPin(components, pinId);
                            if (component != null) {
                                component.getView().setIsValidPin(pinName, false);
                            }
                        }
                        Logger.debug(TAG, "listInvalidPin: ------------------------------------");
                        // Every icon is refreshed, not only the changed ones, so all pins marked
                        // valid or invalid above are redrawn.
                        for(BaseComponent component:components) {
                            component.getView().refreshIcon();
                        }
                        // The banner shows while at least one pin is invalid and hides otherwise.
                        if (invalidPinIds.size() > 0) {
                            notificationView.setVisibility(View.VISIBLE);
                            notificationView.setText("Invalid wiring is detected");
                        } else {
                            notificationView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(TAG, Utils.getStackTraceString(ex));
            }
        }
    };
    protected TextView notificationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulator);
        density = getResources().getDisplayMetrics().density;
        // setupToolbar must run first, because later steps and the menu helpers read the toolbar
        // field.
        setupToolbar();
        // SimulatorHistory is used only through static calls, so it outlives this activity. It is
        // initialised here before any action is recorded, as it is again whenever the canvas is
        // wiped.
        SimulatorHistory.init();
        /** init view****/
        notificationView = findViewById(R.id.tvNotification) ;
        verticalScrollBar = findViewById(R.id.vScrollBarView);
        horizontalScrollBar = findViewById(R.id.hScrollBarView);
        drawLineView = findViewById(R.id.dlvDrawLine);
        // Clears the will-not-draw flag so that drawLineView's own onDraw runs; a view group would
        // otherwise skip its own drawing.
        drawLineView.setWillNotDraw(false);
        drawLineView.setCircuitChangeListener(this);
        drawLineView.setComponentChangeListener(this);
        drawLineView.setJunctionListenner(this);
        drawLineView.setSelectPinListener(this);
        scrollView = findViewById(R.id.twoDScrollView) ;
        // Scroll changes come back through onScrolled, which shows the scroll bars.
        scrollView.setmScrollCallbackListener(this);
        /** get metrics****/
        DisplayMetrics metrics = new DisplayMetrics();
        // Pixel size of the whole display. The drag code compares raw touch positions against
        // these values to decide when to auto-scroll.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        drawLineView.setmHeightScreen(screenHeight);
        drawLineView.setmWidthScreen(screenWidth);
        // The status bar height lets drawLineView convert raw screen y into its own coordinates.
        drawLineView.setmHeightStatusBar(getStatusBarHeight());
        Log.d(TAG, "RootViewWidth " + drawLineView.getWidth() + " RootViewHeight " + drawLineView.getHeight());
        /*****init toolbar height****/
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawLineView.setmHeightToolBar(toolbar.getHeight());
                toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Runs once after the canvas is measured, because its size is zero before layout and both
        // the centring and the scroll bar sizes need it.
        drawLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                drawLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                String curScroll = AppSettings.getLogicString(SimulatorActivity.this,"cur_scroll","");
                verticalScrollBar.setmHeightScrollView(drawLineView.getHeight());
                horizontalScrollBar.setmWidthScrollView(drawLineView.getWidth());
                /*** restore last scroll****/
                if(curScroll.equals("")) {
                    // Without a saved position the canvas is centred. For example, with a 4000 px
                    // wide canvas and a 1080 px screen, scroll x is 2000 - 540 = 1460; height
                    // works the same way.
                    scrollView.scrollTo(drawLineView.getWidth() / 2 - screenWidth / 2, drawLineView.getHeight() / 2 - screenHeight / 2);
                    verticalScrollBar.setmCurrentScrollY(drawLineView.getHeight()/2-screenHeight/2);
                    verticalScrollBar.invalidate();
                    horizontalScrollBar.setmCurrentScrollX(drawLineView.getWidth()/2-screenWidth/2);
                    horizontalScrollBar.invalidate();
                } else {
                    // onPause stores the position as 'x-y', for example '1460-900', which is split
                    // back into two ints here.
                    String [] arr= curScroll.split("-");
                    scrollView.scrollTo(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]));
                    verticalScrollBar.setmCurrentScrollY(Integer.parseInt(arr[1]));
                    verticalScrollBar.invalidate();
                    horizontalScrollBar.setmCurrentScrollX(Integer.parseInt(arr[0]));
                    horizontalScrollBar.invalidate();
                }
                // The bars start hidden and only appear while scrolling, through onScrolled.
                verticalScrollBar.setVisibility(View.INVISIBLE);
                horizontalScrollBar.setVisibility(View.INVISIBLE);
            }
        });
        /** init data from DB****/
        loadCircuitFromDatabase();
        /**** single tap on a component opens its menu 'Rotate','Edit','Delete','Duplicate','Info'****/
        gestureDetector = new GestureDetector(this,new ContextMenuTapListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_simulator, menu);
        // Both history buttons start grey, since nothing has been recorded when the menu is built.
        setUndoEnabled(false);
        setRedoEnabled(false);
        // Also disables Run when a temporary login has no runs left.
        setMenuItemVisible(true);
        MenuItem item = menu.findItem(R.id.action_stop);
        // The Stop item is shown greyed: a span recolours its whole title and the item is
        // disabled.
        SpannableString s = new SpannableString(item.getTitle().toString());
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
        item.setTitle(s);
        item.setEnabled(false);
        // Replay is offered only when Config.debugFlag is set.
        if(!Config.debugFlag) {
            menu.findItem(R.id.action_replay).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.action_undo_paste) {
            undoLastAction();
        } else if(id == R.id.action_redo) {
            redo();
        } else if(id == R.id.action_add_component) {
            openAddComponent();
        } else if(id == R.id.action_run) {
            // Each press of Run restarts the checks from the first stage. RunStages is static and
            // would otherwise keep stages passed in an earlier attempt.
            RunStages.resetStages();
            runCircuit();
        } else if(id == R.id.action_clear_circuit) {
            confirmClearCircuit();
        } else if(id == R.id.action_import_circuit) {
            importCircuit();
        } else if(id == R.id.action_export_circuit) {
            exportCircuit();
        } else if(id == R.id.action_delete_circuit) {
            showDeleteCircuitDialog();
        } else if(id == R.id.action_share_circuit) {
            shareCircuit();
        } else if(id == R.id.action_preview) {
            previewCircuit();
        } else if(id == R.id.action_export_image) {
            exportImage();
        } else if(id == R.id.action_share_image) {
            shareImage();
        } else if(id == R.id.action_replay) {
            openReplay();
        }
        // Every branch falls through to the superclass call, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Add component
     */
    private void openAddComponent() {
        // The types already on the canvas are sent as strings, and the request uses code 200,
        // which onActivityResult checks.
        ArrayList<String> listAddedComponent = new ArrayList<>();
        for(BaseComponent component : components) {
            listAddedComponent.add(component.getType() + "");
        }
        Intent intent = new Intent(this, AddComponentActivity.class) ;
        intent.putStringArrayListExtra("listAddedComponent",listAddedComponent);
        startActivityForResult(intent, 200);
    }
    /**
     * Asks before wiping. On OK the canvas, the history and the database rows for simulator id 1
     * are all cleared, and both history buttons go grey since nothing remains to undo or redo.
     */
    private void confirmClearCircuit() {
        new MaterialDialog.Builder(this)
                .title("Confirmation")
                .content("Do you want to clear all the components?")
                .positiveText(R.string.action_ok)
                .neutralText(R.string.action_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        setUndoEnabled(false);
                        setRedoEnabled(false);
                        clearCircuit();
                        SimulatorHistory.init();
                        SimulatorHistory.initDebug();
                        database.deleteBySimulatorId(1);
                    }
                })
                .build().show();
    }

    /**
     * Removes one wire from the database, the drawing and the circuits list, then schedules
     * validation because the pins it fed may now be invalid.
     */
    private void deleteCircuit(BaseCircuit circuit) {
        Logger.debug(TAG, "deleteCircuit: id=" + circuit.getId());
        database.deleteCircuit(circuit.getId());
        drawLineView.removeCircuit(circuit);
        circuits.remove(circuit);
        scheduleValidation();
    }

    /**
     * Delete component
     * @param component
     */
    private void deleteComponent(BaseComponent component) {
        Logger.debug(TAG, "deleteComponent: id=" + component.getId() + ";name=" + component.getTitle());
        BaseComponentView view = component.getView();
        database.deleteComponent(component.getId());

        // The wires attached to the view go with the component: their rows are deleted and they
        // leave the circuits list before the view is removed from drawLineView.
        for(BaseCircuit circuit : view.getmListCircuits()) {
            database.deleteCircuit(circuit.getId());
            circuits.remove(circuit);
        }
        drawLineView.removeComponentView(view);
        components.remove(component);
        drawLineView.invalidate();
        scheduleValidation();
    }
    /**
     * Deletes the component under the tap menu after recording it. Redo goes grey because a new
     * action ends the redo chain.
     */
    private void deleteSelectedComponent() {
        // The history entry (action type 3) stores the component JSON and its wires before
        // deletion, so undo can rebuild both.
        SimulatorHistory.setAllowToWrite(true);
        SimulatorHistory.recordAction(3,scrollView.getScrollX()+"",scrollView.getScrollY()+"",selectedView.getBaseComponent().getId()+"",selectedView.getBaseComponent().getType()+"",selectedView.getBaseComponent().toString(), selectedView.getListCircuitsStr());
        setUndoEnabled(true);
        setRedoEnabled(false);
        deleteComponent(selectedView.getBaseComponent());
        // selectedView still refers to the removed view here; it is only read for its title.
        Toast.makeText(getApplicationContext(),selectedView.getTitle() + " deleted",Toast.LENGTH_SHORT).show();
    }

    /**
     * Duplicate component
     */
    private void duplicateSelected() {
        // Copies stack below the original, at y = original y + height * duplicateCount. For a view
        // at y=300 with height 80, the first copy goes to 380 and the second to 460 while the menu
        // stays open.
        int x = (int) selectedView.getX();
        int y = (int) selectedView.getY()+selectedView.getHeight()*duplicateCount;
        // A copy whose bottom would pass the canvas height is refused, for example y=3960 with
        // height 80 on a 4000 px canvas.
        if(y+selectedView.getHeight() > drawLineView.getHeight()) {
            Toast.makeText(this, "No enough space to add component. Please move component up and retry", Toast.LENGTH_SHORT).show();
            return;
        }
        BaseComponentView newView = duplicateComponent(selectedView.getBaseComponent(), x, y);
        SimulatorHistory.setAllowToWrite(true);
        // Duplication is recorded as an add (action type 1), so undo deletes the copy.
        SimulatorHistory.recordAction(1,scrollView.getScrollX()+"",scrollView.getScrollY()+"",newView.getBaseComponent().getId()+"",newView.getBaseComponent().getType()+"",newView.getBaseComponent().toString(),newView.getListCircuitsStr());
        setUndoEnabled(true);
        setRedoEnabled(false);
    }

    /**
     * Edit properties
     */
    private void editSelectedProperties() {
        // The before-snapshot is taken when the dialog opens. Cancel leaves the component
        // unchanged and records nothing.
        undoComponentJson = selectedView.getBaseComponent().toString();
        undoCircuitsJson= selectedView.getListCircuitsStr();
        final View editView = selectedView.getBaseComponent().getEditPropertiesView();
        new MaterialDialog.Builder(SimulatorActivity.this)
                .title("Edit Properties")
                .customView(editView, false)
                .positiveText("OK")
                .negativeText("Cancel")
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction clickedButtonType) {
                        // With autoDismiss off, a failed title check keeps the dialog open for
                        // correction. Only a valid title applies the change and closes the dialog.
                        if (selectedView.getBaseComponent().validateTitle(editView)) {
                            // Views restored from the database or by undo and redo have no rotate
                            // listener yet, so it is attached here before the component is
                            // refreshed.
                            selectedView.setmRotateListener(SimulatorActivity.this);
                            selectedView.setEditMode(true);
                            selectedView.getBaseComponent().readTitleFromView(editView);
                            selectedView.getBaseComponent().refreshView();
                            /** process history undo **/
                            String newComponentJson =  selectedView.getBaseComponent().toString();
                            String newCircuitsJson = selectedView.getListCircuitsStr();
                            SimulatorHistory.setAllowToWrite(true);
                            // Action type 2 holds both snapshots, before and after, each with its
                            // scroll position, id and type, so undo and redo can each restore one
                            // side.
                            SimulatorHistory.recordAction(2,scrollView.getScrollX()+"",scrollView.getScrollY()+"",selectedView.getBaseComponent().getId()+"",selectedView.getBaseComponent().getType()+"",  undoComponentJson,undoCircuitsJson, scrollView.getScrollX()+"",scrollView.getScrollY()+"", selectedView.getBaseComponent().getId()+"",selectedView.getBaseComponent().getType()+"",newComponentJson, newCircuitsJson);
                            setUndoEnabled(true);
                            setRedoEnabled(false);
                            // Only undoComponentJson is reset; undoCircuitsJson keeps its value
                            // until the next snapshot overwrites it.
                            undoComponentJson= "";
                            /** end process history undo **/
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction clickedButtonType) {
                        dialog.dismiss();
                    }
                })
                .build().show();

    }

    /**
     * Show internal wiring
     */
    private void showInternalWiring() {
        // getInternalView may return a view that was shown before, so it is detached from its old
        // parent first. An Android view can have only one parent, and addView throws otherwise.
        final BaseComponentView imageView = selectedView.getBaseComponent().getInternalView();
        if(imageView!=null) {
            if ((imageView.getParent() != null) && (imageView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) imageView.getParent()).removeAllViews();
            }
            imageView.setTitleHidden(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            LinearLayout layout = new LinearLayout(SimulatorActivity.this);
            layout.setLayoutParams(lp);
            layout.setGravity(Gravity.CENTER);
            layout.addView(imageView);
            new MaterialDialog.Builder(SimulatorActivity.this).title("Internal Wiring Layout").customView(layout, false).positiveText(R.string.action_ok).build().show();
        }
    }

    /**
     * Rotate selected
     */
    private void rotateSelected() {
        // Snapshots are taken before and after the rotation so it can be undone as an edit
        // (action type 2).
        String componentJson = selectedView.getBaseComponent().toString();
        String circuitJson =  selectedView.getListCircuitsStr();
        int rotate = selectedView.getRotate();
        // The rotate listener is attached before setRotate; onRotate is where this activity
        // re-lays the view's wires.
        selectedView.setmRotateListener(SimulatorActivity.this);
        Log.d("SimulatorActivityBase","Before rotate X = "+ selectedView.getX()+" - Y "+ selectedView.getY());
        // Rotation steps by 90 degrees and wraps: 0, 90, 180, 270, then (270 + 90) % 360 = 0.
        selectedView.setRotate(((rotate) + 90) % 360);
        String newcomponentJson = selectedView.getBaseComponent().toString();
        String newcircuitJson =  selectedView.getListCircuitsStr();
        SimulatorHistory.setAllowToWrite(true);
        SimulatorHistory.recordAction(2,scrollView.getScrollX()+"",scrollView.getScrollY()+"",selectedView.getBaseComponent().getId()+"",selectedView.getBaseComponent().getType()+"",componentJson, circuitJson, scrollView.getScrollX()+"",scrollView.getScrollY()+"", selectedView.getBaseComponent().getId()+"",selectedView.getBaseComponent().getType()+"",newcomponentJson, newcircuitJson);
        setUndoEnabled(true);
        setRedoEnabled(false);
        Log.d("SimulatorActivityBase","After rotate X = "+ selectedView.getX()+" - Y "+ selectedView.getY());
    }


    /**
     * Delete a circuit
     */
    private void showDeleteCircuitDialog() {
        // The simulator folder is created on demand and passed to the media scanner, so the
        // platform's media index picks it up.
        File mPath = FileUtils.getSimulatorDir();
        if (!mPath.exists()) {
            mPath.mkdirs();
            MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{mPath.toString()}, null, null);
        }
        ProjectDeleteDialog fileDialog = new ProjectDeleteDialog(SimulatorActivity.this, mPath);
        fileDialog.setFileEndsWith(Config.simulatorFileExtension);
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFilesSelected(ArrayList<File> files) {
                // Each chosen file is deleted without checking the result. The canvas and the
                // database are left as they are.
                for(File file:files)
                    file.delete();
            }

            @Override
            public void onFileSelected(File file) {
            }

            @Override
            public void onCancelled() {

            }
        });
        fileDialog.show();
    }

    /**
     * Export the current view to circuit file
     */
    private void exportCircuit() {
        // Nothing is written when the canvas is empty.
        if (components.isEmpty()) {
            Toast.makeText(getBaseContext(),
                    "There are no components to export", Toast.LENGTH_LONG).show();
            return;
        }

        File mPath = FileUtils.getSimulatorDir();
        if (!mPath.exists()) {
            mPath.mkdirs();
            MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{mPath.toString()}, null, null);
        }
        // The name last opened or exported is offered as the default file name.
        String selectedfileName = AppSettings.getLogicString(this,"OPENED_SIMULATOR","");
        ProjectExportDialog fileDialog = new ProjectExportDialog(SimulatorActivity.this, mPath,selectedfileName);
        fileDialog.setFileEndsWith(Config.simulatorFileExtension);
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                try {
                    // On success the file is scanned and its name becomes the new
                    // OPENED_SIMULATOR, which later exports and shares reuse. An IOException is
                    // only printed.
                    writeCircuitFile(file);
                    MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{file.toString()}, null, null);
                    AppSettings.putLogicString(SimulatorActivity.this,"OPENED_SIMULATOR",file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFilesSelected(ArrayList<File> files) {

            }
        });

        fileDialog.show();
    }

    /**
     * Export the current view to image
     */
    private void exportImage() {
        if (components.isEmpty()) {
            Toast.makeText(getBaseContext(),
                    "The page is empty", Toast.LENGTH_LONG).show();
            return;
        }

        File mPath = FileUtils.getSimulatorDir();
        if (!mPath.exists()) {
            mPath.mkdirs();
            MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{mPath.toString()}, null, null);
        }
        // The default name is the opened circuit's name with the simulator extension replaced by
        // '.jpg'. With nothing opened, the stored name and so the default are empty.
        String selectedfileName = AppSettings.getLogicString(this,"OPENED_SIMULATOR","").replace(Config.simulatorFileExtension,".jpg");
        ProjectExportDialog fileDialog = new ProjectExportDialog(SimulatorActivity.this, mPath,selectedfileName);
        fileDialog.setFileEndsWith(".jpg");
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                try {
                    // drawLineView is rendered to a bitmap and saved as JPEG at quality 50.
                    Bitmap b = BitmapUtils.viewToBitmap(drawLineView);

                    FileOutputStream fos = new FileOutputStream(file);
                    b.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    fos.close();
                    MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{file.toString()}, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFilesSelected(ArrayList<File> files) {

            }
        });

        fileDialog.show();
    }

    /**
     * Share the current view as an image
     */
    private void shareImage() {
        if (components.isEmpty()) {
            Toast.makeText(getBaseContext(),
                    "The page is empty", Toast.LENGTH_LONG).show();
            return;
        }
        // Renders the canvas and hands it to shareBitmapAsJpg, which writes it to the cache and
        // opens the share chooser.
        Bitmap b = BitmapUtils.viewToBitmap(drawLineView);
        shareBitmapAsJpg(SimulatorActivity.this, b);
    }

    /**
     * Import a circuit file into database
     */
    private void importCircuit() {
        File mPath = FileUtils.getSimulatorDir();
        if (!mPath.exists()) {
            mPath.mkdirs();
            MediaScannerConnection.scanFile(SimulatorActivity.this, new String[]{mPath.toString()}, null, null);
        }
        FileDialog fileDialog = new ProjectImportDialog(SimulatorActivity.this, mPath);
        // Only files ending in '.sim' are listed.
        fileDialog.setFileEndsWith(".sim");
        fileDialog.addListener(new FileDialog.FileDialogListener() {
            @Override
            public void onFileSelected(File file) {
                try {
                    // loadCircuitFromReader handles its own errors with dialogs. This catch covers
                    // failures in opening or closing the file, which are only printed.
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    loadCircuitFromReader(br,file.getName());
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFilesSelected(ArrayList<File> files) {

            }
        });

        fileDialog.show();
    }

    /**
     * Preview the current circuit
     */
    private void previewCircuit() {
        if (components.isEmpty()) {
            Toast.makeText(getBaseContext(),
                    "There are no components to preview", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, PreviewActivity.class);

        // The bitmap travels as PNG bytes under the key 'Image' in a Bundle stored as the 'Bundle'
        // extra. Quality 100 has no effect for PNG, which is lossless.
        Bitmap imgBitmap = BitmapUtils.viewToBitmap(drawLineView);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Bundle bundle=new Bundle();
        bundle.putByteArray("Image", byteArray);
        intent.putExtra("Bundle", bundle);
        startActivity(intent);
    }

    /**
     * Launch History Replay view activity
     */
    private void openReplay() {
        // Reached only from the Replay item, which onCreateOptionsMenu hides unless debugFlag is
        // set.
        Intent intent = new Intent(this, SimulatorReplayActivity.class);
        startActivity(intent);
    }
    /*** tracks which checks before running the circuit have already passed****/
    static class RunStages {
        /**
         * STAGE_IDLE has no initialiser, so it is 0. A stage is 0 until it passes and 1 once
         * passed. The fields are static, so they outlive the activity and must be reset before
         * each run.
         */
        static int STAGE_IDLE;
        static int STAGE_READY=1;

        static int saveStage;
        static int controllerStage;
        static int missingCommandStage;

        static void resetStages() {
            missingCommandStage = controllerStage = saveStage = STAGE_IDLE;
        }

        /**
         * The launch happens only when all three stages are 1.
         */
        static boolean allStagesReady() {
            return (saveStage== STAGE_READY && controllerStage ==STAGE_READY && missingCommandStage==STAGE_READY);
        }
    }
    /**
     * Save all components and circuits to database, then start running the current circuit
     */
    private void runCircuit() {
        // runCircuit is a step machine that calls itself. Each call handles the first stage still
        // idle, then either marks it ready and calls itself again, or stops at a dialog whose
        // positive button resumes it. The order is save, controller check, missing-command check,
        // launch. Example with no problems: call 1 saves, call 2 passes the controller check, call
        // 3 passes the missing-command check, and call 4 starts MainSimulatorActivity.
        if(RunStages.saveStage != RunStages.STAGE_IDLE) {
            if (RunStages.controllerStage == RunStages.STAGE_IDLE) {
                /** if saved, check controller code****/
                boolean controllerCommandFound = LogicUtils.hasControllerCommand(this);
                BaseComponentMicroController controllerCircuit = null;
                // Only the first microcontroller in the components list is used.
                for (BaseComponent component : components) {
                    if (component.isMicroController()) {
                        controllerCircuit = (BaseComponentMicroController) component;
                        break;
                    }
                }

                /*** check the logic commands against the controller****/
                Map<Integer, LogicObj> listLogic = null;
                // Unsupported commands are looked up only when both a controller and controller
                // commands exist.
                if (controllerCircuit != null && controllerCommandFound) {
                    listLogic =  LogicUtils.getUnsupportedCommands(this,controllerCircuit);
                }

                // Choosing No leaves controllerStage idle, so nothing runs until Run is pressed
                // again.
                if(controllerCircuit != null && !controllerCommandFound) {
                    new MaterialDialog.Builder(this)
                            .title("Warning")
                            .content("Controller component is found in the 'Edit Circuit' page, but no controller command is detected in the 'Home' page. Do you want to continue?")
                            .positiveText(R.string.action_yes)
                            .neutralText(R.string.action_no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction clickedButtonType) {
                                    RunStages.controllerStage = RunStages.STAGE_READY;
                                    runCircuit();
                                }
                            })
                            .build().show();
                    return;
                }
                else if (listLogic != null && !listLogic.isEmpty()) {
                    /** Can not run a Digital Logic Circuit with these commands and components****/
                    InCompatibleCommandReminder dialog = new InCompatibleCommandReminder(this, listLogic);
                    dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
                        @Override
                        public void onActionClicked() {
                            SimulatorActivity.this.finish();
                        }
                    });
                    dialog.showNonCancelable();
                    return;
                } else if (controllerCircuit == null && controllerCommandFound) {
                    new MaterialDialog.Builder(this)
                            .title("Warning")
                            .content("Controller command is found in the 'Home' page, but no controller component is detected in the 'Edit Circuit' page. Do you want to continue?")
                            .positiveText(R.string.action_yes)
                            .neutralText(R.string.action_no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction clickedButtonType) {
                                    RunStages.controllerStage = RunStages.STAGE_READY;
                                    runCircuit();
                                }
                            })
                            .build().show();
                    return;
                }
                // No warning applied, so the stage passes straight away.
                RunStages.controllerStage = RunStages.STAGE_READY;
                runCircuit(); /** re call run circuit**/
            } else if(RunStages.missingCommandStage == RunStages.STAGE_IDLE) {
                /*** check which inputs or outputs are not connected to the controller****/
                ArrayList listMissingCommand  = LogicUtils.getMissingLogicObjs(this);
                // A null or empty list counts as nothing missing.
                if(listMissingCommand != null && listMissingCommand.size() > 0) {
                    Logger.debug(TAG, "listMissingCommand=" + listMissingCommand.size());
                    MissingCommandReminder dialog = new MissingCommandReminder(this, listMissingCommand);
                    dialog.setActionButtonOK(new BaseDialog.DialogActionButton() {
                        @Override
                        public void onActionClicked() {
                            RunStages.missingCommandStage = RunStages.STAGE_READY;
                            runCircuit();
                        }
                    });
                    // With no cancel button and a non-cancelable dialog, OK is the only way out,
                    // and it always resumes the run.
                    dialog.setActionButtonCancel(null);
                    dialog.showNonCancelable();
                } else {
                    RunStages.missingCommandStage = RunStages.STAGE_READY;
                    runCircuit();
                }
            } else if (RunStages.allStagesReady()) {
                // A temporary login uses up one run per launch. The counter is stored encrypted,
                // defaults to Constants.thumbnailWidth when unset, and is decremented only while
                // above zero; for example, 3 becomes 2.
                boolean isTemporaryRun = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", false);
                int temporaryRunCounter = AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth);

                if (isTemporaryRun && temporaryRunCounter > 0) {
                    AppSettings.putEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", temporaryRunCounter - 1);
                }
                /***GO To SimulatorView****/
                Intent intent = new Intent(this, MainSimulatorActivity.class);
                // REORDER_TO_FRONT brings an existing MainSimulatorActivity forward instead of
                // stacking a new one. The current invalid pins go along with it.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("runMode",Constants.flagFourth);
                intent.putStringArrayListExtra("listInvalidPin",invalidPinIds);
                startActivity(intent);
            }
        } else if (components.isEmpty()) {
            // Reached when nothing has been saved yet and the canvas is empty: there is nothing to
            // run.
            Toast.makeText(getBaseContext(),
                    "There are no components", Toast.LENGTH_LONG).show();
            return;
        } else {
            // The stage is marked before saving, so the recursive call moves on to the controller
            // check.
            RunStages.saveStage = RunStages.STAGE_READY;
            saveAll();
            runCircuit();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(scrollView!=null) {
            // Saved as 'scrollX-scrollY' and restored by onCreate's layout listener.
            AppSettings.putLogicString(this, "cur_scroll", scrollView.getScrollX() + "-" + scrollView.getScrollY());

        }
        if(drawLineView!=null) {
            // A drag still in progress is finished with the last event seen, so its move is
            // recorded and written to the database.
            if(touchMode !=modeIdle) {
                handleTouchUp(lastTouchEvent, selectedView);
            }
            drawLineView.refreshSelection();
        }
    }
    /************ a single tap on a component opens the menu 'Rotate','Edit','Delete','Duplicate','Info'  *******/
    private class ContextMenuTapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Relies on onTouch having set selectedView before it feeds the detector. Returns false on
         * every path, and onTouch ignores the detector's result anyway.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // No menu opens while a pin is being chosen for a wire.
            if (!editMode) {
                return false;
            }
            int x = (int) e.getRawX();
            int y = (int) e.getRawY();
            /** a tap on a pin opens no menu****/
            BaseComponentView view = selectedView;
            // findPinAt takes raw screen coordinates, the same as in handleTouchDown.
            PinObj pin = view.findPinAt(x, y);
            if (pin != null) {
                return false;
            } else {
                /** open single click menu for component****/
                Logger.debug(TAG, "SingleTap on " + selectedView.getTitle());
                duplicateCount = 0; //reset duplicate count
                ActionItem rotateAction = new ActionItem(1, "Rotate", BitmapUtils.getDrawableCompat(SimulatorActivity.this, R.drawable.ic_rotate_right_black_24dp));
                ActionItem editAction = new ActionItem(2, "Edit", BitmapUtils.getDrawableCompat(SimulatorActivity.this, R.drawable.ic_edit_black_24dp));
                ActionItem deleteAction = new ActionItem(3, "Delete", BitmapUtils.getDrawableCompat(SimulatorActivity.this, R.drawable.ic_delete_black_24dp));
                ActionItem infoAction = new ActionItem(4, "Info", BitmapUtils.getDrawableCompat(SimulatorActivity.this, R.drawable.ic_help_black_24dp));
                ActionItem duplicateAction = new ActionItem(5, "Duplicate", BitmapUtils.getDrawableCompat(SimulatorActivity.this, R.drawable.ic_content_copy_black_24dp));
                // Rotate and Duplicate are sticky, so the popup stays open for repeated turns or
                // copies. This is what lets duplicateCount grow past 1.
                rotateAction.setSticky(true);
                duplicateAction.setSticky(true);
                QuickAction mQuickAction = new QuickAction(SimulatorActivity.this);
                mQuickAction.addActionItem(rotateAction);
                mQuickAction.addActionItem(editAction);
                mQuickAction.addActionItem(deleteAction);
                // Microcontrollers cannot be duplicated, and Info appears only when the component
                // has an internal wiring view.
                if(!selectedView.getBaseComponent().isMicroController()) {
                    mQuickAction.addActionItem(duplicateAction);
                }
                if(selectedView.getBaseComponent().getInternalView()!=null) {
                    mQuickAction.addActionItem(infoAction);
                }
                mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) {
                        // The switch matches the ids given to the ActionItems above, not their
                        // positions in the popup, which vary because Duplicate and Info are added
                        // conditionally.
                        switch (actionId) {
                            case 1:
                                Logger.debug(TAG, "action_rotate");
                                rotateSelected();
                                break;
                            case 2:
                                Logger.debug(TAG, "action_edit");
                                editSelectedProperties();
                                break;
                            case 3:
                                Logger.debug(TAG, "action_delete");
                                deleteSelectedComponent();
                                break;
                            case 5:
                                Logger.debug(TAG, "action_duplicate");
                                duplicateCount++;
                                duplicateSelected();
                                break;
                            case 4:
                                Logger.debug(TAG, "action_info");
                                showInternalWiring();
                                break;
                        }
                    }
                });
                mQuickAction.show(selectedView);

            }
            return false;
        }
    }
    public static class ActionType {

    }

    /**
     * @param source The path of the selected circuit file.
     * Write to circuit file
     */
    private void writeCircuitFile(File source) throws IOException {
        // The file is recreated empty, so the append mode of the FileWriter below only ever
        // appends to a new file.
        if (source.exists()) {
            source.delete();
        }

        Logger.debug(TAG, "file=" + source);

        source.createNewFile();
        PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(source, true)));
        // Line layout: the format line, then '20' with this device's density, '0' with the scroll
        // offsets, one '1' line per component (type and JSON) and one '4' line per wire, with
        // fields joined by SimulatorHistory.TAB_SEPARATOR. loadCircuitFromReader reads these codes
        // back in file order; the density line comes before the scroll line, so the scale is known
        // when the scroll is read.
        writer.println(Config.simulatorFileFormat);
        writer.println("20" + SimulatorHistory.TAB_SEPARATOR + density);
        writer.println("0" + SimulatorHistory.TAB_SEPARATOR + scrollView.getScrollX() + SimulatorHistory.TAB_SEPARATOR + scrollView.getScrollY());
        for (BaseComponent component : components) {
            writer.println("1" + SimulatorHistory.TAB_SEPARATOR + component.getType() + SimulatorHistory.TAB_SEPARATOR + component.toString());
            Logger.debug(TAG, "Exported Component: " + component.getTitle() + " - [" + component.getViewX() + "," + component.getViewY() + "]");
        }

        for (BaseCircuit circuit : circuits) {
            writer.println("4" + SimulatorHistory.TAB_SEPARATOR + circuit.toString());
            Logger.debug(TAG, "Exported BaseCircuit: " + circuit.getId());
        }

        // PrintWriter does not throw on write errors. Only creating and opening the file can raise
        // the IOException declared to callers.
        writer.close();
    }

    /**
     * @param reader The reader to read from
     * Load Circuit From a reader
     */
    private void loadCircuitFromReader(BufferedReader reader,String fileName) {
        try {
            // The current canvas, the history and the database rows for simulator 1 are wiped
            // before reading, so an import always replaces the canvas and never merges into it.
            clearCircuit();
            SimulatorHistory.init();
            SimulatorHistory.initDebug();
            database.deleteBySimulatorId(1);
            /*** the first line must be the file format, otherwise the file is invalid ****/
            String line = reader.readLine(); //read format line here
            float scaleRatio =1.0f;
            // A missing or different first line throws SimulatorFileInvalidException, which shows
            // the invalid-format dialog. The canvas is already cleared at that point.
            if (line != null && line.equals(Config.simulatorFileFormat)) {
                while ((line = reader.readLine()) != null) {
                    Logger.debug("TRACE", line);
                    // Each line is split on the tab separator and dispatched on its leading
                    // number. Codes other than 20, 0, 1 and 4 are skipped, and a non-numeric code
                    // throws and ends in the general error path.
                    String[] parts = line.split(SimulatorHistory.TAB_SEPARATOR);
                    //First element is the type of this line
                    int type = Integer.valueOf(parts[0]);
                    switch (type) {
                        case 20: // Format: {0x14}\t{scale}
                            // Density of the device that wrote the file. It stays 1.0 if the file
                            // has no such line before the scroll line.
                            scaleRatio = Float.parseFloat(parts[1]);
                            break;
                        case 0: // Format: {0x00}\t{mScrollX}\t{mScrollY}
                            // Saved offsets are rescaled to this device: a file written at density
                            // 2.0 with scroll x 1000 and read at density 3.0 gives 1000 * 3.0 /
                            // 2.0 = 1500.
                            int scrollX = (int)(Integer.parseInt(parts[1])*density/scaleRatio);
                            int scrollY = (int)(Integer.parseInt(parts[2])*density/scaleRatio);
                            scrollView.scrollTo(scrollX, scrollY);
                            break;

                        case 1: // Format: {0x01}\t{type}\t{jsonContent}
                            int componentType = Integer.valueOf(parts[1]);
                            String componentJson = parts[2];
                            // An unknown component type gives null, and the line is skipped.
                            BaseComponent component = ComponentType.create(SimulatorActivity.this, componentType);
                            if(component!=null) {
                                component.importFromJson(componentJson);
                                database.insertComponent(component, component.getId());

                                components.add(component);
                                float x = component.getViewX();
                                float y = component.getViewY();
                                BaseComponentView view = component.getView();
                                view.setOnTouchListener(this);
                                view.setParent(drawLineView, x, y);
                                view.setmRotateListener(this);
                                // Each loaded component is also recorded as an add, so undo can
                                // step back through the import.
                                SimulatorHistory.setAllowToWrite(true);
                                SimulatorHistory.recordAction(1,scrollView.getScrollX()+"",scrollView.getScrollY()+"",view.getBaseComponent().getId()+"",view.getBaseComponent().getType()+"",view.getBaseComponent().toString(),view.getListCircuitsStr());
                                setUndoEnabled(true);
                                setRedoEnabled(false);
                            }
                            break;

                        case 4: // Format: {0x04}\t{jsonContent}
                            String circuitJson = parts[1];
                            BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                            circuit.setCircle_radius(drawLineView.circleRadius);
                            circuit.loadFromJson(circuitJson);


                            // The wire is stored before drawLineView checks it. If addCircuit
                            // rejects it, the row is deleted again and the wire stays out of
                            // circuits.
                            database.insertCircuit(circuit, circuit.getId());
                            if(drawLineView.addCircuit(circuit)) {
                                circuits.add(circuit);
                                SimulatorHistory.setAllowToWrite(true);
                                SimulatorHistory.recordAction(4,scrollView.getScrollX()+"",scrollView.getScrollY()+"",circuit.toString());
                                setUndoEnabled(true);
                                setRedoEnabled(false);
                            } else {
                                database.deleteCircuit(circuit.getId());
                            }
                            break;
                    }
                }
                // Re-applies each view's current rotation once all wires are loaded. Each of these
                // views got this activity as rotate listener above, and its onRotate re-lays a
                // view's wires.
                for(BaseComponent component :components) {
                    component.getView().setRotate(component.getView().getRotate());
                }
                // Validation runs once after the whole file, and the file name is remembered for
                // later exports and shares.
                scheduleValidation();
                AppSettings.putLogicString(SimulatorActivity.this,"OPENED_SIMULATOR",fileName);
            } else {
                throw new SimulatorFileInvalidException();
            }
        } catch (SimulatorFileInvalidException e) {
            Logger.error(TAG, Utils.getStackTraceString(e));
            new MaterialDialog.Builder(SimulatorActivity.this).title("Error").content("File is invalid format. No component is imported").positiveText(R.string.action_ok).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            }).build().show();
        } catch (Exception e) {
            Logger.error(TAG, Utils.getStackTraceString(e));

            // Any other failure, such as a bad number or malformed JSON, resets everything again,
            // so no half-imported circuit stays on screen or in the database.
            setUndoEnabled(false);
            setRedoEnabled(false);
            clearCircuit();
            SimulatorHistory.init();
            SimulatorHistory.initDebug();
            database.deleteBySimulatorId(1);
            new MaterialDialog.Builder(SimulatorActivity.this).title("Error").content("There is an error occurred. Please try once again").positiveText(R.string.action_ok).callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                }
            }).build().show();
        }
    }

    /**
     * Fades the view's alpha from 1 to 0 over 1000 ms. Visibility stays VISIBLE, so the next
     * onScrolled starts a fresh fade from fully opaque.
     */
    private void fadeOut(View view) {
        ObjectAnimator a = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        a.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(a);
        animatorSet.start();
    }

    private void shareCircuit() {
        shareCircuitFile(SimulatorActivity.this);
    }
    /**
     * Back saves the canvas and closes the editor instead of using the default behaviour, the same
     * as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replays the next history group forward. SimulatorHistory.redo returns one or more entries;
     * each sets mScrollX and mScrollY, so the view ends at the last entry's position. Types map
     * as: 1 recreates a component, 2 applies the 'after' JSON, 3 deletes a component, 4 recreates
     * a wire, 5 applies a wire's new JSON, and 6 deletes a wire. An exception stops the remaining
     * entries, but validation still runs.
     */
    protected void redo() {
        if (!canRedo) {
            return;
        }

        try {
            List<HistoryObj> redoActions = SimulatorHistory.redo();
            for (int i = 0; i < redoActions.size(); i++) {
                HistoryObj redoAction = redoActions.get(i);
                mScrollX = Integer.valueOf(redoAction.values[0]);
                mScrollY = Integer.valueOf(redoAction.values[1]);

                switch (redoAction.actionType) {
                    case 1: // {0x01}\t{mScrollX}\t{mScrollY}\t{componentId}\t{componentType}\t{nextComponentJson}\t{nextCircuitJson}
                    {
                        // Field layout for types 1 and 3: 0 and 1 are the scroll, 2 the id, 3 the
                        // type, 4 the component JSON and 5 a JSON array of its wires.
                        long componentId = Long.valueOf(redoAction.values[2]);
                        int type = Integer.valueOf(redoAction.values[3]);
                        String componentJson = redoAction.values[4];

                        Logger.debug(TAG, "Redo added component: id=" + componentId);
                        Logger.debug(TAG, "Redo added component: JSON=" + componentJson);

                        BaseComponent component = ComponentType.create(SimulatorActivity.this, type);
                        if(component!=null) {
                            component.importFromJson(componentJson);
                            // The recorded id is passed to insertComponent, and the id it returns
                            // is set on the component, so the object and its row agree.
                            long newId = database.insertComponent(component, componentId);
                            component.setId(newId);

                            Logger.debug(TAG, "addComponent: newId=" + newId);
                            Logger.debug(TAG, "addComponent: JSON=" + component.toString());

                            components.add(component);

                            float x = component.getViewX();
                            float y = component.getViewY();

                            BaseComponentView view = component.getView();
                            view.setOnTouchListener(this);
                            view.setParent(drawLineView, x, y);
                        }
                        String nextCircuitJson = redoAction.values[5];
                        // The component's wires are recreated from the stored array; each one is
                        // inserted and drawn again.
                        JSONArray listCircuit = new JSONArray(nextCircuitJson);
                        for (int j = 0; j < listCircuit.length(); j++) {
                            JSONObject jsonCircuit = listCircuit.getJSONObject(j);
                            BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                            circuit.setCircle_radius(drawLineView.circleRadius);
                            circuit.loadFromJson(jsonCircuit.toString());
                            long oldId = circuit.getId();
                            long newId = database.insertCircuit(circuit, oldId);
                            circuit.setId(newId);
                            circuits.add(circuit);
                            Logger.debug(TAG, "addCircuit: newId=" + newId);
                            Logger.debug(TAG, "addCircuit: JSON=" + circuit.toString());

                            drawLineView.addCircuit(circuit);
                        }
                    }
                    break;
                    case 2: // {0x02}\t{mScrollX}\t{mScrollY}\t{componentId}\t{componentType}\t{oldComponentJson}\t{oldCircuitJson}\t{mScrollX}\t{mScrollY}\t{componentId}\t{componentType}\t{newComponentJson}\t{newCircuitJson}
                    {
                        // Type 2 stores two halves of six fields each, and redo uses the second
                        // half: 6 and 7 are the scroll, 8 the id and 10 the JSON after the change.
                        mScrollX = Integer.valueOf(redoAction.values[6]);
                        mScrollY = Integer.valueOf(redoAction.values[7]);
                        long componentId = Long.valueOf(redoAction.values[8]);
                        String lastJson = redoAction.values[10];
                        Logger.debug(TAG, "Redo edited component: id=" + componentId);
                        Logger.debug(TAG, "Redo edited component: JSON=" + lastJson);
                        Iterator<BaseComponent> iterator = components.iterator();
                        while (iterator.hasNext()) {
                            BaseComponent c = iterator.next();
                            if (c.getId() == componentId) {
                                c.importFromJson(lastJson);
                                // After the JSON is applied, the wires attached to this view are
                                // re-laid for its new state.
                                drawLineView.updateCircuitsForView(c.getView(),drawLineView.getmListBaseCircuits());
                                drawLineView.invalidate();
                                break;
                            }
                        }
                    }
                    break;
                    case 3: { // {0x03}\t{mScrollX}\t{mScrollY}\t{componentId}\t{componentType}\t{componentJson}\t{circuitJson}
                        long componentId = Long.valueOf(redoAction.values[2]);
                        Logger.debug(TAG, "Redo deleted component: id=" + componentId);

                        Iterator<BaseComponent> iterator = components.iterator();
                        while (iterator.hasNext()) {
                            BaseComponent c = iterator.next();
                            if (c.getId() == componentId) {
                                deleteComponent(c);
                                break;
                            }
                        }
                    }
                    break;
                    case 4: // {0x04}\t{scrollX}\t{scrollY}\t{circuitJson}
                    {
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.setCircle_radius(drawLineView.circleRadius);
                        circuit.loadFromJson(redoAction.values[2]);
                        long circuitId = circuit.getId();

                        Logger.debug(TAG, "Undo deleted connector: id=" + circuitId);

                        long newId = database.insertCircuit(circuit, circuitId);
                        circuit.setId(newId);
                        Logger.debug(TAG, "addCircuit: newId="+newId);
                        Logger.debug(TAG, "addCircuit: JSON="+circuit.toString());

                        drawLineView.addCircuit(circuit);

                        circuits.add(circuit);
                    }
                    break;
                    case 5: // {0x05}\t{scrollX}\t{scrollY}\t{previousCircuitJson}\t{nextScrollX}\t{nextScrollY}\t{nextCircuitJson}
                        // Type 5 fields: 0 to 2 are the scroll and wire JSON before the change, 3
                        // to 5 the scroll and JSON after it. Redo applies the after side to the
                        // wire with the same id.
                        mScrollX = Integer.valueOf(redoAction.values[3]);
                        mScrollY= Integer.valueOf(redoAction.values[4]);
                    {
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.loadFromJson(redoAction.values[5]);
                        long circuitId = circuit.getId();
                        String nextCircuitJson = redoAction.values[5];

                        Logger.debug(TAG, "Undo edited connector: id=" + circuitId);

                        Iterator<BaseCircuit> iterator = circuits.iterator();
                        while (iterator.hasNext()) {
                            BaseCircuit c = iterator.next();
                            if (c.getId() == circuitId) {
                                // The wire is removed from the drawing, reloaded and added back,
                                // so drawLineView works with its new points.
                                drawLineView.removeCircuit(c);
                                c.loadFromJson(nextCircuitJson);
                                drawLineView.addCircuit(c);
                                break;
                            }
                        }
                    }
                    break;
                    case 6: // Format: {0x06}\t{scrollX}\t{scrollY}\t{circuitJson}
                    {
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.loadFromJson(redoAction.values[2]);
                        long circuitId = circuit.getId();

                        Logger.debug(TAG, "Undo added connector: id=" + circuitId);

                        Iterator<BaseCircuit> iterator = circuits.iterator();
                        while (iterator.hasNext()) {
                            BaseCircuit c = iterator.next();
                            if (c.getId() == circuitId) {
                                deleteCircuit(c);
                                break;
                            }
                        }
                    }
                    break;
                }

                // Reaching the last history line means nothing is left to redo.
                if(redoAction.historyLine == SimulatorHistory.numLines) {
                    setRedoEnabled(false);
                }

            }
            // Scrolls once at the end, to the position of the last entry processed.
            scrollView.scrollTo(mScrollX,mScrollY);
            setUndoEnabled(true);
        } catch (Exception e) {
            Logger.error(TAG, "" + e.toString());
            e.printStackTrace();
        }
        scheduleValidation();
    }
    protected void undoLastAction() {
        if (!canUndo) {
            return;
        }

        try {
            List<HistoryObj> undoActions = SimulatorHistory.undo();
            for (int i = 0; i < undoActions.size(); i++) {
                HistoryObj undoAction = undoActions.get(i);
                mScrollX = Integer.valueOf(undoAction.values[0]);
                mScrollY = Integer.valueOf(undoAction.values[1]);

                switch (undoAction.actionType) {
                    case 1: {
                        // Matched by id: the first component with the recorded id is deleted,
                        // along with its wires.
                        long componentId = Long.valueOf(undoAction.values[2]);
                        Logger.debug(TAG, "Undo added component: id=" + componentId);
                        Iterator<BaseComponent> iterator = components.iterator();
                        while (iterator.hasNext()) {
                            BaseComponent c = iterator.next();
                            if (c.getId() == componentId) {
                                deleteComponent(c);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        long componentId = Long.valueOf(undoAction.values[2]);
                        String previousJson = undoAction.values[4];
                        Logger.debug(TAG, "Undo edited component: id=" + componentId);
                        Logger.debug(TAG, "Undo edited component: JSON=" + previousJson);
                        Iterator<BaseComponent> iterator = components.iterator();
                        while (iterator.hasNext()) {
                            BaseComponent c = iterator.next();
                            if (c.getId() == componentId) {
                                c.importFromJson(previousJson);
                                drawLineView.updateCircuitsForView(c.getView(),drawLineView.getmListBaseCircuits());
                                drawLineView.invalidate();
                                break;
                            }
                        }
                        break;
                    }
                    case 3: { // {0x03}\t{scrollX}\t{scrollY}\t{componentId}\t{componentType}\t{previousJson}\t{previousCircuitJson}
                        long componentId = Long.valueOf(undoAction.values[2]);
                        int type = Integer.valueOf(undoAction.values[3]);
                        String previousJson = undoAction.values[4];

                        Logger.debug(TAG, "Undo deleted component: id=" + componentId);
                        Logger.debug(TAG, "Undo deleted component: JSON=" + previousJson);

                        BaseComponent component = ComponentType.create(SimulatorActivity.this, type);
                        if(component!=null) {
                            component.importFromJson(previousJson);
                            long newId = database.insertComponent(component, componentId);
                            component.setId(newId);
                            Logger.debug(TAG, "addComponent: newId=" + newId);
                            Logger.debug(TAG, "addComponent: JSON=" + component.toString());

                            components.add(component);
                            float x = component.getViewX();
                            float y = component.getViewY();

                            BaseComponentView view = component.getView();
                            view.setOnTouchListener(this);
                            view.setParent(drawLineView, x, y);
                        }
                        // The wires were saved as a JSON array when the component was deleted, and
                        // they are restored one by one with fresh database ids.
                        String previousCircuitJson = undoAction.values[5];
                        JSONArray listCircuit = new JSONArray(previousCircuitJson);
                        for (int j = 0; j < listCircuit.length(); j++) {
                            JSONObject jsonCircuit = listCircuit.getJSONObject(j);
                            BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                            circuit.setCircle_radius(drawLineView.circleRadius);
                            circuit.loadFromJson(jsonCircuit.toString());
                            long oldId = circuit.getId();
                            long newId = database.insertCircuit(circuit, oldId);
                            circuit.setId(newId);
                            circuits.add(circuit);
                            Logger.debug(TAG, "addCircuit: newId=" + newId);
                            Logger.debug(TAG, "addCircuit: JSON=" + circuit.toString());

                            drawLineView.addCircuit(circuit);
                        }
                    }
                    break;
                    case 4: {
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.loadFromJson(undoAction.values[2]);
                        long circuitId = circuit.getId();

                        Logger.debug(TAG, "Undo added connector: id=" + circuitId);

                        Iterator<BaseCircuit> iterator = circuits.iterator();
                        while (iterator.hasNext()) {
                            BaseCircuit c = iterator.next();
                            if (c.getId() == circuitId) {
                                deleteCircuit(c);
                                break;
                            }
                        }
                    }
                    break;
                    case 5: {
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.loadFromJson(undoAction.values[2]);
                        long circuitId = circuit.getId();
                        String previousCircuitJson = undoAction.values[2];

                        Logger.debug(TAG, "Undo edited connector: id=" + circuitId);

                        Iterator<BaseCircuit> iterator = circuits.iterator();
                        while (iterator.hasNext()) {
                            BaseCircuit c = iterator.next();
                            if (c.getId() == circuitId) {
                                drawLineView.removeCircuit(c);
                                c.loadFromJson(previousCircuitJson);
                                drawLineView.addCircuit(c);
                                break;
                            }
                        }
                    } break;

                    case 6: { // Format: {0x06}\t{scrollX}\t{scrollY}\t{previousCircuitJson}
                        BaseCircuit circuit = new BaseCircuit(SimulatorActivity.this);
                        circuit.setCircle_radius(drawLineView.circleRadius);
                        circuit.loadFromJson(undoAction.values[2]);
                        long circuitId = circuit.getId();

                        Logger.debug(TAG, "Undo deleted connector: id=" + circuitId);

                        // The wire is inserted with its recorded id, and the id the database
                        // returns is set on it.
                        long newId = database.insertCircuit(circuit, circuitId);
                        circuit.setId(newId);
                        Logger.debug(TAG, "addCircuit: newId="+newId);
                        Logger.debug(TAG, "addCircuit: JSON="+circuit.toString());

                        drawLineView.addCircuit(circuit);

                        circuits.add(circuit);
                    } break;
                }
                if(undoAction.historyLine == 1) {
                    setUndoEnabled(false);
                }
            }
            scrollView.scrollTo(mScrollX,mScrollY);

            setRedoEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "" + e.toString());
        }

        scheduleValidation();
    }

    /**
     * Touch position at ACTION_DOWN in view coordinates. handleTouchUp compares the release point
     * with it to tell a tap from a drag.
     */
    float mStartX;
    float mStartY;

    /**
     * touchMode is modeDragging from a down on a component body until handleTouchUp resets it.
     */
    private static final int modeIdle = 0;
    private static final int modeDragging = 1;

    private int touchMode = modeIdle;
    /**
     * The last down or up event and its view. onPause uses the event to finish a drag that is
     * still open.
     */
    private MotionEvent lastTouchEvent;
    private View lastTouchView;
    /**
     * Hit test in raw screen coordinates, searched from the end of components so the topmost view
     * wins. Returns null when the point is on no component.
     */
    public BaseComponentView findComponentViewAt(MotionEvent event) {

        float rawX = event.getRawX();
        float rawY = event.getRawY();
        int identity = -1;
        for (int i = components.size() - 1; i >= 0; i--) {
            BaseComponent c = components.get(i);
            BaseComponentView b = c.getView();
            if(SimulatorUtils.isPointInView(b, (int) rawX, (int) rawY)) {
                identity = i;
                break;
            }
        }
        if (identity != -1) {
            BaseComponent c = components.get(identity);
            Logger.debug(TAG, "checkSelectedChild: " + c.getTitle());
            return c.getView();
        } else {
            return null;
        }
    }
    /**
     * Converts the raw point to canvas coordinates by subtracting drawLineView's screen origin,
     * which already reflects scrolling. For example, origin (-1460, -900) and raw point (500, 700)
     * give (1960, 1600). Then asks findCircuitAt.
     */
    public boolean isOnCircuit(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        int[] l = new int[2];
        drawLineView.getLocationOnScreen(l);
        float x = rawX - l[0];
        float y = rawY - l[1];
        BaseCircuit circuit = findCircuitAt(x, y, circuits);
        if(circuit != null) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * True only when the raw point lies on a pin of some component, not merely on a component's
     * body.
     */
    public boolean isOnComponent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        for(BaseComponent c : components) {
            BaseComponentView b = c.getView();
            PinObj p = b.findPinAt((int)rawX,(int) rawY);
            if(p != null) {
                return true;
            }
        }
        return false;
    }
    /**
     * Handles events dispatched to a component view. A down on the body starts a drag. A move of
     * at least 4 px on either axis then moves the view, clamped to the canvas and with auto-scroll
     * near the screen edges. An up hands off to handleTouchUp, which records the move.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        selectedView = (BaseComponentView) view;
        int oldIndex = components.indexOf(selectedView.getBaseComponent());
        // bringToFront raises the view in drawing order, and the next line moves its component to
        // the end of components so that findComponentViewAt's search order stays in step.
        selectedView.bringToFront();
        components.add(components.remove(oldIndex));
        // The detector sees every event, so a single tap can open the component menu.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchEvent = event;
                lastTouchView = view;
                if(handleTouchDown(event,view)) {
                    // Returns true only when a drag starts. A down on a pin returns false, so the
                    // event is not consumed here.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                lastTouchEvent = event;
                lastTouchView = view;
                // Always consumed; handleTouchUp decides whether the gesture was a drag worth
                // recording.
                handleTouchUp(event,view);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDragging) {
                    Log.d(TAG,"Scroll  Before GetX = "+ event.getX() + " GetY = "+ event.getY());
                    // offset since the last anchor; added to the view's position below
                    dragDeltaX = event.getX() - anchorX;
                    dragDeltaY = event.getY() - anchorY;

                    // Below 4 px on both axes nothing moves, so small jitter during a tap does not
                    // shift the view.
                    if (Math.abs(event.getX() - anchorX) >= 4f
                            || Math.abs(event.getY() - anchorY) >= 4f) {

                        hasMoved = true; // to differentiate between a
                        // click event and a drag event
                        boolean canAutoScroll;
                        boolean blockedX;
                        boolean blockedY;

                        // -- boundry checks to prevent objects from going out of bounds --

                        // left boundry check
                        if (view.getX() + dragDeltaX < 0 && dragDeltaX < 0) {
                            // If the view would cross the left edge, for example x=3 with delta
                            // -5, the delta is zeroed, and blockedX keeps anchorX from advancing,
                            // so later deltas are still measured from the old anchor.
                            dragDeltaX = 0;
                            canAutoScroll = false;
                            blockedX = true;
                        } else {
                            // canAutoScroll is decided by the left check; the right, top and
                            // bottom checks can only switch it off.
                            canAutoScroll = true;
                            blockedX = false;
                        }

                        // right boundry check
                        if ((view.getX() + view.getWidth() + dragDeltaX) > drawLineView.getWidth() && dragDeltaX >= 0) {
                            dragDeltaX = 0;
                            canAutoScroll = false;
                            blockedX = true;
                        }

                        // top boundry check
                        if (view.getY() + dragDeltaY < 0 && dragDeltaY < 0) {
                            dragDeltaY = 0;
                            canAutoScroll = false;
                            blockedY = true;
                        } else {
                            blockedY = false;
                        }

                        // bottom boundry check
                        if ((view.getY() + view.getHeight() + dragDeltaY) > drawLineView.getHeight() && dragDeltaY >= 0) {
                            dragDeltaY = 0;
                            canAutoScroll = false;
                            blockedY = true;
                        }

                        // -- end boundry checks --

                        int statusBarHeight = getStatusBarHeight();
                        // -1000 means 'no target position'. A real target replaces it only when an
                        // auto-scroll would push the view past the canvas edge.
                        float animateToPositionX = -1000;

                        // Within 50 px of the right screen edge while dragging right, the canvas
                        // scrolls 200 px and the view moves 200 px too, so it stays under the
                        // finger. Example: screen width 1080 and raw x 1040 give 1090 > 1080. If
                        // that would pass the canvas edge, the view is instead placed at scrollX +
                        // rawX - width.
                        if (event.getRawX() + 50 > screenWidth && !autoScrolling && canAutoScroll && dragDeltaX > 0) {
                            Log.d(TAG, "SCROLL TO RIGHT");
                            autoScrolling = true;
                            animationDone = false;
                            scrollView.scrollTo(scrollView.getScrollX() + 200, scrollView.getScrollY());

                            // increase the view's position so that it stays under the user's finger
                            if (scrollView.getScrollX() + event.getRawX() + view.getWidth() > drawLineView.getWidth()) {
                                animateToPositionX = scrollView.getScrollX() + event.getRawX() - view.getWidth();
                            } else {
                                dragDeltaX = 200;
                            }

                        }

                        // At the left edge, raw x below 50 px while dragging left scrolls 200 px
                        // back, with the matching rule for the view's new x.
                        if (event.getRawX() - 50 < 0 && !autoScrolling && canAutoScroll && dragDeltaX < 0) {
                            Log.d(TAG, "SCROLL TO LEFT");
                            autoScrolling = true;
                            animationDone = false;
                            scrollView.scrollTo(scrollView.getScrollX() - 200, scrollView.getScrollY());

                            // increase the view's position so that it stays under the user's finger
                            if (scrollView.getScrollX() + event.getRawX() - view.getWidth() < 0) {
                                animateToPositionX = scrollView.getScrollX() + event.getRawX();
                            } else {
                                dragDeltaX = -200;
                            }

                        }

                        float animateToPositionY = -1000;
                        boolean scrolledVertically = false;

                        // The vertical cases subtract the toolbar and status bar heights, since
                        // raw y counts from the top of the screen and the canvas starts below
                        // them.
                        if (event.getRawY() + 50 > screenHeight && !autoScrolling && canAutoScroll && dragDeltaY > 0) {
                            Log.d(TAG, "SCROLL TO BOTTOM");
                            autoScrolling = true;
                            animationDone = false;
                            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + 200);

                            // increase the view's position so that it stays under the user's finger
                            if (scrollView.getScrollY() + event.getRawY() - toolbar.getHeight() - statusBarHeight + view.getHeight() > drawLineView.getHeight()) {
                                animateToPositionY = scrollView.getScrollY() + event.getRawY() - toolbar.getHeight() - statusBarHeight - view.getHeight();
                            } else {
                                dragDeltaY = 200;
                            }
                            scrolledVertically = true;
                        }


                        if (event.getRawY() - 50 < toolbar.getHeight() + statusBarHeight && !autoScrolling && canAutoScroll && dragDeltaY < 0) {
                            Log.d(TAG, "SCROLL TO HEIGHT");
                            autoScrolling = true;
                            animationDone = false;
                            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() - 200);

                            // increase the view's position so that it stays under the user's finger
                            if (scrollView.getScrollY() + event.getRawY() - toolbar.getHeight() - statusBarHeight - view.getHeight() < 0) {
                                animateToPositionY = scrollView.getScrollY() + event.getRawY() - toolbar.getHeight() - statusBarHeight;
                            } else {
                                dragDeltaY = -200;
                            }
                            scrolledVertically = true;
                        }


                        // autoScrolling blocks further auto-scrolls for 1000 ms, which limits the
                        // canvas to one 200 px jump per second.
                        if (autoScrolling && !animationDone) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    autoScrolling = false;
                                }
                            }, 1000);
                        }
                        // An anchor moves only on an axis that was not blocked at a boundary.
                        if (!blockedX) {
                            anchorX = event.getX();
                        }
                        if (!blockedY) {
                            anchorY = event.getY();
                        }
                        // Exactly one of the two moves below runs per event: the plain delta move
                        // when no auto-scroll happened, or otherwise the one-time move that
                        // follows the scroll and sets animationDone back to true.
                        if (animationDone) {
                            view.animate().x(view.getX() + dragDeltaX).y(view.getY() + dragDeltaY).setDuration(0).start();
                        }


                        if (!animationDone) {
                            animationDone = true;
                            float animatePositionX = scrolledVertically ? view.getX() : animateToPositionX;
                            if (!scrolledVertically) {
                                animateToPositionY = view.getY();
                            }

                            // The computed position is used only when a horizontal target was set.
                            // Otherwise the view moves by the delta, which an auto-scroll may have
                            // set to 200 or -200.
                            if(animateToPositionX != -1000) {
                                view.animate().x(animatePositionX).y(animateToPositionY).setDuration(0).start();
                            } else {
                                view.animate().x(view.getX() + dragDeltaX).y(view.getY() + dragDeltaY).setDuration(0).start();
                            }
                        }

                        // drawLineView gets the same move event, as it got the down in
                        // handleTouchDown.
                        drawLineView.onTouchEvent(event);

                        return true;
                    }
                }
                break;
        }
        return false;
    }
    /**
     * autoScrolling is true from an auto-scroll until the delayed reset. animationDone is false
     * only between an auto-scroll and the move that follows it in the same event.
     */
    boolean autoScrolling = false;
    boolean animationDone = true;

    /**
     * Rebuilds the canvas from the rows of simulator id 1: components are attached to drawLineView
     * first and wires second, each wire with its paths rebuilt. A wire that drawLineView rejects
     * has its row deleted. The early scroll uses the canvas size, which is zero before layout in
     * onCreate; the layout listener there sets the real position.
     */
    protected void loadCircuitFromDatabase() {
        components.clear();
        circuits.clear();
        drawLineView.clearAll();
        scrollView.scrollTo(drawLineView.getWidth()/ 2 - screenWidth / 2, drawLineView.getHeight() / 2 - screenHeight / 2);
        List<BaseComponent> lstComponent = database.getComponents(SimulatorActivity.this, 1);
        // The list from the database replaces the field object, so any reference to the old list
        // no longer sees the canvas.
        components = lstComponent;
        for(BaseComponent component:components) {
            float x = component.getViewX();
            float y = component.getViewY();
            BaseComponentView view = component.getView();
            // Restored views get the touch listener but not the rotate listener; rotateSelected
            // and the edit dialog attach it before use.
            view.setOnTouchListener(this);
            view.setParent(drawLineView, x, y);
            Logger.debug(TAG, "Added Component: "+component.getId()+" - "+ component.getTitle()+" - [" + component.getViewX() + ","+component.getViewY()+"]");
        }

        List<BaseCircuit> lstCircuit = database.getCircuits(SimulatorActivity.this, 1);
        circuits = lstCircuit;

        for(BaseCircuit circuit: lstCircuit) {
            circuit.setCircle_radius(drawLineView.circleRadius);
            circuit.rebuildPaths();

            if(drawLineView.addCircuit(circuit)) {
                Logger.debug(TAG, "Added BaseCircuit: "+circuit.getId()+" - "+ circuit.getName());
                Logger.debug(TAG, "JSON: "+ circuit.toString());
            } else {
                Logger.debug(TAG, "Deleted Invalid BaseCircuit: "+ circuit.toString());
                database.deleteCircuit(circuit.getId());
            }
        }
        scheduleValidation();
    }

    /**
     * Empties the canvas and forgets the opened file name, but leaves the database alone. Callers
     * that wipe for good also call deleteBySimulatorId(1).
     */
    protected void clearCircuit() {
        components.clear();
        circuits.clear();
        drawLineView.clearAll();
        scrollView.scrollTo(drawLineView.getWidth() / 2 - screenWidth / 2, drawLineView.getHeight() / 2 - screenHeight / 2);
        AppSettings.putLogicString(this, "OPENED_SIMULATOR", "");
        scheduleValidation();
    }

    /**
     * Posts a validation request, stamped with the current time, to run after 10 ms. The checks in
     * validationHandler collapse a burst of calls into few runs.
     */
    private void scheduleValidation() {
        Message msg = validationHandler.obtainMessage();
        msg.obj=System.currentTimeMillis();
        validationHandler.sendMessageDelayed(msg, 10);

    }

    /**
     * For the current move event this may be zeroed at a boundary or forced to 200 or -200 by an
     * auto-scroll before it is applied.
     */
    float dragDeltaX;
    float dragDeltaY;
    /**
     * Set once a move passes the 4 px threshold, so handleTouchUp records the drag even if the
     * finger returns to its start.
     */
    boolean hasMoved = false;
    float anchorX;
    float anchorY;
    /**
     * How the current gesture is routed. It is reset to NONE at each ACTION_DOWN and then fixed by
     * the first match in dispatchTouchEvent until the next down.
     */
    DrawLineView.SelectType selectType;
    BaseComponentView hitView;
    private boolean componentTouched;
    private boolean wireTouched;
    /**
     * Routes each gesture once, on its first events, in priority order: toolbar, then a component
     * pin (to drawLineView as MOVE_POINT), then a component body (to that view as MOVE_COMPONENT),
     * then a wire (to drawLineView as EDIT_LINE), and finally the scroll view. A pin wins over the
     * body of the same component, and a component wins over a wire beneath it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction()== MotionEvent.ACTION_DOWN) {
            selectType = DrawLineView.SelectType.NONE;
            hitView = null;
        }
        // Toolbar touches go through normal dispatch and leave selectType as it was set after the
        // down.
        if(SimulatorUtils.isPointInView(toolbar, (int) event.getRawX(), (int) event.getRawY())) {
             return super.dispatchTouchEvent(event);
        }
        if (selectType == DrawLineView.SelectType.NONE) {
            componentTouched = isOnComponent(event);
        }
        if (componentTouched || selectType == DrawLineView.SelectType.MOVE_POINT) {
            selectType = DrawLineView.SelectType.MOVE_POINT;
            return drawLineView.dispatchTouchEvent(event);
        }
        if(selectType == DrawLineView.SelectType.NONE) {
            hitView = findComponentViewAt(event);
        }
        // hitView is set only while selectType is NONE. The first hit marks the gesture as
        // MOVE_COMPONENT, so later events keep going to the same view.
        if ((hitView != null) || selectType == DrawLineView.SelectType.MOVE_COMPONENT) {
            selectType = DrawLineView.SelectType.MOVE_COMPONENT;
            return hitView.dispatchTouchEvent(event);
        }
        if (selectType == DrawLineView.SelectType.NONE) {
            wireTouched = isOnCircuit(event);
        }
        if (wireTouched || selectType == DrawLineView.SelectType.EDIT_LINE) {
            selectType = DrawLineView.SelectType.EDIT_LINE;
            return drawLineView.dispatchTouchEvent(event);
        }

        // Empty canvas area pans the scroll view; touches outside it, such as on the notification
        // banner, use default dispatch.
        if (SimulatorUtils.isPointInView(scrollView, (int) event.getRawX(), (int) event.getRawY())) {
            return scrollView.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }
    /**
     * Starts a drag when the down lands on the body of the view and editing is on. The component
     * and its wires are captured in undoComponentJson and undoCircuitsJson, and the starting
     * scroll in mScrollX and mScrollY, so handleTouchUp can record both sides of the move.
     */
    private boolean handleTouchDown(MotionEvent event, View v) {
        mStartX = event.getX();
        mStartY = event.getY();

        Logger.debug(TAG, "touch_down: mStartX=" + mStartX + ";mStartY=" + mStartY);

        anchorX = event.getX();
        anchorY = event.getY();
        mScrollX = scrollView.getScrollX();
        mScrollY = scrollView.getScrollY();

        hasMoved = false;
        BaseComponentView view = (BaseComponentView) v;
        PinObj p = view.findPinAt((int) event.getRawX(), (int) event.getRawY());
        if (p == null && editMode) {
            Log.d("SimulatorActivityBase", "selectedView = " + selectedView.getTitle() + "; X = " + selectedView.getX() + " - Y = " + selectedView.getY());
            undoComponentJson = selectedView.getBaseComponent().toString();
            undoCircuitsJson= selectedView.getListCircuitsStr();
            touchMode = modeDragging;
            // drawLineView is told which view is being moved, and it receives the down event
            // itself.
            drawLineView.setSelectType(DrawLineView.SelectType.MOVE_COMPONENT);
            drawLineView.setSelectedComponentView(view);
            drawLineView.onTouchEvent(event);
            return true;
        } else {
            Logger.debug(TAG, "touch_down on pin");
        }
        return false;
    }

    /**
     * Scroll position at the start of a drag. undo and redo also use these fields to hold the
     * position to scroll to at the end.
     */
    protected int mScrollX;
    protected int mScrollY;

    /**
     * Ends a gesture. A drag is recorded only if it moved: hasMoved was set, or the release is 4
     * px or more from the start on either axis. Then an edit entry (type 2) is written with the
     * pre-drag scroll and snapshot plus the current scroll and state, and the component and each
     * of its wires are updated in the database. touchMode returns to idle in every case.
     */
    private boolean handleTouchUp(MotionEvent event, View view) {
        if(touchMode==modeDragging && (hasMoved || Math.abs(event.getX()-mStartX)>=4f|| Math.abs(event.getY()-mStartY)>=4f)) {
            drawLineView.onTouchEvent(event);
            drawLineView.setSelectType(DrawLineView.SelectType.NONE);
            drawLineView.setSelectedComponentView(null);
            String nextComponentJson =  selectedView.getBaseComponent().toString();
            String nextCircuitJson =  selectedView.getListCircuitsStr();
            int scrollX = scrollView.getScrollX();
            int scrollY = scrollView.getScrollY();
            /***
             * Process for undo snapshot of component
             * ******/
            SimulatorHistory.setAllowToWrite(true);
            SimulatorHistory.recordAction(2, mScrollX +"", mScrollY+"", selectedView.getBaseComponent().getId()+"",selectedView.getType()+"", undoComponentJson, undoCircuitsJson,scrollX+"",scrollY+"", selectedView.getBaseComponent().getId()+"",selectedView.getType()+"",nextComponentJson, nextCircuitJson);
            setUndoEnabled(true);
            setRedoEnabled(false);
            undoComponentJson= "";
            /*** end **/
            database.updateComponent(selectedView.getBaseComponent());

            for (BaseCircuit circuit : selectedView.getmListCircuits()) {
                database.updateCircuit(circuit);
            }
        }
        touchMode = modeIdle;
        return true;
    }
    /**
     * Hit test in canvas coordinates, in two passes over all wires: first the circles drawn on
     * each wire, then the segments. A circle on any wire therefore wins over a segment of a wire
     * earlier in the list.
     */
    public BaseCircuit findCircuitAt(float x, float y, List<BaseCircuit> listCircuit) {
        for (BaseCircuit circuit : listCircuit) {
            /***first check the wire's circles***/
            List<Path> listCircles = circuit.getListCircles();
            for(int i = 0; i < listCircles.size(); ++i) {
                Path path = listCircles.get(i);
                PointF touchPoint = new PointF();
                touchPoint.set(x, y);
                if(SimulatorUtils.isPointInPath(this,path, touchPoint)) {
                    return circuit;
                }
            }
        }

        for (BaseCircuit circuit : listCircuit) {
            /***then check the wire's segments***/
            List<Path> listPaths = circuit.getListPaths();
            for(int i = 0; i < listPaths.size(); ++i) {
                Path path = listPaths.get(i);
                // Segment i is read as running from point i to point i+1.
                PointF startPoint = circuit.getListPoints().get(i);
                PointF endPoint = circuit.getListPoints().get(i + 1);
                PointF point = new PointF();
                point.set(x, y);
                // A hit needs both tests: the point must be inside the segment's path and near the
                // straight line between its ends.
                if(SimulatorUtils.isPointInPath(this, path, point) && SimulatorUtils.isPointNearLine(startPoint, endPoint, point)) {
                    return circuit;
                }
            }
        }
        return null;
    }

    /**
     * Copies by serialising the component and importing the result into a fresh instance of the
     * same type. The fresh instance's own title is saved first and put back, and the id is set to
     * -1, so the copy gets a new row and addComponentAt can number it. Example: with two
     * components of this type already present, the copy gets '3' appended to its title.
     */
    public BaseComponentView duplicateComponent(BaseComponent component, int x, int y) {
        this.dropX = x;
        this.dropY = y;
        String componentJson = component.toString();
        BaseComponent compoDuplicate =  ComponentType.create(SimulatorActivity.this,component.getType());
        String name = compoDuplicate.getTitle();
        compoDuplicate.importFromJson(componentJson);
        compoDuplicate.setId(-1);
        compoDuplicate.setTitle(name);
        Logger.debug(TAG, "Duplicated component: " + compoDuplicate.toString());
        return addComponentAt(compoDuplicate, x, y);
    }

    /*************** a wire was removed from the drawing *********/
    @Override
    public void onCircuitCreated(BaseCircuit circuit) {
        // The wire leaves the database, both end views' circuit lists and the circuits list. The
        // type 6 history entry keeps its JSON, so undo can recreate it.
        Logger.debug(TAG, "BaseCircuit remove: " + circuit.getName());
        database.deleteCircuit(circuit.getId());

        circuit.getStartView().getmListCircuits().remove(circuit);
        circuit.getEndView().getmListCircuits().remove(circuit);
        circuits.remove(circuit);

        SimulatorHistory.recordAction(6, scrollView.getScrollX()+"", scrollView.getScrollY()+"", circuit.toString());
        setUndoEnabled(true);
        setRedoEnabled(false);
        scheduleValidation();
    }
    /**
     * A wire was changed. The new state is saved, and a type 5 entry keeps the before and after
     * JSON with their scroll positions, which undo and redo apply to the wire with the same id.
     */
    @Override
    public void onCircuitConnected(int previousScrollX,int previousScrollY, BaseCircuit previousCircuit, int nextScrollX,int nextScrollY,BaseCircuit nextCircuit) {
        Logger.debug(TAG, "BaseCircuit edit: " + nextCircuit.getName());
        Logger.debug(TAG, "BaseCircuit OLD: " + previousCircuit.toString());
        Logger.debug(TAG, "BaseCircuit NEW: " + nextCircuit.toString());
        Logger.debug(TAG, "BaseCircuit oldScroll: " + previousScrollX+";"+previousScrollY);
        Logger.debug(TAG, "BaseCircuit newScroll: " + nextScrollX+";"+nextScrollY);
        database.updateCircuit(nextCircuit);

        SimulatorHistory.recordAction(5, previousScrollX+"", previousScrollY+"", previousCircuit.toString(),nextScrollX+"",nextScrollY+"", nextCircuit.toString());
        setUndoEnabled(true);
        setRedoEnabled(false);
        scheduleValidation();
    }
    /**
     * A new wire gets a fresh row, since null is passed as its id, and the returned id is set on
     * it. A type 4 entry lets undo delete it again.
     */
    @Override
    public void onCircuitLoaded(BaseCircuit circuit) {
        Logger.debug(TAG, "BaseCircuit add: " + circuit.getName());
        long newId = database.insertCircuit(circuit, null);
        circuit.setId(newId);

        Logger.debug(TAG, "addCircuit: newId="+newId);
        Logger.debug(TAG, "addCircuit: JSON="+circuit.toString());
        circuits.add(circuit);

        SimulatorHistory.recordAction(4, scrollView.getScrollX()+"", scrollView.getScrollY()+"", circuit.toString());
        setUndoEnabled(true);
        setRedoEnabled(false);

        scheduleValidation();
    }

    /**
     * Creates a component of type 7 at the given point for drawLineView and keeps it as
     * pendingView, which onDrawJunctionLine then positions.
     */
    @Override
    public BaseComponentView getViewAt(float x, float y) {
        BaseComponentView view = addComponentOfType(7, (int) x, (int) y, true);
        pendingView = view;
        selectedView = view;
        return view;
    }

    /**
     * Places pendingView so that its first connector pin, found by the id
     * '<viewId>_Connector-No1', sits on the drop point. At 0 and 180 degrees the view is centred
     * horizontally and the pin's y is aligned; at 90 and 270 the pin's x is aligned and the view
     * is centred vertically. Example at 0: drop (500, 300), width 40 and pin y 12 give x 480 and y
     * 288. Other rotation values leave the position unchanged.
     */
    @Override
    public void onDrawJunctionLine() {

        int rotate = pendingView.getRotate();
        String nodeid = pendingView.getViewId()+"_Connector-No1";
        PinObj p1 = pendingView.findPin(nodeid);
        PointF ptStart = pendingView.getPinPosition(p1,pendingView);
        if(rotate==0){
                pendingView.setX(dropX - pendingView.getWidth() / 2);
                pendingView.setY(dropY - ptStart.y);
        } else if(rotate==90) {
                pendingView.setX(dropX - ptStart.x);
                pendingView.setY(dropY - pendingView.getHeight()/2);
        } else if(rotate==180){
                pendingView.setX(dropX - pendingView.getWidth() / 2);
                pendingView.setY(dropY - ptStart.y);
        } else if(rotate==270) {
                pendingView.setX(dropX - ptStart.x);
                pendingView.setY(dropY - pendingView.getHeight()/2);
        }
        // The view is saved after being placed, then recorded as an add so undo removes it; after
        // that drawLineView is told to draw the junction line.
        database.updateComponent(pendingView.getBaseComponent());

        SimulatorHistory.recordAction(1,scrollView.getScrollX()+"",scrollView.getScrollY()+"",pendingView.getBaseComponent().getId()+"",pendingView.getBaseComponent().getType()+"",pendingView.getBaseComponent().toString(),pendingView.getListCircuitsStr());
        drawLineView.addJunctionLine();
    }
    /*** adds the component chosen in AddComponentActivity */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  200 && resultCode == RESULT_OK) {
            // The X and Y extras are relative to the visible screen; adding the scroll turns them
            // into canvas coordinates, so X 100 with scrollX 1460 gives 1560. A missing extra
            // reads as -1.
            BaseComponentView newView = this.addComponentOfType(data.getIntExtra("ComponentType", -1), data.getIntExtra("X", -1 ) + scrollView.getScrollX(), data.getIntExtra("Y", -1 ) + scrollView.getScrollY(), false);
            SimulatorHistory.setAllowToWrite(true);
            SimulatorHistory.recordAction(1,scrollView.getScrollX()+"",scrollView.getScrollY()+"",newView.getBaseComponent().getId()+"",newView.getBaseComponent().getType()+"",newView.getBaseComponent().toString(),newView.getListCircuitsStr());
            setUndoEnabled(true);
            setRedoEnabled(false);
        }
    }

    /*** show the scroll bars briefly while scrolling */
    @Override
    public void onScrolled(int scrollX, int scrollY) {
        verticalScrollBar.setVisibility(View.VISIBLE);
        verticalScrollBar.setmCurrentScrollY(scrollY);
        verticalScrollBar.invalidate();
        // Both bars get the new offset and start a fresh one-second fade.
        fadeOut(verticalScrollBar);
        horizontalScrollBar.setVisibility(View.VISIBLE);
        horizontalScrollBar.setmCurrentScrollX(scrollX);
        horizontalScrollBar.invalidate();
        fadeOut(horizontalScrollBar);
    }

    @Override
    public void onSelectStart() {
        // Enters pin selection: editing is turned off, the back arrow becomes a cancel icon that
        // resets the chosen pin, the colours change and the menu items are hidden.
        editMode = false;
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_clear_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        /*** toolbar navigation button cancels the pin selection**/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawLineView.resetSelectedPin();
            }
        });
        /***change toolbar and status bar color**/
        toolbar.setBackgroundColor(Color.parseColor(Constants.colorSteelBlueSecondary));

        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.colorLavender));
        }
        setTitle("Select a blue dot to connect wire");
        setMenuItemVisible(false);

    }
    @Override
    public void onSelectEnd() {
        // Leaving pin selection restores what setupToolbar set: the back arrow that saves and
        // exits, the normal colours and title, and the menu items.
        editMode = true;
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        /*** toolbar navigation button saves and leaves**/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        /***change toolbar and status bar color**/
        toolbar.setBackgroundColor(Color.parseColor(Constants.colorSkyBlue));
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.colorLightBlue));
        }
        setTitle("Edit Circuit");
        setMenuItemVisible(true);

    }
    /**
     * Shows or hides every menu item except Replay. After that, Run is disabled when a temporary
     * login has used up its runs; the counter and its default are read the same way as in
     * runCircuit.
     */
    public void setMenuItemVisible(boolean status) {
        toolbar.getMenu().findItem(R.id.action_undo_paste).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_redo).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_add_component).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_run).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_stop).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_clear_circuit).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_import_circuit).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_export_circuit).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_delete_circuit).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_share_circuit).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_preview).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_export_image).setVisible(status);
        toolbar.getMenu().findItem(R.id.action_share_image).setVisible(status);

        boolean isTemporaryRun = AppSettings.getEncryptedBoolean(this, "IS_TEMPORARY_LOGIN_RUN", false);
        int temporaryRunCounter = AppSettings.getEncryptedInt(this, "TEMPORARY_LOGIN_RUN_COUNTER", Constants.thumbnailWidth);

        if (isTemporaryRun && temporaryRunCounter <= 0) {
            toolbar.getMenu().findItem(R.id.action_run).setEnabled(false);
        }

    }
    /**
     * Before the menu is inflated the item is missing, and the call changes nothing, not even
     * canUndo. Otherwise canUndo is set and the icon swaps between black and grey; the item stays
     * clickable either way.
     */
    protected void setUndoEnabled(boolean enabled) {
        MenuItem mnUndo = toolbar.getMenu().findItem(R.id.action_undo_paste);
        if (mnUndo == null)
            return;

        canUndo = enabled;
        if (canUndo) {
            mnUndo.setIcon(R.drawable.ic_undo_black_24dp);
        } else {
            mnUndo.setIcon(R.drawable.ic_undo_gray_24dp);
        }
    }

    /**
     * Writes everything to the database, stores Constants.flagThird as RUN_MODE and closes the
     * editor.
     */
    protected void saveAndExit() {
        saveAll();
        AppSettings.putLogicInt(SimulatorActivity.this, "RUN_MODE", Constants.flagThird);
        finish();
    }
    protected void setRedoEnabled(boolean enabled) {
        MenuItem mnRedo = toolbar.getMenu().findItem(R.id.action_redo);
        if (mnRedo == null)
            return;

        canRedo = enabled;
        if (canRedo) {
            mnRedo.setIcon(R.drawable.ic_redo_black_24dp);
        } else {
            mnRedo.setIcon(R.drawable.ic_redo_gray_24dp);
        }
    }
    /**
     * Must run before anything touches toolbar. The overflow icon is wrapped and mutated before
     * tinting, so the tint stays on this copy and does not spread to other users of the same
     * drawable.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        Drawable overflow = toolbar.getOverflowIcon();

        if (overflow != null) {
            overflow = DrawableCompat.wrap(overflow);
            DrawableCompat.setTint(overflow.mutate(), Color.parseColor("#000000"));
            toolbar.setOverflowIcon(overflow);
        }
        setSupportActionBar(toolbar);

        /*** use the black back arrow as navigation icon**/
        Drawable upArrow = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        /*** set toolbar and status bar color**/
        toolbar.setBackgroundColor(Color.parseColor(Constants.colorSkyBlue));
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(Constants.colorLightBlue));
        }
        setTitle("Edit Circuit");
    }

    /**
     * Updates every component and wire row from the in-memory state. Rows are only updated here,
     * so each item must already have been inserted.
     */
    protected void saveAll() {
        for(BaseComponent component :components) {
            database.updateComponent(component);
            Logger.debug(TAG, "Saved Component: "+ component.getTitle()+" - [" + component.getViewX() + ","+component.getViewY()+"]");
        }

        for(BaseCircuit circuit :circuits) {
            database.updateCircuit(circuit);
            Logger.debug(TAG, "Saved BaseCircuit: "+circuit.getId());
        }
    }
    /**
     * Reads the platform's status_bar_height dimension and returns 0 when that resource does not
     * exist.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    /**
     * Writes the image to a 'shared' folder in the app cache and offers it through the share
     * chooser, using a content URI from FileProvider with a temporary read grant. The name is the
     * opened circuit's name with its extension replaced by '.jpg'. 'image.jpg' is used when no
     * name is stored or the stored name is empty, as it is after clearCircuit.
     */
    public static void shareBitmapAsJpg(Context context, Bitmap image) {
        String fileName = AppSettings.getLogicString(context,"OPENED_SIMULATOR","image.jpg").replace(Config.simulatorFileExtension,".jpg");
        if (fileName.isEmpty()) fileName = "image.jpg";
        File imagesFolder = new File(context.getCacheDir(), "shared");
        File file = new File(imagesFolder, fileName);

        try {
            imagesFolder.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            Uri contentUri = FileProvider.getUriForFile(context, "com.weltatia.ks.customizabletasks.fileprovider", file);

            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.setType("image/jpg");
                context.startActivity(Intent.createChooser(shareIntent, "Share With"));
            } else {
                Logger.debug(TAG, "shareJPG - contentUri == null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same scheme for the circuit file: writeCircuitFile writes it to the cache and it is
     * shared as text. A write failure is only printed, and sharing then goes on with whatever file
     * exists.
     */
    private void shareCircuitFile(Context context) {
        String fileName = AppSettings.getLogicString(this,"OPENED_SIMULATOR","circuit.sim");
        if (fileName.isEmpty()) fileName = "circuit.sim";
        File imagesFolder = new File(context.getCacheDir(), "shared");
        File file = new File(imagesFolder, fileName);
        try {
            imagesFolder.mkdirs();
            writeCircuitFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri contentUri = FileProvider.getUriForFile(this, "com.weltatia.ks.customizabletasks.fileprovider", file);
        if (contentUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // temp permission for receiving app to read this file
            shareIntent.setDataAndType(contentUri, context.getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("text/plain");
            context.startActivity(Intent.createChooser(shareIntent, "Share With"));
        }
    }
    /**
     * Adds a component to the canvas and the database. A title suffix tells components of the same
     * type apart: with none present the title stays, with one present '2' is appended, with two
     * '3'. The row is inserted with a null id and the new id is set; once setParent has attached
     * the view, the row is updated again. Returns null for a null component.
     */
    public BaseComponentView addComponentAt(BaseComponent component, int x , int y) {
        if(component!=null) {

            int same = 0;
            for(BaseComponent comp:components) {
                if(comp.getType()==component.getType()) {
                    same++;
                }
            }
            if(same>0) {
                component.setTitle(component.getTitle()+(same+1));
            }
            long newId = database.insertComponent(component, null);
            component.setId(newId);

            Logger.debug(TAG, "addComponent: newId="+newId);
            Logger.debug(TAG, "addComponent: JSON="+component.toString());

            components.add(component);
            BaseComponentView view = component.getView();
            view.setOnTouchListener(this);
            view.setmRotateListener(this);
            view.setParent(drawLineView, x, y);
            Logger.debug(TAG,"TYPE: " + component.getTitle()+";width="+view.getWidth()+";height="+view.getHeight());

            database.updateComponent(component);
            return component.getView();
        }
        return null;
    }
    /**
     * Records the drop point for onDrawJunctionLine and creates the component through
     * ComponentType.create. An unknown type gives null, which addComponentAt passes through.
     */
    public BaseComponentView addComponentOfType(int type, int x, int y, boolean generateJunctionLine) {

        this.dropX = x;
        this.dropY = y;

        BaseComponent component =  ComponentType.create(SimulatorActivity.this,type);

        return addComponentAt(component, x, y);
    }

    /**
     * A component view was replaced. The new component is saved, and a type 2 entry stores the old
     * view's state as 'before' and the new view's as 'after'.
     */
    @Override
    public void onViewReplaced(BaseComponentView oldView, BaseComponentView newView) {
        database.updateComponent(newView.getBaseComponent());
        SimulatorHistory.recordAction(2,scrollView.getScrollX()+"",scrollView.getScrollY()+"",
                (oldView.getBaseComponent().getId())+"",
                (oldView.getType())+"",
                oldView.getBaseComponent().toString(),
                oldView.getListCircuitsStr(),
                (scrollView.getScrollX())+"",
                (scrollView.getScrollY())+"",
                (newView.getBaseComponent().getId())+"",
                (newView.getType())+"",
                newView.getBaseComponent().toString(),
                newView.getListCircuitsStr());
    }
    private static final String TAG = "SimulatorActivity";

    /** re-lay the wires attached to a rotated view *****/
    @Override
    public void onRotate(BaseComponentView view) {
        drawLineView.updateCircuitsForView(view, drawLineView.getmListBaseCircuits());
        drawLineView.invalidate();
    }
}
