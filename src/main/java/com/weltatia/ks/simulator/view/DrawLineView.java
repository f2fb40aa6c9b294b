/*
 * Hosts component views and draws the wires (BaseCircuit objects) joining their pins on a scalable
 * canvas, turning touches into creating, bending, moving and deleting wires. onTouchEvent passes
 * raw screen coordinates to onTouchDown, onTouchMove and onTouchUp, which pick a SelectType and
 * drive one sequence: startLine, onDragLine, finishLine for a new wire; startEditLine,
 * updateEditLine, finishEditLine to bend a segment; startMovePoint, moveCircuitPoint,
 * attachMovingPoint to drag a point. buildRoute picks the shortest answer of three routing
 * builders. Dropping a wire end on another wire goes through findCircuitAt, drawJunctionLine and
 * addJunctionLine, which splits that wire at a junction view. Committed changes keep circuits and
 * each view's circuit list in step and reach CircuitChangeListener.
 */
package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.constant.ComponentType;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.listener.CircuitChangeListener;
import com.weltatia.ks.simulator.listener.ComponentViewChangeListener;
import com.weltatia.ks.simulator.listener.JunctionListenner;
import com.weltatia.ks.simulator.listener.SelectPinListener;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.SimulatorHistory;
import com.weltatia.ks.utils.SimulatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout whose children are BaseComponentView instances and whose own drawing is the
 * wires between their pins; the parent must be a TwoDScrollView, since onTouchEvent and
 * autoScrollNearEdge cast getParent() to that type.
 */
public class DrawLineView extends RelativeLayout {
    private static String TAG = DrawLineView.class.getName();

    /**
     * Set true when a touch-down restarts a line in CREATE_LINE_WITHOUT_DRAG mode and false on the
     * long press that enters that mode; onTouchUp only clears the pin selection on release over
     * the selected pin when this is true.
     */
    private boolean isDragging = false;

    /**
     * Every committed wire; onDraw paints them, pinConnectionState scans them to decide whether a
     * pin is free, and findCircuitAt scans them for junction targets. Any wire added or removed
     * here must also be added to or removed from the circuit lists of its start and end views.
     */
    private List<BaseCircuit> circuits;
    /**
     * Views registered through addComponentView, scanned in list order for pin hits, so when pins
     * of two views overlap the earlier view wins.
     */
    private List<BaseComponentView> componentViews = new ArrayList<>();

    /** 線描画用Path */
    private Path drawPath;
    /**
     * Position, in this view's coordinates, of the pin the current new wire starts at; onTouchDown
     * reuses it to restart the line after a long press put the view into CREATE_LINE_WITHOUT_DRAG.
     */
    private PointF startPoint = new PointF();
    /**
     * Component owning the start pin of the current new wire; resetSelectedPin and the long-press
     * handler toggle that pin's highlight on it.
     */
    private BaseComponentView startView;
    /**
     * Pin the wire being built is anchored at; buildRoute starts from it in onDragLine, finishLine
     * and addJunctionLine, and drawJunctionLine swaps it for the unmoved end's pin when an
     * existing wire end is being moved.
     */
    private PinObj startPin;
    /**
     * Id of the anchored pin; PinObj.extractViewId on it gives the owning view id, which
     * findTargetPin uses to refuse pins on that same component.
     */
    private String selectedPinId;

    /**
     * Red outline used only for tempPath, the circle that follows the finger while dragging.
     */
    private Paint highlightPaint;
    private final int cornerRadius = 5;

    private boolean isScaling;
    /**
     * View returned by junctionListener.getViewAt at the point where a wire was dropped on another
     * wire; drawJunctionLine rotates it and addJunctionLine wires the new and the split circuits
     * to its connectors.
     */
    private BaseComponentView junctionView;
    /**
     * Index of the segment of selectedJunctionCircuit under the drop point, where segment i joins
     * points i and i+1; addJunctionLine splits the point list after point junctionIndex.
     */
    private int junctionIndex;
    /**
     * Set by findTargetPin whenever any pin lies under the touch, even one rejected as a target;
     * onDragLine and moveCircuitPoint only recolour the line for the no-pin case when it is false,
     * so hovering a refused pin leaves the previous colour.
     */
    private boolean pinTouched;

    /**
     * Gesture mode that routes each touch event; NONE is idle, CREATE_LINE drags a new wire from a
     * free pin, EDIT_LINE bends a touched segment, MOVE_POINT drags a touched point,
     * MOVE_COMPONENT only re-anchors the wires of selectedComponentView, and
     * CREATE_LINE_WITHOUT_DRAG is entered by a long press on the start pin so the line is finished
     * by a later tap.
     */
    public enum SelectType {
        NONE,
        CREATE_LINE,
        EDIT_LINE,
        MOVE_POINT,
        MOVE_COMPONENT,
        CREATE_LINE_WITHOUT_DRAG
    }

    /**
     * Receives every event from onTouchEvent, so a long press during CREATE_LINE reaches
     * GestureListener.
     */
    private GestureDetector gestureDetector;

    /** 描画 */
    private Paint linePaint;

    /**
     * Radii and stroke width here are in dp and are turned into pixels once in init by multiplying
     * with the display density.
     */
    private int startCircleRadius = 3;
    /**
     * Point circle radius in pixels after init; every circuit created here gets it through
     * setCircle_radius.
     */
    public int circleRadius = 4;
    private Paint pointPaint;
    private int strokeWidth = 3;

    /** タッチ座標 */
    private float touchX, touchY;

    /** Point where the current drag started */
    private float startX, startY;
    private boolean isDraggingLine = false;
    /** Index of the touched point or segment of the selected circuit */
    private int pointIndex;

    /** Radius (dp) of the highlight circle around the touch point */
    private int touchRadius = 15;

    private int hitRadius = 20;

    /**
     * Wire under construction: startLine creates it with one point, onDragLine rewrites its points
     * on every move, and finishLine or addJunctionLine link it into circuits and into the views at
     * both ends.
     */
    private BaseCircuit newCircuit;
    /**
     * Existing wire picked at touch-down by findCircuitOnPath; onTouchDown sets it to null before
     * each hit test, so edit and move handlers only run while it is non-null.
     */
    private BaseCircuit selectedCircuit;
    /**
     * Snapshot of selectedCircuit loaded from its string form at the start of an edit or move;
     * every onCircuitConnected call passes it next to the changed circuit.
     */
    private BaseCircuit junctionCircuit;
    /**
     * Second snapshot taken by startMovePoint; resetMovingPoint and addJunctionLine load it back
     * into selectedCircuit to undo a point drag.
     */
    private BaseCircuit backupCircuit;
    /**
     * Wire found under the touch by the latest findCircuitAt call, or null; drawJunctionLine and
     * addJunctionLine read it, so findCircuitAt must run first.
     */
    private BaseCircuit selectedJunctionCircuit;

    /**
     * Listeners may stay null; every call site in the shown code checks circuitChangeListener and
     * componentChangeListener first, but junctionListener and selectPinListener are called without
     * a check.
     */
    private CircuitChangeListener circuitChangeListener;
    private ComponentViewChangeListener componentChangeListener;
    private JunctionListenner junctionListener;
    private SelectPinListener selectPinListener;

    /**
     * Set true by init; while false onTouchEvent consumes touches without acting on them.
     */
    private boolean editMode;
    private SelectType selectType;
    /**
     * Target pin of a finished new wire; onTouchUp sets it before finishLine routes to it, and
     * addJunctionLine points it at the junction's third connector.
     */
    private PinObj endPin;

    /**
     * Scroll offsets of the parent TwoDScrollView recorded at touch-down and touch-up; they are
     * passed to onCircuitConnected with every edit or move.
     */
    private int releaseScrollX, releaseScrollY, touchScrollX, touchScrollY;
    /**
     * Colour of a new wire's preview while it is not over a valid target.
     */
    private int errorColor;
    private int flagState;

    /**
     * Bend points of the freehand preview in onDragLine; since onDragLine puts these very objects
     * into newCircuit's point list, startLine allocates fresh ones so a new preview does not alter
     * points held by an earlier list.
     */
    private PointF elbowPoint1, elbowPoint2;
    /**
     * Screen metrics set through the setters below and compared with screen coordinates in
     * autoScrollNearEdge; left at 0, every drag position counts as near the right and bottom
     * edges.
     */
    private int screenWidth, screenHeight, statusBarHeight, toolBarHeight;
    /**
     * Component being dragged in MOVE_COMPONENT mode; each touch event re-anchors its wires
     * through updateCircuitsForView, so it must be set before that mode is selected.
     */
    private BaseComponentView selectedComponentView;

    /**
     * Translation applied before scaling in dispatchDraw and onDraw; dispatchDraw rebuilds
     * translateMatrix and its inverse from it on each frame.
     */
    private float translateX, translateY;

    /** Focus point of the scale gesture */
    private float focusX, focusY;
    /**
     * True from the moment an auto-scroll jump happens until a delayed task clears it, blocking
     * further jumps in the meantime.
     */
    private boolean isAutoScrolling;
    /**
     * False only during the call that performed a jump, so only that call posts the task that
     * clears isAutoScrolling.
     */
    private boolean scrollArmed;

    /**
     * Id of the end pin of the last wire committed by finishLine or addJunctionLine.
     */
    private String lastPinId;
    /**
     * Gap in dp between component edges and a detour run of a routed wire; multiplied by density
     * before use.
     */
    public static int ROUTE_MARGIN = 30;

    private Bitmap buffer;
    private Canvas bufferCanvas;

    /** パネルの倍率*/
    private float scale = 1.0f;
    /**
     * Monitor held for the whole of onTouchEvent.
     */
    Object lock = new Object();

    public static int PIN_STATE_0 = 0;
    public static int PIN_STATE_1 = 1;
    public static int PIN_STATE_2 = 2;
    public static int PIN_STATE_3 = 3;
    public static int PIN_STATE_4 = 4;
    public static int PIN_STATE_5 = 5;
    public static int PIN_STATE_6 = 6;

    /**
     * Bit flags tested against PinObj.outsideSides with a bitwise and, so one pin can face several
     * sides; for example 3 means bottom and right, and such a pin can match several branches in
     * the routing builders.
     */
    public static int SIDE_BOTTOM = 1;
    public static int SIDE_RIGHT = 2;
    public static int SIDE_TOP = 4;
    public static int SIDE_LEFT = 8;

    public static int ITEM_TYPE_1 = 1;
    public static int ITEM_TYPE_2 = 2;
    public static int ITEM_TYPE_3 = 3;
    public static int ITEM_TYPE_4 = 4;
    public static int ITEM_TYPE_5 = 5;
    public static int ITEM_TYPE_6 = 6;
    public static int ITEM_TYPE_7 = 7;
    public static int ITEM_TYPE_8 = 8;
    public static int ITEM_TYPE_9 = 9;
    public static int ITEM_TYPE_10 = 10;
    public static int ITEM_TYPE_11 = 11;
    public static int ITEM_TYPE_12 = 12;
    public static int ITEM_TYPE_13 = 13;
    public static int ITEM_TYPE_14 = 14;
    public static int ITEM_TYPE_15 = 15;
    public static int ITEM_TYPE_16 = 16;
    public static int ITEM_TYPE_17 = 17;
    public static int ITEM_TYPE_18 = 18;
    public static int ITEM_TYPE_19 = 19;
    public static int ITEM_TYPE_20 = 20;
    public static int ITEM_TYPE_21 = 21;
    public static int ITEM_TYPE_22 = 22;
    public static int ITEM_TYPE_23 = 23;
    public static int ITEM_TYPE_24 = 24;
    public static int ITEM_TYPE_25 = 25;
    public static int ITEM_TYPE_26 = 26;
    public static int ITEM_TYPE_27 = 27;
    public static int ITEM_TYPE_28 = 28;
    public static int ITEM_TYPE_29 = 29;
    public static int ITEM_TYPE_30 = 30;
    public static int ITEM_TYPE_31 = 31;
    public static int ITEM_TYPE_32 = 32;

    /** サイズ比*/
    public float density;

    /**
     * Context kept for building BaseCircuit instances and for SimulatorUtils hit tests.
     */
    private Context context;

    /**
     * scaleMatrix follows the zoom set by ScaleListener and translateMatrix the translation set in
     * dispatchDraw; their inverses map incoming touches back into unscaled child coordinates.
     */
    private Matrix scaleMatrix = new Matrix();
    private Matrix inverseScaleMatrix = new Matrix();
    private Matrix translateMatrix = new Matrix();
    private Matrix inverseTranslateMatrix = new Matrix();

    /**
     * Scratch buffer for invalidateChildInParent: the first two x,y pairs carry the dirty
     * rectangle's corners through toViewCoords.
     */
    private float[] rectPoints = new float[6];

    /**
     * Reused for every dispatched touch event to carry its x,y through toInnerCoords.
     */
    private float[] touchPoints = new float[2];

    private float[] tmpPoints = new float[2];

    private int unusedState = 1;

    /**
     * Both constructors finish in init, which sets up density-dependent sizes, paints and gesture
     * detectors.
     */
    public DrawLineView(Context context) {
        super(context);
        init(context);
    }

    public DrawLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Returns the live list object, so changes made by the caller show up in drawing and hit
     * tests.
     */
    public List<BaseCircuit> getmListBaseCircuits() {
        return circuits;
    }

    public void setCircuitChangeListener(CircuitChangeListener l) {
        circuitChangeListener = l;
    }

    public void setComponentChangeListener(ComponentViewChangeListener l) {
        componentChangeListener = l;
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
    }

    public void setJunctionListenner(JunctionListenner junctionListenner) {
        this.junctionListener = junctionListenner;
    }

    public void setSelectPinListener(SelectPinListener selectPinListener){
        this.selectPinListener = selectPinListener;
    }

    /**
     * Must be called before MOVE_COMPONENT is selected, because the touch handlers pass this view
     * to updateCircuitsForView.
     */
    public void setSelectedComponentView(BaseComponentView v){
        selectedComponentView = v;
    }

    /**
     * Converts the dp sizes to pixels and creates the paints, detectors and empty lists the other
     * methods rely on; called once from each constructor.
     */
    private void init(Context context) {

        this.context = context;

        // Density is pixels per dp; at 2.625 a 3 dp stroke becomes 7.875, cast down to 7 pixels.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        Logger.debug("DrawLineView", "DENSITY=" + density);

        strokeWidth = (int) (strokeWidth * dm.density);
        hitRadius = (int) (hitRadius * dm.density);
        startCircleRadius = (int) (startCircleRadius * dm.density);
        circleRadius = (int) (circleRadius * dm.density);
        // Editing starts enabled, so touches work without a call to setEditMode.
        editMode = true;
        errorColor =  Color.RED;
        flagState = 0;

        // サイズ関連の初期化:
        scale = 1.0f;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // onTouchEvent feeds every event to this detector so onLongPress can switch CREATE_LINE to
        // CREATE_LINE_WITHOUT_DRAG.
        gestureDetector = new GestureDetector(context, new GestureListener());

        // 存儲所有编辑完成的路线链接
        circuits = new ArrayList<>();

        // Fills the point circles (getListCircles) of every committed wire in onDraw.
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(Color.BLACK);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);
        pointPaint.setStrokeWidth(startCircleRadius);

        // Paint for the preview of newCircuit only; committed wires use their own circuit paint.
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(Color.BLUE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(strokeWidth);
        // Starts dashed (10 on, 20 off); onDragLine switches to solid blue over a valid target and
        // back to dashed errorColor elsewhere.
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));

        // Initial bend points; startLine replaces them at the start of each new wire.
        elbowPoint1 = new PointF();
        elbowPoint2 = new PointF();

        // virtual dot for highlight moving point
        tempPath = new Path();

        // Outline for tempPath, the highlight circle drawn last in onDraw so it appears over the
        // wires.
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.RED);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeJoin(Paint.Join.MITER);
        highlightPaint.setStrokeWidth(4f);
    }

    /**
     * Scrolls the parent by 200px when the touch comes within 50px of a screen edge.
     */
    private void autoScrollNearEdge(float touchX, float touchY) {

        // The touch arrives in this view's coordinates, but screenWidth, screenHeight and the bar
        // heights describe the screen, so the view's screen position is added first.
        int[] l = new int[2];
        getLocationOnScreen(l);
        touchX += l[0];
        touchY += l[1];

        // Moves by a fixed 200 pixels per jump; with screenWidth 1080 a touch at screen x 1040
        // gives 1090 > 1080 and scrolls right by 200.
        TwoDScrollView scrollView = (TwoDScrollView) this.getParent();
        int pixel = 200;
        // The edges are tested right, left, bottom, top; once one jump sets isAutoScrolling the
        // later tests fail, so at most one direction moves per call.
        if (touchX + 50 > screenWidth && !isAutoScrolling) {
            isAutoScrolling = true;
            scrollArmed = false;
            scrollView.scrollTo(scrollView.getScrollX() + pixel, scrollView.getScrollY());

        }

        if (touchX - 50 < 0 && !isAutoScrolling) {
            isAutoScrolling = true;
            scrollArmed = false;
            scrollView.scrollTo(scrollView.getScrollX() - pixel, scrollView.getScrollY());
        }

        if (touchY + 50 > screenHeight && !isAutoScrolling) {
            isAutoScrolling = true;
            scrollArmed = false;
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() + pixel);
        }

        // The top limit lies below the status bar and toolbar, so the zone starts 50 pixels under
        // their combined height.
        if (touchY - 50 < toolBarHeight + statusBarHeight && !isAutoScrolling) {
            isAutoScrolling = true;
            scrollArmed = false;
            scrollView.scrollTo(scrollView.getScrollX(), scrollView.getScrollY() - pixel);

        }

        // Only the call that just jumped posts the reset, so a finger held at an edge scrolls at
        // most 200 pixels every 1.5 seconds.
        if (isAutoScrolling && !scrollArmed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAutoScrolling = false;
                }
            }, 1500);
        }
        // Set after the check so later calls inside the same 1.5 second window do not post another
        // reset.
        scrollArmed = true;
    }

    /**
     * Maps unscaled child coordinates to this view's coordinates in place and returns the same
     * array; the order matches the canvas transform in dispatchDraw, where translate then scale on
     * the canvas means points are scaled first and translated second.
     */
    private float[] toViewCoords(float[] p) {
        // scale first, then translate
        scaleMatrix.mapPoints(p);
        translateMatrix.mapPoints(p);
        return p;
    }

    /**
     * Exact inverse of toViewCoords, applied in the opposite order; dispatchTouchEvent uses it so
     * children receive touches in their unscaled coordinates.
     */
    private float[] toInnerCoords(float[] p) {
        // undo translate first, then undo scale
        inverseTranslateMatrix.mapPoints(p);
        inverseScaleMatrix.mapPoints(p);
        return p;
    }

    /** Finds a pin under the touch point that the dragged line may connect to */
    private PinObj findTargetPin(float touchX1, float touchY1, String pinID) {
        // Cleared on entry so the flag reports only pins under this touch.
        pinTouched = false;
        PinObj touchedPin;
        // pins are hit-tested in screen coordinates
        int[] offset = new int[2];
        // findPinAt compares screen coordinates, so the local touch is shifted by this view's
        // screen position; coordinates are truncated to int.
        getLocationOnScreen(offset);
        touchX1 += offset[0];
        touchY1 += offset[1];

        // Returns the first acceptable pin in componentViews order and null when none qualifies;
        // pinID is the pin at the other end of the line, and views whose id equals its view id are
        // skipped so a wire cannot join two pins of one component.
        for (BaseComponentView view : componentViews) {
            touchedPin = view.findPinAt((int) touchX1, (int) touchY1);
            if (touchedPin != null) pinTouched = true;
            // not the selected pin and not a pin of the same component
            if (touchedPin != null && !touchedPin.getPinId().equals(selectedPinId)
                    && !PinObj.extractViewId(pinID).equals(view.getViewId())) {

                // Creating a new wire: only a pin no circuit uses yet (state 0) is accepted; a
                // used pin moves the search on to the next view.
                if (selectedCircuit == null) {
                    if (pinConnectionState(touchedPin, circuits) == 0) {
                        return touchedPin;
                    } else {
                        continue;
                    }
                }

                // the moved start point may go back to its own pin
                if (pointIndex == 0 && selectedCircuit.getIdPinStart().equals(touchedPin.getPinId())) {
                    // Moving an existing end: its own pin at that end is accepted although
                    // connected; for any other pin the free-pin test below applies.
                    return touchedPin;
                }

                // the moved end point may go back to its own pin
                if (pointIndex == selectedCircuit.getListPoints().size() - 1
                        && selectedCircuit.getIdPinEnd().equals(touchedPin.getPinId())) {
                    return touchedPin;
                }

                // With a selected circuit that is not dragging an end, or for a different pin,
                // only a free pin qualifies; otherwise the loop continues with the next view.
                if (pinConnectionState(touchedPin, circuits) == 0) {
                    return touchedPin;
                }

            }
        }
        return null;
    }

    /** Returns the shortest of the candidate routes between two pins */
    private List<PointF> buildRoute(PinObj startPin, BaseComponentView startView, PinObj endPin, BaseComponentView endView) {
        // Each builder returns an empty list when its side pairing does not apply, so all four
        // arguments must be non-null even when the result is unused.
        List<PointF> outPath = new ArrayList<>();
        List<PointF> elbowingRoute = buildElbowRoute(startPin, startView, endPin, endView);
        List<PointF> cornerRoute = buildCornerRoute(startPin, startView, endPin, endView);
        List<PointF> offsetRoute = buildSameSideRoute(startPin, startView, endPin, endView);

        // Empty lists are scored 1000 so they lose to any real route; for example elbow 6 points,
        // corner 3 and same-side empty gives min 3 and the corner route.
        int elbowingChecked = elbowingRoute.size() == 0 ? 1000 : elbowingRoute.size();
        int sharpCornered = cornerRoute.size() == 0 ? 1000 : cornerRoute.size();
        int offsetChecked = offsetRoute.size() == 0 ? 1000 : offsetRoute.size();
        int min = Math.min(elbowingChecked, sharpCornered);
        min = Math.min(min, offsetChecked);

        // Ties go to the elbow route, then the corner route, then the same-side route; when all
        // three are empty no size equals 1000 and the empty outPath is returned.
        if (elbowingRoute.size() == min) {
            return elbowingRoute;
        }
        if (cornerRoute.size() == min) {
            return cornerRoute;
        }
        if (offsetRoute.size() == min) {
            return offsetRoute;
        }
        return outPath;
    }

    private BaseComponentView findViewByPinId(String pinID) {
        // Matches PinObj.extractViewId(pinID) against each view id; a null id or an id of a
        // removed view gives null.
        if (pinID != null) {
            for (BaseComponentView view : componentViews) {
                if (view.getViewId().equals(PinObj.extractViewId(pinID))) {
                    return view;
                }
            }
        }
        return null;
    }

    /** Routes between pins on opposite sides (bottom-top, top-bottom, left-right, right-left) */
    private List<PointF> buildElbowRoute(PinObj startPin, BaseComponentView startView, PinObj endPin, BaseComponentView endView) {

        // All points below are in this view's coordinates: getPinPosition gives a pin position and
        // convertToView turns a pin's outside point into the same space.
        int startViewWidth = startView.getWidth();
        int startViewHeight = startView.getHeight();
        int endViewWidth = endView.getWidth();
        int endViewHeight = endView.getHeight();

        PointF startPoint = startView.getPinPosition(startPin, this);
        PointF endPoint = endView.getPinPosition(endPin, this);

        // startRoute is the horizontal and endRoute the vertical distance between the pins; the
        // first picks straight or Z shapes for vertical pairings, the second for horizontal ones.
        float startRoute = Math.abs(startPoint.x - endPoint.x);
        float endRoute = Math.abs(startPoint.y - endPoint.y);
        // Pins closer than 30 dp across their facing axis are joined by a straight two-point line;
        // at density 2 a 40 pixel offset is below 60 and stays straight.
        float greyBorder = 30 * density;
        float mainPipe = 30 * density;
        int value = 1000;
        // minState holds the point count of the route kept so far; later pairings replace outPath
        // only with a shape of fewer points, so the first matching pairing wins ties.
        int minState = value;

        List<PointF> outPath = new ArrayList<>();

        // 下-上
        if ((startPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM && (endPin.outsideSides & SIDE_TOP) == SIDE_TOP) {
            // End below start: the wire can run down directly, either straight or as a four-point
            // Z through the mid height.
            if (startPoint.y < endPoint.y) {
                if (startRoute < greyBorder) {
                    outPath = new ArrayList<>();
                    // start --ending point
                    outPath.add(startPoint);
                    outPath.add(endPoint);
                    minState = 2;
                } else {
                    // Z shape: start (100,200) and end (300,400) give middle y 300 and points
                    // (100,200), (100,300), (300,300), (300,400).
                    outPath = new ArrayList<>();
                    // start corner
                    outPath.add(startPoint);
                    // 軸中線
                    float middlePipeline = (startPoint.y + endPoint.y) / 2f;
                    outPath.add(new PointF(startPoint.x, middlePipeline));
                    // fitting between horizontal & vertical
                    outPath.add(new PointF(endPoint.x, middlePipeline));
                    // end corner
                    outPath.add(endPoint);
                    minState = 4;
                }
            } else {
                // End above start but the views are apart horizontally with start on the left: the
                // wire leaves below the start, runs up in the gap between the views and enters
                // above the end pin.
                if (startPoint.x < endPoint.x && startView.getX() + startViewWidth < endView.getX()) {
                    outPath = new ArrayList<>();
                    // start from connector of startView
                    outPath.add(startPoint);
                    // outside point of startView
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    // Outside points sit just beyond the pin's side of the view, so the route
                    // clears the component body before turning.
                    outPath.add(fromJunction);

                    // outside point of endView
                    PointF toJunction = endView.convertToView(endPin.getOutsidePinTop(), this);

                    // The vertical run lies halfway across the gap; start view x 0, width 100 and
                    // end view x 200 give x 150.
                    outPath.add(new PointF((startView.getX() + startViewWidth + endView.getX()) / 2f, fromJunction.y));
                    outPath.add(new PointF((startView.getX() + startViewWidth + endView.getX()) / 2f, toJunction.y));
                    outPath.add(toJunction);

                    // end point
                    outPath.add(endPoint);
                } else if (startPoint.x >= endPoint.x && endView.getX() + endViewWidth < startView.getX()) {
                    // Mirror of the case above with the end view on the left, running up through
                    // the gap between end right edge and start left edge.
                    outPath = new ArrayList<>();
                    // start from connector of startView
                    outPath.add(startPoint);
                    // outside point of startView
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    outPath.add(fromJunction);

                    // outside point of endView
                    PointF toJunction = endView.convertToView(endPin.getOutsidePinTop(), this);

                    outPath.add(new PointF((endView.getX() + endViewWidth + startView.getX()) / 2f, fromJunction.y));
                    outPath.add(new PointF((endView.getX() + endViewWidth + startView.getX()) / 2f, toJunction.y));
                    outPath.add(toJunction);

                    // end point
                    outPath.add(endPoint);
                } else {
                    // Views overlap horizontally: the run goes ROUTE_MARGIN beyond the rightmost
                    // edge, or ROUTE_MARGIN before the leftmost edge when that would pass this
                    // view's width.
                    outPath = new ArrayList<>();
                    // start from connector of startView
                    outPath.add(startPoint);
                    // outside point of startView
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    outPath.add(fromJunction);

                    // outside point of endView
                    PointF toJunction = endView.convertToView(endPin.getOutsidePinTop(), this);
                    float startJunctionX = 0;
                    // At density 2 with right edges 500 and 620 and width 1080, 620 + 60 = 680
                    // fits, so the run is at x 680.
                    if (Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + ROUTE_MARGIN * density < getWidth()) {
                        startJunctionX = Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + ROUTE_MARGIN * density;
                    } else {
                        startJunctionX = Math.min(startView.getX(), endView.getX()) - ROUTE_MARGIN * density;
                    }

                    outPath.add(new PointF(startJunctionX, fromJunction.y));
                    outPath.add(new PointF(startJunctionX, toJunction.y));
                    outPath.add(toJunction);

                    // end point
                    outPath.add(endPoint);
                }
                // All three detour shapes score 6, the point count each of them produces.
                minState = 6;
            }
        }

        // 上-下
        if ((startPin.outsideSides & SIDE_TOP) == SIDE_TOP && (endPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM) {
            // Top pin to bottom pin is the vertical mirror: end above start allows a direct route,
            // otherwise a detour leaves above the start and enters below the end.
            if (endPoint.y < startPoint.y) {
                if (startRoute < greyBorder) {
                    // The guards let a shorter route replace one kept from the bottom-top block
                    // when a pin carries both vertical sides.
                    if (minState > 2) {
                        outPath = new ArrayList<>();
                        // start --ending point
                        outPath.add(startPoint);
                        outPath.add(endPoint);
                        minState = 2;
                    }
                } else {
                    if (minState > 4) {
                        outPath = new ArrayList<>();
                        // start corner
                        outPath.add(startPoint);
                        // 軸中線
                        float middlePipeline = (startPoint.y + endPoint.y) / 2f;
                        outPath.add(new PointF(startPoint.x, middlePipeline));
                        // fitting between horizontal & vertical
                        outPath.add(new PointF(endPoint.x, middlePipeline));
                        // end corner
                        outPath.add(endPoint);
                        minState = 4;
                    }
                }
            } else {
                // Detour shapes here mirror the bottom-top ones, using the start's top outside
                // point and the end's bottom outside point.
                if (startPoint.x < endPoint.x && startView.getX() + startViewWidth < endView.getX()) {
                    if (minState > 6) {
                        outPath = new ArrayList<>();
                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinTop(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinBottom(), this);

                        outPath.add(new PointF((startView.getX() + startViewWidth + endView.getX()) / 2f, fromJunction.y));
                        outPath.add(new PointF((startView.getX() + startViewWidth + endView.getX()) / 2f, toJunction.y));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }

                } else if (startPoint.x >= endPoint.x && endView.getX() + endViewWidth < startView.getX()) {
                    if (minState > 6) {
                        outPath = new ArrayList<>();
                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinTop(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinBottom(), this);

                        outPath.add(new PointF((endView.getX() + endViewWidth + startView.getX()) / 2f, fromJunction.y));
                        outPath.add(new PointF((endView.getX() + endViewWidth + startView.getX()) / 2f, toJunction.y));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }

                } else {
                    // Horizontally overlapping views again detour right of both, or left of both
                    // when the right side runs past this view's width.
                    if (minState > 6) {
                        outPath = new ArrayList<>();
                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinTop(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinBottom(), this);
                        float startJunctionX = 0;
                        if (Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + ROUTE_MARGIN * density < getWidth()) {
                            startJunctionX = Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + ROUTE_MARGIN * density;
                        } else {
                            startJunctionX = Math.min(startView.getX(), endView.getX()) - ROUTE_MARGIN * density;
                        }

                        outPath.add(new PointF(startJunctionX, fromJunction.y));
                        outPath.add(new PointF(startJunctionX, toJunction.y));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }
                }
            }
        }

        // 左-右
        if ((startPin.outsideSides & SIDE_LEFT) == SIDE_LEFT && (endPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT) {
            // Left pin to right pin: end to the left of start allows a direct route; the test
            // against mainPipe uses the vertical distance.
            if (endPoint.x < startPoint.x) {
                // Straight when the pins are less than 30 dp apart vertically, otherwise a Z
                // through the middle x.
                if (endRoute < mainPipe) {
                    if (minState > 2) {
                        outPath = new ArrayList<>();
                        // start --ending point
                        outPath.add(startPoint);
                        outPath.add(endPoint);
                        minState = 2;
                    }
                } else {
                    if (minState > 4) {
                        outPath = new ArrayList<>();
                        // start corner
                        outPath.add(startPoint);
                        // 軸中線
                        float middlePipeline = (startPoint.x + endPoint.x) / 2f;
                        outPath.add(new PointF(middlePipeline, startPoint.y));
                        // fitting between horizontal & vertical
                        outPath.add(new PointF(middlePipeline, endPoint.y));
                        // end corner
                        outPath.add(endPoint);
                        minState = 4;
                    }

                }
            } else {
                // End view entirely above the start view: the wire leaves left, runs horizontally
                // through the vertical gap between the views and enters the end's right side.
                if (startPoint.y > endPoint.y && endView.getY() + endViewHeight < startView.getY()) {
                    if (minState > 6) {
                        outPath = new ArrayList<>();

                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinLeft(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinRight(), this);

                        // The horizontal run sits halfway down the gap between the end view's
                        // bottom edge and the start view's top edge.
                        outPath.add(new PointF(fromJunction.x, (endView.getY() + endViewHeight + startView.getY()) / 2f));
                        outPath.add(new PointF(toJunction.x, (endView.getY() + endViewHeight + startView.getY()) / 2f));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }


                } else if (startPoint.y <= endPoint.y && startView.getY() + startViewHeight < endView.getY()) {
                    // Mirror with the end view entirely below the start view.
                    if (minState > 6) {
                        outPath = new ArrayList<>();

                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinLeft(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinRight(), this);

                        outPath.add(new PointF(fromJunction.x, (startView.getY() + startViewHeight + endView.getY()) / 2f));
                        outPath.add(new PointF(toJunction.x, (startView.getY() + startViewHeight + endView.getY()) / 2f));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }
                } else {
                    // Views overlapping vertically: the run passes ROUTE_MARGIN below both views,
                    // or above both when below would pass this view's height.
                    if (minState > 6) {
                        outPath = new ArrayList<>();
                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinLeft(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinRight(), this);
                        float startJunctionY = 0;
                        if (Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + ROUTE_MARGIN * density < getHeight()) {
                            startJunctionY = Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + ROUTE_MARGIN * density;
                        } else {
                            startJunctionY = Math.min(startView.getY(), endView.getY()) - ROUTE_MARGIN * density;
                        }

                        outPath.add(new PointF(fromJunction.x, startJunctionY));
                        outPath.add(new PointF(toJunction.x, startJunctionY));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                        minState = 6;
                    }
                }
            }
        }

        // 右-左
        if ((startPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT && (endPin.outsideSides & SIDE_LEFT) == SIDE_LEFT) {
            // Right pin to left pin: end to the right of start allows a direct two-point or Z
            // route decided by the vertical distance.
            if (startPoint.x < endPoint.x) {
                // These branches keep the minState guard but do not lower it, which matters only
                // if a later pairing were added below.
                if (endRoute < mainPipe) {
                    if (minState > 2) {
                        outPath = new ArrayList<>();
                        // start --ending point
                        outPath.add(startPoint);
                        outPath.add(endPoint);
                    }
                } else {
                    if (minState > 4) {
                        outPath = new ArrayList<>();
                        // start corner
                        outPath.add(startPoint);
                        // 軸中線
                        float middlePipeline = (startPoint.x + endPoint.x) / 2f;
                        outPath.add(new PointF(middlePipeline, startPoint.y));
                        // fitting between horizontal & vertical
                        outPath.add(new PointF(middlePipeline, endPoint.y));
                        // end corner
                        outPath.add(endPoint);
                    }
                }
            } else {
                // End view entirely below the start view: leave right, cross in the vertical gap,
                // enter from the left.
                if (startPoint.y < endPoint.y && startView.getY() + startViewHeight < endView.getY()) {
                    if (minState > 6) {
                        outPath = new ArrayList<>();

                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinRight(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinLeft(), this);

                        outPath.add(new PointF(fromJunction.x, (startView.getY() + startViewHeight + endView.getY()) / 2f));
                        outPath.add(new PointF(toJunction.x, (startView.getY() + startViewHeight + endView.getY()) / 2f));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                    }

                } else if (startPoint.y >= endPoint.y && endView.getY() + endViewHeight < startView.getY()) {
                    if (minState > 6) {
                        outPath = new ArrayList<>();

                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinRight(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinLeft(), this);

                        outPath.add(new PointF(fromJunction.x, (endView.getY() + endViewHeight + startView.getY()) / 2f));
                        outPath.add(new PointF(toJunction.x, (endView.getY() + endViewHeight + startView.getY()) / 2f));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                    }

                } else {
                    // Vertical overlap: detour below both views, or above both when below would
                    // pass this view's height.
                    if (minState > 6) {
                        outPath = new ArrayList<>();

                        // start from connector of startView
                        outPath.add(startPoint);
                        // outside point of startView
                        PointF fromJunction = startView.convertToView(startPin.getOutsidePinRight(), this);
                        outPath.add(fromJunction);

                        // outside point of endView
                        PointF toJunction = endView.convertToView(endPin.getOutsidePinLeft(), this);
                        float startJunctionY = 0;
                        if (Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + ROUTE_MARGIN * density < getHeight()) {
                            startJunctionY = Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + ROUTE_MARGIN * density;
                        } else {
                            startJunctionY = Math.min(startView.getY(), endView.getY()) - ROUTE_MARGIN * density;
                        }

                        outPath.add(new PointF(fromJunction.x, startJunctionY));
                        outPath.add(new PointF(toJunction.x, startJunctionY));
                        outPath.add(toJunction);

                        // end point
                        outPath.add(endPoint);
                    }

                }
            }
        }

        // Empty when no opposite-side pairing matched; buildRoute then scores this route as 1000.
        return outPath;
    }

    /** Routes between pins on perpendicular sides */
    private List<PointF> buildCornerRoute(PinObj startPin, BaseComponentView startView, PinObj endPin, BaseComponentView endView) {

        // For perpendicular sides the relative quadrant of the end pin picks the shape; within
        // each pairing the quadrant tests use strict comparisons, so pins sharing an x or y
        // produce no route there.
        PointF startPoint = startView.getPinPosition(startPin, this);
        PointF endPoint = endView.getPinPosition(endPin, this);

        // A three-point L scores 3 and every other shape 5, so an L found in one pairing cannot be
        // replaced by a later pairing's longer shape.
        int minState = 1000;

        List<PointF> corner = new ArrayList<>();

        // レフト-トップ
        if ((startPin.outsideSides & SIDE_LEFT) == SIDE_LEFT && (endPin.outsideSides & SIDE_TOP) == SIDE_TOP) {
            // End below and left of a left pin: an L, e.g. start (300,100), end (100,250) gives
            // (300,100), (100,100), (100,250).
            if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(endPoint.x, startPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            // End above and right: leave left to the outside point, rise to the level of the end's
            // top outside point, cross over and drop into the pin.
            if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinTop(), this);
                    corner.add(new PointF(convertStart.x, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End below and right: leave left, go down halfway between the outside point and the
            // end, cross to the end's x, then down into the top pin.
            if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    corner.add(convertStart);
                    corner.add(new PointF(convertStart.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(new PointF(endPoint.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End above and left: cross halfway, rise to the end's top outside level, then enter
            // from above.
            if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinTop(), this);
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, startPoint.y));
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }


        }

        // トップ-レフト
        if ((startPin.outsideSides & SIDE_TOP) == SIDE_TOP && (endPin.outsideSides & SIDE_LEFT) == SIDE_LEFT) {
            // Top pin to left pin is the reverse pairing: end above and right gives an L that
            // rises first and then enters from the left.
            if (endPoint.x > startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(startPoint.x, endPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            // End below and left: rise to the outside point, cross to the end's left outside x,
            // descend and enter from the left.
            if (endPoint.x < startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinTop(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinLeft(), this);
                    corner.add(new PointF(convertEnd.x, convertStart.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End above and left: rise halfway, cross to the end's left outside point, then enter.
            if (endPoint.x < startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinLeft(), this);
                    corner.add(new PointF(startPoint.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(new PointF(convertEnd.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End below and right: rise to the outside point, cross halfway, descend to the end's
            // height and enter.
            if (endPoint.x > startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinTop(), this);
                    corner.add(convertStart);
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, convertStart.y));
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, endPoint.y));
                    corner.add(endPoint);

                    minState = 5;
                }
            }


        }

        // レフト-ボトム
        if ((startPin.outsideSides & SIDE_LEFT) == SIDE_LEFT && (endPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM) {
            // Left pin to bottom pin: end above and left gives an L that runs left and then up
            // into the pin.
            if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(endPoint.x, startPoint.y));
                    corner.add(endPoint);

                    minState = 3;
                }
            }

            // The remaining three quadrants build five-point shapes through one or both outside
            // points, mirroring the left-top pairing vertically.
            if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinBottom(), this);
                    corner.add(new PointF(convertStart.x, convertEnd.y));

                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End above and right: leave left, rise halfway, cross to the end's x and rise into
            // the bottom pin.
            if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    corner.add(convertStart);
                    corner.add(new PointF(convertStart.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(new PointF(endPoint.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // End below and left: cross halfway, drop to the end's bottom outside level, then
            // enter from below.
            if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinBottom(), this);
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, startPoint.y));
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }


        }

        // BOTTOM-LEFT
        if ((startPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM && (endPin.outsideSides & SIDE_LEFT) == SIDE_LEFT) {
            // Bottom pin to left pin: end below and right gives an L that drops first and enters
            // from the left.
            if (endPoint.x > startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(startPoint.x, endPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            if (endPoint.x < startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinLeft(), this);
                    corner.add(new PointF(convertEnd.x, convertStart.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (endPoint.x < startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinLeft(), this);
                    corner.add(new PointF(startPoint.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(new PointF(convertEnd.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (endPoint.x > startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    corner.add(convertStart);
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, convertStart.y));
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, endPoint.y));
                    corner.add(endPoint);

                    minState = 5;
                }
            }


        }

        // RIGHT-TOP
        if ((startPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT && (endPin.outsideSides & SIDE_TOP) == SIDE_TOP) {
            // Right pin to top pin: end below and right gives an L that runs right and then drops
            // into the pin.
            if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(endPoint.x, startPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            // The other quadrants mirror the left-top shapes horizontally, using the right outside
            // point of the start.
            if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinRight(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinTop(), this);
                    corner.add(new PointF(convertStart.x, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinRight(), this);
                    corner.add(convertStart);
                    corner.add(new PointF(convertStart.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(new PointF(endPoint.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinTop(), this);
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, startPoint.y));
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }
        }

        // TOP-RIGHT
        if ((startPin.outsideSides & SIDE_TOP) == SIDE_TOP && (endPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT) {
            // Top pin to right pin: end above and left gives an L that rises and then enters from
            // the right.
            if (endPoint.x < startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(startPoint.x, endPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            if (endPoint.x > startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinTop(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinRight(), this);
                    corner.add(new PointF(convertEnd.x, convertStart.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (endPoint.x > startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinRight(), this);
                    corner.add(new PointF(startPoint.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(new PointF(convertEnd.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (endPoint.x < startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinTop(), this);
                    corner.add(convertStart);
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, convertStart.y));
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, endPoint.y));
                    corner.add(endPoint);

                    minState = 5;
                }
            }
        }

        // RIGHT-BOTTOM
        if ((startPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT && (endPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM) {
            // Right pin to bottom pin: end above and right gives an L that runs right and rises
            // into the pin.
            if (startPoint.x < endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(endPoint.x, startPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            if (startPoint.x > endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinRight(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinBottom(), this);
                    corner.add(new PointF(convertStart.x, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (startPoint.x < endPoint.x && startPoint.y < endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinBottom(), this);
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, startPoint.y));
                    corner.add(new PointF((startPoint.x + convertEnd.x) / 2f, convertEnd.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (startPoint.x > endPoint.x && startPoint.y > endPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinRight(), this);
                    corner.add(convertStart);
                    corner.add(new PointF(convertStart.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(new PointF(endPoint.x, (convertStart.y + endPoint.y) / 2f));
                    corner.add(endPoint);

                    minState = 5;
                }
            }
        }

        // BOTTOM-RIGHT
        if ((startPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM && (endPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT) {
            // Bottom pin to right pin: end below and left gives an L that drops and enters from
            // the right.
            if (endPoint.x < startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 3) {
                    corner.clear();
                    corner.add(startPoint);
                    corner.add(new PointF(startPoint.x, endPoint.y));
                    corner.add(endPoint);
                    minState = 3;
                }
            }

            if (endPoint.x > startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    corner.add(convertStart);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinRight(), this);
                    corner.add(new PointF(convertEnd.x, convertStart.y));
                    corner.add(convertEnd);
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            if (endPoint.x < startPoint.x && endPoint.y < startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertStart = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    corner.add(convertStart);
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, convertStart.y));
                    corner.add(new PointF((convertStart.x + endPoint.x) / 2f, endPoint.y));
                    corner.add(endPoint);

                    minState = 5;
                }
            }

            // This last shape does not lower minState, which has no effect because nothing follows
            // it.
            if (endPoint.x > startPoint.x && endPoint.y > startPoint.y) {
                if (minState > 5) {
                    corner.clear();
                    corner.add(startPoint);
                    PointF convertEnd = endView.convertToView(endPin.getOutsidePinRight(), this);
                    corner.add(new PointF(startPoint.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(new PointF(convertEnd.x, (startPoint.y + convertEnd.y) / 2f));
                    corner.add(convertEnd);
                    corner.add(endPoint);
                }
            }
        }


        // Empty when no perpendicular pairing or quadrant matched.
        return corner;
    }

    /** Routes between pins on the same side */
    private List<PointF> buildSameSideRoute(PinObj startPin, BaseComponentView startView, PinObj endPin, BaseComponentView endView) {
        // Same-side pins need the route to leave and re-enter in the same direction, so each
        // pairing tests whether one pin lies outside the other view's span before choosing a
        // four-point shape.
        PointF startPoint = startView.getPinPosition(startPin, this);
        PointF endPoint = endView.getPinPosition(endPin, this);

        int startViewWidth = startView.getWidth();
        int startViewHeight = startView.getHeight();
        int endViewWidth = endView.getWidth();
        int endViewHeight = endView.getHeight();

        // Gap between components and the detour run, in pixels.
        float mainPipe = ROUTE_MARGIN * density;
        int minState = 1000;

        List<PointF> outPath = new ArrayList<>();

        // TOP-TOP
        if ((startPin.outsideSides & SIDE_TOP) == SIDE_TOP && (endPin.outsideSides & SIDE_TOP) == SIDE_TOP) {
            // Start lower than end and beside the end view horizontally: rise to the end's top
            // outside level, cross and drop into the end pin, four points.
            if (startPoint.y > endPoint.y && (startPoint.x < endView.getX() || startPoint.x> endView.getX()+ endViewWidth) ) {
                if (minState > 4) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF tempP = endView.convertToView(endPin.getOutsidePinTop(), this);
                    outPath.add(new PointF(startPoint.x, tempP.y));
                    outPath.add(tempP);
                    outPath.add(endPoint);

                    minState = 4;
                }
            } else if (startPoint.y <= endPoint.y && (endPoint.x < startView.getX()||
                   endPoint.x> startView.getX()+ startViewWidth ) ) {
                // Start higher or level and the end beside the start view: rise to the start's top
                // outside point, cross to the end's x and drop into it.
                if (minState > 4) {
                    outPath.clear();
                    // 4 points
                    outPath.add(startPoint);
                    PointF tempP = startView.convertToView(startPin.getOutsidePinTop(), this);
                    outPath.add(tempP);
                    outPath.add(new PointF(endPoint.x, tempP.y));
                    outPath.add(endPoint);

                    minState = 4;
                }
            } else {
                // Otherwise the pins lie over each other's views, so the wire rises from both pins
                // and joins them through a vertical run beside both views.
                if (minState > 6) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinTop(), this);
                    outPath.add(fromJunction);

                    PointF toJunction = endView.convertToView(endPin.getOutsidePinTop(), this);

                    float startJunctionX;
                    // The run goes right of both views when that fits in this view's width,
                    // otherwise left of both.
                    if (Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + mainPipe < getWidth()) {
                        startJunctionX = Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + mainPipe;
                    } else {
                        startJunctionX = Math.min(startView.getX(), endView.getX()) - mainPipe;
                    }

                    outPath.add(new PointF(startJunctionX, fromJunction.y));
                    outPath.add(new PointF(startJunctionX, toJunction.y));
                    outPath.add(toJunction);

                    outPath.add(endPoint);
                    minState = 6;
                }

            }

        }

        // BOTTOM-BOTTOM
        if ((startPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM && (endPin.outsideSides & SIDE_BOTTOM) == SIDE_BOTTOM) {
            // Bottom-bottom mirrors top-top: the end higher and beside the start view drops from
            // the start's outside point, crosses and rises into the end.
            if (endPoint.y < startPoint.y && (endPoint.x < startView.getX()||
                    endPoint.x> startView.getX()+ startViewWidth )) {
                if (minState > 4) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF tempP = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    outPath.add(tempP);
                    outPath.add(new PointF(endPoint.x, tempP.y));
                    outPath.add(endPoint);

                    minState = 4;
                }
            } else if (endPoint.y >= startPoint.y && (startPoint.x < endView.getX()||
                    startPoint.x> endView.getX()+ endViewWidth )) {
                // End lower or level and start beside the end view: drop to the end's bottom
                // outside level, cross, then rise into the end.
                if (minState > 4) {
                    outPath.clear();
                    // 4 points
                    outPath.add(startPoint);
                    PointF tempP = endView.convertToView(endPin.getOutsidePinBottom(), this);
                    outPath.add(new PointF(startPoint.x, tempP.y));
                    outPath.add(tempP);
                    outPath.add(endPoint);

                    minState = 4;
                }
            } else {
                // Overlapping spans: both ends drop to their outside points and join through a
                // vertical run beside both views.
                if (minState > 6) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinBottom(), this);
                    outPath.add(fromJunction);

                    PointF toJunction = endView.convertToView(endPin.getOutsidePinBottom(), this);

                    float startJunctionX;
                    if (Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + mainPipe < getWidth()) {
                        startJunctionX = Math.max(startView.getX() + startViewWidth, endView.getX() + endViewWidth) + mainPipe;
                    } else {
                        startJunctionX = Math.min(startView.getX(), endView.getX()) - mainPipe;
                    }

                    outPath.add(new PointF(startJunctionX, fromJunction.y));
                    outPath.add(new PointF(startJunctionX, toJunction.y));
                    outPath.add(toJunction);

                    outPath.add(endPoint);
                    minState = 6;
                }
            }

        }

        // LEFT-LEFT
        if ((startPin.outsideSides & SIDE_LEFT) == SIDE_LEFT && (endPin.outsideSides & SIDE_LEFT) == SIDE_LEFT) {
            // Left-left: start left of end and the end outside the start view's vertical span:
            // leave left to the outside point, move vertically to the end's height, then enter.
            if (startPoint.x < endPoint.x && (endPoint.y < startView.getY()||
                    endPoint.y> startView.getY()+ startViewHeight)) {
                if (minState > 4) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF tempP = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    outPath.add(tempP);
                    outPath.add(new PointF(tempP.x, endPoint.y));
                    outPath.add(endPoint);

                    minState = 4;
                }

            } else if (startPoint.x >= endPoint.x && (startPoint.y < endView.getY()||
                    startPoint.y> endView.getY()+ endViewHeight )) {
                // Start right of or level with the end and outside the end view's vertical span:
                // move left to the end's outside x, then vertically, then in.
                if (minState > 4) {
                    outPath.clear();
                    // 4 points
                    outPath.add(startPoint);
                    PointF tempP = endView.convertToView(endPin.getOutsidePinLeft(), this);
                    outPath.add(new PointF(tempP.x, startPoint.y));
                    outPath.add(tempP);
                    outPath.add(endPoint);

                    minState = 4;
                }

            } else {
                // Overlapping spans: both ends leave to their left outside points and join through
                // a horizontal run below both views, or above both when below would pass this
                // view's height.
                if (minState > 6) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinLeft(), this);
                    outPath.add(fromJunction);

                    PointF toJunction = endView.convertToView(endPin.getOutsidePinLeft(), this);


                    float startJunctionY;
                    // ROUTE_MARGIN below the lower bottom edge when it fits inside this view's
                    // height.
                    if (Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + mainPipe < getHeight()) {
                        startJunctionY = Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + mainPipe;
                    } else {
                        startJunctionY = Math.min(startView.getY(), endView.getY()) - mainPipe;
                    }

                    outPath.add(new PointF(fromJunction.x, startJunctionY));
                    outPath.add(new PointF(toJunction.x, startJunctionY));
                    outPath.add(toJunction);

                    outPath.add(endPoint);
                    minState = 6;
                }

            }

        }

        // RIGHT-RIGHT
        if ((startPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT && (endPin.outsideSides & SIDE_RIGHT) == SIDE_RIGHT) {
            // Right-right mirrors left-left with the right outside points.
            if (startPoint.x > endPoint.x && (endPoint.y < startView.getY()||
                    endPoint.y> startView.getY()+ startViewHeight )) {
                if (minState > 4) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF tempP = startView.convertToView(startPin.getOutsidePinRight(), this);
                    outPath.add(tempP);
                    outPath.add(new PointF(tempP.x, endPoint.y));
                    outPath.add(endPoint);
                }

            } else if (startPoint.x < endPoint.x && (startPoint.y < endView.getY()||
                    startPoint.y> endView.getY()+ endViewHeight )) {
                if (minState > 4) {
                    outPath.clear();
                    // 4 points
                    outPath.add(startPoint);
                    PointF tempP = endView.convertToView(endPin.getOutsidePinRight(), this);
                    outPath.add(new PointF(tempP.x, startPoint.y));
                    outPath.add(tempP);
                    outPath.add(endPoint);
                }

            } else {
                // Overlap case: join through a horizontal run below both views, or above them.
                if (minState > 6) {
                    outPath.clear();
                    outPath.add(startPoint);
                    PointF fromJunction = startView.convertToView(startPin.getOutsidePinRight(), this);
                    outPath.add(fromJunction);

                    PointF toJunction = endView.convertToView(endPin.getOutsidePinRight(), this);


                    float startJunctionY;
                    if (Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + mainPipe < getHeight()) {
                        startJunctionY = Math.max(startView.getY() + startViewHeight, endView.getY() + endViewHeight) + mainPipe;
                    } else {
                        startJunctionY = Math.min(startView.getY(), endView.getY()) - mainPipe;
                    }

                    outPath.add(new PointF(fromJunction.x, startJunctionY));
                    outPath.add(new PointF(toJunction.x, startJunctionY));
                    outPath.add(toJunction);

                    outPath.add(endPoint);
                }

            }

        }


        // Empty when neither pin pairing shares a side.
        return outPath;
    }

    /** ይዘቱ ሙሉ ለሙሉ ተጸዳ*/
    public void clearAll() {
        // Drops every child view and empties both lists; the preview's points are cleared too so
        // onDraw cannot show a stale line.
        super.removeAllViews();
        componentViews.clear();
        circuits.clear();

        // newCircuit is null until the first startLine.
        if (newCircuit != null) {
            newCircuit.getListPoints().clear();
            newCircuit.rebuildPaths();
        }
        invalidate();
    }

    /**
     * Marks the junction where a wire end was released on selectedJunctionCircuit: locates the
     * segment under the point, fetches the junction view there and rotates it to face the anchored
     * pin.
     */
    public void drawJunctionLine(float touchXLine, float touchYLine) {
        // findCircuitAt must have run first; with no wire found nothing happens.
        if (selectedJunctionCircuit == null) {
            Logger.debug(TAG, "drawJunctionLine: selectedJunctionCircuit NULL");
            return;
        }
        PointF startPoint = null;
        PointF endPoint = null;

        // Segment i joins points i and i+1; a segment is taken only if the touch is inside its
        // path and near its line, and the first such segment wins.
        for (int i = 0; i < selectedJunctionCircuit.getListPaths().size(); i++) {
            Path path = selectedJunctionCircuit.getListPaths().get(i);
            if (SimulatorUtils.isPointInPath(context, path, new PointF(touchXLine, touchYLine))) {
                PointF sPoint = selectedJunctionCircuit.getListPoints().get(i);
                PointF ePoint = selectedJunctionCircuit.getListPoints().get(i + 1);
                // Point-to-line nearness narrows the path hit to the actual segment.
                if (SimulatorUtils.isPointNearLine(sPoint, ePoint, new PointF(touchXLine, touchYLine))) {
                    junctionIndex = i;
                    startPoint = selectedJunctionCircuit.getListPoints().get(i);
                    endPoint = selectedJunctionCircuit.getListPoints().get(i + 1);
                    break;
                }
            }
        }


        // a moved end point keeps the pin at the other end as its start pin
        if (selectType == SelectType.MOVE_POINT) {
            // Moving the start point leaves the end pin as the anchor and moving the end point
            // leaves the start pin, so addJunctionLine routes the replacement wire from the end
            // that stays put.
            if (pointIndex == 0) {
                selectedPinId = selectedCircuit.getIdPinEnd();
                startPin = selectedCircuit.getEndView().findPin(selectedPinId);

            } else if (pointIndex == selectedCircuit.getListPoints().size() - 1) {
                selectedPinId = selectedCircuit.getIdPinStart();
                startPin = selectedCircuit.getStartView().findPin(selectedPinId);
            }
        }
        // A NullPointerException from any step here, such as no segment under the touch, no view
        // for the pin or no listener, is caught and printed and the remaining steps are skipped.
        try {
            BaseComponentView cView = findViewByPinId(selectedPinId);
            PointF connectorPoint = cView.getPinPosition(startPin, this);
            junctionView = junctionListener.getViewAt(touchXLine, touchYLine);
            // routeDirection returns 0, 90, 180 or 270 depending on which side of the segment the
            // connector pin lies.
            int direction = routeDirection(startPoint, endPoint, connectorPoint);
            junctionView.setRotate(direction);
            junctionView.setDrawJunctionLine(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires newCircuit to exist; empties the preview and the highlight circle.
     */
    public void clearCurrentLine() {
        newCircuit.getListPoints().clear();
        newCircuit.rebuildPaths();
        tempPath.reset();
    }

    /**
     * Commits newCircuit by replacing its points with a route from startPin to endPin on endView;
     * endPin must already be set, as onTouchUp does, and the touch coordinates are not used for
     * routing.
     */
    public void finishLine(float touchXLine, float touchYLine, BaseComponentView endView, String notFoundPinId) {

        Logger.debug(TAG, "drawLineEnd");
        lastPinId = notFoundPinId;
        // The start view is looked up from selectedPinId rather than taken from a field.
        BaseComponentView startView = findViewByPinId(selectedPinId);
        // buildRoute may return an empty list, in which case the committed wire has no points.
        List<PointF> pointList = buildRoute(startPin, startView, endPin, endView);
        newCircuit.getListPoints().clear();
        newCircuit.getListPoints().addAll(pointList);
        newCircuit.rebuildPaths();

        newCircuit.setIdPinEnd(notFoundPinId);
        newCircuit.setEndView(endView);
        // save link circuit to 2 componentViews
        startView.getmListCircuits().add(newCircuit);
        endView.getmListCircuits().add(newCircuit);
        // The wire is listed in both end views and in circuits, the three places removal code
        // later searches.
        circuits.add(newCircuit);

        // History writes are enabled just before the listener runs so the change can be recorded.
        if (circuitChangeListener != null) {
            SimulatorHistory.setAllowToWrite(true);
            circuitChangeListener.onCircuitLoaded(newCircuit);
        }
    }

    /**
     * Updates the preview of a new wire while the finger moves: a routed line when a valid target
     * pin is under the touch, otherwise a freehand elbow line from the start point.
     */
    public void onDragLine(float touchXLine, float touchYLine) {

        // Scrolls the parent before drawing so the edge jump does not wait for the next event.
        autoScrollNearEdge(touchXLine, touchYLine);

        float dx = Math.abs(touchXLine - touchX);
        float dy = Math.abs(touchYLine - touchY);
        // Moves under 4 pixels on both axes are ignored; from (100,100) to (102,103) nothing
        // changes. In CREATE_LINE_WITHOUT_DRAG every call redraws.
        if (dx >= 4 || dy >= 4 || selectType == SelectType.CREATE_LINE_WITHOUT_DRAG) {
            touchX = touchXLine;
            touchY = touchYLine;

            // The highlight circle has a radius of 15 dp around the finger.
            tempPath.reset();
            tempPath.addCircle(touchX, touchY, touchRadius * density, Path.Direction.CW);

            // The pin at the other end is selectedPinId, so pins on the start component are never
            // targets.
            PinObj touchedPin = findTargetPin(touchXLine, touchYLine, selectedPinId);
            if (touchedPin != null) {
                Logger.debug(TAG, "drawLineMove: touched on pin");
                // Both views are looked up from the pins' ids for the routing builders.
                BaseComponentView startView = findViewByPinId(startPin.getPinId());
                BaseComponentView endView = findViewByPinId(touchedPin.getPinId());
                List<PointF> pointList = buildRoute(startPin, startView, touchedPin, endView);
                newCircuit.getListPoints().clear();
                newCircuit.getListPoints().addAll(pointList);
                newCircuit.rebuildPaths();
                linePaint.setColor(Color.BLUE);
                linePaint.setPathEffect(null);
            } else {
                Logger.debug(TAG, "drawLineMove: flagTouchedPin=" + pinTouched);
                // Freehand shape: when vertical movement dominates, the jog is a horizontal step
                // at the middle height, otherwise a vertical step at the middle width.
                float middleX = (touchXLine + startX) / 2f;
                float middleY = (startY + touchYLine) / 2f;
                // Start (100,100) and touch (160,400): 60 < 300, so the bends are (100,250) and
                // (160,250).
                if (Math.abs(touchXLine - startX) < Math.abs(touchYLine - startY)) {
                    elbowPoint1.set(startX, middleY);
                    elbowPoint2.set(touchX, middleY);
                } else {
                    elbowPoint1.set(middleX, startY);
                    elbowPoint2.set(middleX, touchY);
                }
                // The list always has four points here, the start, two bends and the finger.
                newCircuit.getListPoints().clear();
                newCircuit.getListPoints().add(new PointF(startX, startY));
                newCircuit.getListPoints().add(elbowPoint1);
                newCircuit.getListPoints().add(elbowPoint2);
                newCircuit.getListPoints().add(new PointF(touchX, touchY));
                newCircuit.rebuildPaths();

                // solid blue over another circuit, dashed red elsewhere
                if (!pinTouched) {
                    // Passing true lets any wire count as a junction target, since a new wire is
                    // not yet in circuits.
                    if (findCircuitAt(touchXLine, touchYLine, true)) {
                        linePaint.setColor(Color.BLUE);
                        linePaint.setPathEffect(null);
                    } else {
                        linePaint.setColor(errorColor);
                        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
                    }
                }
            }
        }

    }

    /**
     * Begins a new wire at a pin: newCircuit gets one point at the pin, the pin id and the start
     * view; the preview starts dashed in errorColor.
     */
    public void startLine(float touchXLine, float touchYLine, BaseComponentView singleView, String pinId) {
        Logger.debug(TAG, "drawLineStart");
        // The colour and effect are reset here because onDragLine may have left them solid blue
        // from the previous wire.
        linePaint.setColor(errorColor);
        linePaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        selectedPinId = pinId;
        // Fresh bend points, since the old objects may be held by the previous preview's point
        // list.
        elbowPoint1 = new PointF();
        elbowPoint2 = new PointF();

        // touched: add starting point
        newCircuit = new BaseCircuit(context);
        // Gives the new wire the same pixel point radius as all other wires.
        newCircuit.setCircle_radius(circleRadius);
        PointF start = new PointF();
        start.set(touchXLine, touchYLine);
        newCircuit.addPoint(start);

        // drawPath marks the start with a small circle of startCircleRadius pixels.
        drawPath = new Path();
        drawPath.addCircle(touchXLine, touchYLine, startCircleRadius, Path.Direction.CCW);

        newCircuit.setIdPinStart(pinId);
        // The start view comes from the pin id; the singleView argument is not used.
        BaseComponentView singleView2 = findViewByPinId(pinId);
        newCircuit.setStartView(singleView2);

        // startX/startY anchor the freehand preview, and touchX/touchY are the baseline for the 4
        // pixel move threshold in onDragLine.
        touchX = touchXLine;
        touchY = touchYLine;
        startX = touchXLine;
        startY = touchYLine;
    }

    /**
     * Ends an EDIT_LINE gesture: restores the solid style and, if a bend point was inserted,
     * either merges it into another point of the wire or leaves it at the release position, then
     * reports the change.
     */
    public void finishEditLine(float touchXLine, float touchYLine) {
        selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
        tempPath.reset();

        // nothing to do if the line was not dragged
        if (!isDraggingLine) {
            return;
        }
        // index counts the point circles checked so far, matching the point list positions.
        int index = 0;
        selectedCircuit.getListCircles();
        List<Path> listTmp = selectedCircuit.getListCircles();
        // The bend inserted by updateEditLine sits at pointIndex + 1.
        int movePointIndex = pointIndex + 1;

        for (Path hitPath : listTmp) {
            // Released on the circle of another point: the points between the bend and that point
            // are removed.
            if (SimulatorUtils.isPointInPath(context, hitPath, new PointF(touchXLine, touchYLine)) && index != movePointIndex) {
                // dropped onto another point: remove the points in between
                int tmp = Math.abs(movePointIndex - index);
                // Points 0..5, pointIndex 1, bend at 2, dropped on circle 0: index 0 < 2 so
                // removal starts at 1, twice, leaving points 0,3,4,5; dropped on circle 4 instead,
                // index 2 is removed twice, leaving 0,1,4,5.
                if (index < movePointIndex) movePointIndex = index + 1;
                while (tmp > 0) {
                    selectedCircuit.removePoint(movePointIndex);
                    tmp--;
                }
                // Paths must be rebuilt after every change to the point list, as onDraw and the
                // hit tests read the paths.
                selectedCircuit.rebuildPaths();
                if (circuitChangeListener != null) {
                    SimulatorHistory.setAllowToWrite(true);
                    circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
                }
                return;
            }
            index++;
        }

        // No point under the release: the bend takes the final finger position.
        selectedCircuit.getListPoints().get(pointIndex + 1).set(touchXLine, touchYLine);
        selectedCircuit.rebuildPaths();
        if (circuitChangeListener != null) {
            SimulatorHistory.setAllowToWrite(true);
            circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
        }

    }

    /**
     * Tracks the finger during EDIT_LINE: once the finger has moved far enough a bend point is
     * inserted after the touched segment's start and then follows the finger.
     */
    public void updateEditLine(float touchXLine, float touchYLine) {
        autoScrollNearEdge(touchXLine, touchYLine);
        touchX = touchXLine;
        touchY = touchYLine;

        // The bend is added only once per gesture; isDraggingLine records that it exists.
        if (!isDraggingLine) {
            // More than 10 pixels on either axis from the touch-down point counts as a drag;
            // smaller jitters leave the wire untouched.
            if (Math.abs(touchXLine - startX) > 10 || Math.abs(touchY - startY) > 10) {
                isDraggingLine = true;
                // insert a new bend point after the touched segment's start
                selectedCircuit.insertPoint(new PointF(touchXLine, touchYLine), pointIndex + 1);
                selectedCircuit.rebuildPaths();
            }

        }
        // Keeping pointIndex + 1 as the bend's index depends on the insert above.
        if (isDraggingLine) {
            selectedCircuit.getListPoints().get(pointIndex + 1).set(touchXLine, touchYLine);
            selectedCircuit.rebuildPaths();
        }

        // Solid style signals that selectedCircuit.isPinTouched reports the finger position,
        // dashed otherwise.
        if (selectedCircuit.isPinTouched(touchXLine, touchYLine)) {
            selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
        }else{
            selectedCircuit.setStypeLine(BaseCircuit.STYLE_DASHED);
        }

        // Moves the highlight circle to the finger.
        tempPath.reset();
        tempPath.addCircle(touchXLine, touchYLine, touchRadius * density, Path.Direction.CW);
    }

    /**
     * Prepares an EDIT_LINE gesture: snapshots the wire for the listener, records the touch-down
     * point for the drag threshold and shows the wire dashed.
     */
    public void startEditLine(float touchXLine, float touchYLine) {
        // The snapshot is a new BaseCircuit loaded from selectedCircuit's string form, so later
        // edits to selectedCircuit do not reach it through shared objects.
        junctionCircuit = new BaseCircuit(context);
        junctionCircuit.loadFromJson(selectedCircuit.toString());
        touchX = touchXLine;
        touchY = touchYLine;
        startX = touchXLine;
        startY = touchYLine;
        // Reset per gesture so a new bend is inserted only after this gesture's own drag.
        isDraggingLine = false;
        selectedCircuit.setStypeLine(BaseCircuit.STYLE_DASHED);
    }

    public void resetMovingPoint(float touchXLine, float touchYLine) {
        selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
        tempPath.reset();
        // restore the circuit saved when the move started
        selectedCircuit.loadFromJson(backupCircuit.toString());
        // Undoes a point drag by loading the state saved in startMovePoint; startMovePoint must
        // have run for this gesture.
        selectedCircuit.rebuildPaths();
    }

    /**
     * Finishes a MOVE_POINT gesture: an end point is moved onto the given pin of scanView and the
     * wire is relinked to that view, while a middle point is moved or merged into another point.
     */
    public void attachMovingPoint(float touchXLine, float touchYLine, String notFoundPinId, BaseComponentView scanView) {
        selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
        tempPath.reset();

        // Start point: the wire leaves the old start view's list and joins scanView's, and its
        // start pin id changes.
        if (pointIndex == 0) {
            selectedCircuit.getListPoints().get(pointIndex).set(touchXLine, touchYLine);
            selectedCircuit.rebuildPaths();
            selectedCircuit.getStartView().getmListCircuits().remove(selectedCircuit);
            scanView.getmListCircuits().add(selectedCircuit);
            selectedCircuit.setStartView(scanView);
            selectedCircuit.setIdPinStart(notFoundPinId);
            if (circuitChangeListener != null) {
                SimulatorHistory.setAllowToWrite(true);
                circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
            }

        } else if (pointIndex == selectedCircuit.getListCircles().size() - 1) {
            // End point, found by comparing with the number of point circles: relinked the same
            // way at the end side.
            selectedCircuit.getListPoints().get(pointIndex).set(touchXLine, touchYLine);
            selectedCircuit.rebuildPaths();
            selectedCircuit.getEndView().getmListCircuits().remove(selectedCircuit);
            scanView.getmListCircuits().add(selectedCircuit);
            selectedCircuit.setEndView(scanView);
            selectedCircuit.setIdPinEnd(notFoundPinId);
            if (circuitChangeListener != null) {
                SimulatorHistory.setAllowToWrite(true);
                circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
            }
        } else {
            // Middle point: scanView and notFoundPinId are null here and unused.
            int index = 0;
            selectedCircuit.getListCircles();
            List<Path> listTmp = selectedCircuit.getListCircles();

            for (Path hitPath : listTmp) {
                if (SimulatorUtils.isPointInPath(context, hitPath, new PointF(touchXLine, touchYLine))) {
                    // A drop on the point's own circle falls through and the point is simply
                    // moved.
                    if (index != pointIndex) {
                        // dropped onto another point: remove the points in between
                        int tmp = Math.abs(pointIndex - index);
                        // Points 0..5, pointIndex 2, dropped on circle 4: two removals at index 2
                        // leave 0,1,4,5; dropped on circle 0: removal starts at 1 and leaves
                        // 0,3,4,5.
                        int removeIndex = pointIndex;
                        if (index < removeIndex) removeIndex = index + 1;
                        while (tmp > 0) {
                            selectedCircuit.removePoint(removeIndex);
                            tmp--;
                        }
                        selectedCircuit.rebuildPaths();
                        if (circuitChangeListener != null) {
                            SimulatorHistory.setAllowToWrite(true);
                            circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
                        }
                        return;
                    }
                }
                index++;
            }

            // No other point under the release: the point stays where it was dropped.
            selectedCircuit.getListPoints().get(pointIndex).set(touchXLine, touchYLine);
            selectedCircuit.rebuildPaths();
            if (circuitChangeListener != null) {
                SimulatorHistory.setAllowToWrite(true);
                circuitChangeListener.onCircuitConnected(touchScrollX, touchScrollY, junctionCircuit, releaseScrollX, releaseScrollY, selectedCircuit);
            }
        }
    }

    /**
     * Drags one point of selectedCircuit with the finger and shows solid or dashed style depending
     * on whether the drop would be accepted.
     */
    public void moveCircuitPoint(float touchXLine, float touchYLine) {
        autoScrollNearEdge(touchXLine, touchYLine);
        touchX = touchXLine;
        touchY = touchYLine;

        // The point and its two adjoining segments are rebuilt on every move.
        selectedCircuit.getListPoints().get(pointIndex).set(touchXLine, touchYLine);
        selectedCircuit.rebuildPaths();

        // For an end point the target test passes the pin at the opposite end, so findTargetPin
        // refuses pins on that end's component.
        if (pointIndex == 0 || pointIndex == selectedCircuit.getListPoints().size() - 1) {
            String pinId = "";
            if (pointIndex == 0) {
                pinId = selectedCircuit.getIdPinEnd();
            } else if (pointIndex == selectedCircuit.getListPoints().size() - 1) {
                pinId = selectedCircuit.getIdPinStart();
            }
            // pointIndex also tells findTargetPin that the wire's own pin at the moved end is
            // acceptable.
            PinObj pinObj = findTargetPin(touchXLine, touchYLine, pinId);
            if (pinObj != null) {
                selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
            } else if (!pinTouched) {
                // No pin under the finger: solid when over another wire, which would make a
                // junction; false excludes selectedCircuit itself.
                if (findCircuitAt(touchXLine, touchYLine, false)) {
                    selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
                } else {
                    selectedCircuit.setStypeLine(BaseCircuit.STYLE_DASHED);
                }
            }
        } else {
            // Middle points use the circuit's own isPinTouched test for the style.
            if (selectedCircuit.isPinTouched(touchXLine, touchYLine)) {
                selectedCircuit.setStypeLine(BaseCircuit.STYLE_SOLID);
            } else {
                selectedCircuit.setStypeLine(BaseCircuit.STYLE_DASHED);
            }
        }

        tempPath.reset();
        tempPath.addCircle(touchXLine, touchYLine, touchRadius * density, Path.Direction.CW);
    }

    /**
     * Prepares MOVE_POINT: one snapshot goes to the listener with the result, the other is kept
     * for resetMovingPoint and addJunctionLine, and the wire is shown dashed during the drag.
     */
    public void startMovePoint(float touchXLine, float touchYLine) {
        junctionCircuit = new BaseCircuit(context);
        junctionCircuit.loadFromJson(selectedCircuit.toString());
        backupCircuit = new BaseCircuit(context);
        backupCircuit.loadFromJson(selectedCircuit.toString());
        selectedCircuit.setStypeLine(BaseCircuit.STYLE_DASHED);
    }

    /** Finds the circuit whose point (MOVE_POINT) or segment (EDIT_LINE) is under the touch */
    public BaseCircuit findCircuitOnPath(float touchXLine, float touchYLine, List<BaseCircuit> circuits) {

        // Points are tested before segments in a separate pass, so a touch on a point circle
        // selects MOVE_POINT even where it also lies on a segment; pointIndex and selectType are
        // set as side effects.
        for (BaseCircuit circuit : circuits) {
            List<Path> listTmp = circuit.getListCircles();

            for (int i = 0; i < listTmp.size(); i++) {
                // pointIndex is assigned before the hit test, so after a miss it holds the last
                // index tried.
                pointIndex = i;
                Path tmpPath = listTmp.get(i);
                PointF touched = new PointF();
                touched.set(touchXLine, touchYLine);
                if (SimulatorUtils.isPointInPath(context, tmpPath, touched)) {
                    selectType = SelectType.MOVE_POINT;
                    // The hit circle and the segments touching the point are reset so they are not
                    // drawn until the next rebuildPaths; a middle point at index 2 clears segments
                    // 1 and 2.
                    tmpPath.reset();

                    // The first point has only segment 0 after it and the last point only the
                    // segment before it.
                    if (pointIndex == 0) {
                        // 最初の点
                        circuit.getListPaths().get(pointIndex).reset();
                    } else if (pointIndex == circuit.getListCircles().size() - 1) {
                        //最後の点
                        circuit.getListPaths().get(pointIndex - 1).reset();
                    } else {
                        // 中間の点
                        circuit.getListPaths().get(pointIndex - 1).reset();
                        circuit.getListPaths().get(pointIndex).reset();
                    }
                    invalidate();
                    return circuit;
                }

            }
        }

        // Second pass over segments: segment i pairs points i and i+1, and pointIndex is left at
        // the segment index that updateEditLine inserts after.
        for (BaseCircuit circuit : circuits) {
            List<Path> listTmp = circuit.getListPaths();
            for (int i = 0; i < listTmp.size(); i++) {
                // The path hit alone can be loose, so the nearness test against the straight line
                // decides.
                pointIndex = i;
                Path hitPath = listTmp.get(i);
                PointF startPoint = circuit.getListPoints().get(pointIndex);
                PointF endPoint = circuit.getListPoints().get(pointIndex + 1);
                PointF point = new PointF();
                point.set(touchXLine, touchYLine);
                if (SimulatorUtils.isPointInPath(context, hitPath, point)) {
                    if (SimulatorUtils.isPointNearLine(startPoint, endPoint, point)) {
                        selectType = SelectType.EDIT_LINE;
                        return circuit;
                    }
                }
            }
        }

        // No hit: selectType stays as the caller left it.
        return null;
    }

    /**
     * Finds the first wire in circuits whose line is under the point and stores it in
     * selectedJunctionCircuit; false when none.
     */
    private boolean findCircuitAt(float touchXLine, float touchYLine, boolean checkID) {
        // Cleared first so a miss leaves no stale junction target for drawJunctionLine.
        selectedJunctionCircuit = null;

        for (int j = 0; j < circuits.size(); j++) {
            BaseCircuit circuit = circuits.get(j);

            if (circuit.isLineTouched(touchXLine, touchYLine)) {
                if (checkID) {
                    selectedJunctionCircuit = circuit;
                    return true;
                } else {
                    // With checkID false the wire being moved is skipped by id, so a dragged end
                    // cannot form a junction on its own wire; selectedCircuit must then be
                    // non-null.
                    if (selectedCircuit.getId() == circuit.getId()) continue;
                    selectedJunctionCircuit = circuit;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Re-anchors every wire attached to the view after it moved or rotated; a wire with both ends
     * on that view gets both ends updated.
     */
    public void updateCircuitsForView(BaseComponentView view, List<BaseCircuit> circuits) {
        for (BaseCircuit circuit : circuits) {
            if (circuit.getStartViewId().equals(view.getViewId())) {
                updateCircuitEnd(circuit, view, false);
            }
            if (circuit.getEndViewId().equals(view.getViewId())) {
                updateCircuitEnd(circuit, view, true);
            }
        }
    }

    /**
     * Finishes an ongoing edit, move or creation by replaying a touch-up at the last finger
     * position; the position is turned back into screen coordinates because onTouchUp subtracts
     * the view's screen location.
     */
    public void refreshSelection(){
        if(selectType != SelectType.NONE && selectType != SelectType.MOVE_COMPONENT){
            int[] l = new int[2];
            getLocationOnScreen(l);
            onTouchUp(touchX+l[0], touchY+l[1]);
            invalidate();
        }

    }

    /**
     * Removes wires whose first or last point no longer lies on a pin of either end view,
     * reporting each through onCircuitCreated, the same callback used when a wire is deleted.
     */
    public void validateCircuits(){
        // Iterating a copy lets circuits shrink inside the loop without disturbing the iteration.
        for (BaseCircuit circuit: new ArrayList<>(circuits)) {
            List<PointF> temp = circuit.getListPoints();
            BaseComponentView endView = circuit.getEndView();
            BaseComponentView startView = circuit.getStartView();
            int x, y;

            PointF lastPoint = temp.get(temp.size() -1);
            // The point is turned into the coordinates findPinAt expects before the hit test;
            // coordinates are truncated to int.
            PointF convertLastPoint = SimulatorUtils.convertPointToView(lastPoint, this, null);
            x = (int) convertLastPoint.x;
            y = (int) convertLastPoint.y;

            PinObj pinEndValidate = endView.findPinAt(x,y);
            PinObj pinStartValidate = startView.findPinAt(x,y);

            // A wire end counts as valid when either end view reports a pin there.
            if(pinEndValidate == null && pinStartValidate == null){
                Logger.debug("DrawLineView", "refresh - INVALID pin found: "+ circuit);
                Logger.debug("DrawLineView", "refresh - INVALID pin found: x="+lastPoint.x +", y=" + lastPoint.y);
                this.circuits.remove(circuit);
                if(circuitChangeListener != null){
                    circuitChangeListener.onCircuitCreated(circuit);
                }
            }

            // Same test for the first point.
            lastPoint = temp.get(0);
            convertLastPoint = SimulatorUtils.convertPointToView(lastPoint, this, null);
            x = (int) convertLastPoint.x;
            y = (int) convertLastPoint.y;

            pinEndValidate = endView.findPinAt(x,y);
            pinStartValidate = startView.findPinAt(x,y);

            if(pinEndValidate == null && pinStartValidate == null){
                Logger.debug("DrawLineView", "refresh - INVALID pin found: "+ circuit);
                Logger.debug("DrawLineView", "refresh - INVALID pin found: x="+lastPoint.x +", y=" + lastPoint.y);
                this.circuits.remove(circuit);
                if(circuitChangeListener != null){
                    circuitChangeListener.onCircuitCreated(circuit);
                }
            }

        }
    }

    /**
     * Unlinks the wire from circuits and from every registered view whose id equals either end's
     * view id.
     */
    public void removeCircuit(BaseCircuit circuit){
        circuits.remove(circuit);
        for (BaseComponentView view: componentViews){
            if(view.getViewId().equals(circuit.getStartViewId()) || view.getViewId().equals(circuit.getEndViewId())){
                Logger.debug(TAG, "Remove circuit from view :" + view.getViewId());
                view.getmListCircuits().remove(circuit);
            }
        }

        invalidate();
    }

    /**
     * Removes the child view and unlinks each of its wires from the view at the other end and from
     * circuits.
     */
    public void removeComponentView(BaseComponentView view){
        super.removeView(view);
        componentViews.remove(view);
        // The other end's view is looked up by pin id among componentViews, from which this view
        // was just removed.
        for (BaseCircuit circuit : view.getmListCircuits()) {
            if(circuit.getStartViewId().equals(view.getViewId())){
                BaseComponentView endView = findViewByPinId(circuit.getIdPinEnd());
                endView.getmListCircuits().remove(circuit);
            }

            if(circuit.getEndViewId().equals(view.getViewId())){
                BaseComponentView startView = findViewByPinId(circuit.getIdPinStart());
                startView.getmListCircuits().remove(circuit);
            }

            circuits.remove(circuit);
        }

        invalidate();
    }

    /** Moves the end (flag true) or start point of the circuit onto its pin of the view */
    private void updateCircuitEnd(BaseCircuit circuit, BaseComponentView view, boolean flag) {
        // A wire without points has nothing to re-anchor.
        List<PointF> points = circuit.getListPoints();
        if (points == null || points.size() == 0) {
            return;
        }

        PointF jackPoint = null;
        // flag true moves the last point onto the end pin, false moves the first point onto the
        // start pin.
        if (flag)
        {
            int sizePList = points.size();
            List<PinObj> listTmp = view.getPinList();
            for (PinObj obj : listTmp) {
                // Only a pin entry whose rotation equals the view's current rotation is used; if
                // none matches the point stays where it was.
                if (circuit.getIdPinEnd().equals(obj.getPinId()) && view.getRotate() == obj.getRotate()) {

                    jackPoint = view.getPinPosition(obj, this);
                    break;
                }
            }
            // Paths are rebuilt so the moved end is drawn and hit-tested at its new position.
            if (jackPoint != null) {
                points.get(sizePList - 1).set(jackPoint.x, jackPoint.y);
                circuit.rebuildPaths();
            }
        } else {
            List<PinObj> listTmp = view.getPinList();
            for (PinObj obj : listTmp) {
                if (circuit.getIdPinStart().equals(obj.getPinId()) && view.getRotate() == obj.getRotate()) {
                    jackPoint = view.getPinPosition(obj, this);
                    break;
                }
            }
            if (jackPoint != null) {
                points.get(0).set(jackPoint.x, jackPoint.y);
                circuit.rebuildPaths();
            }

        }
    }

    /**
     * Changes the gesture mode; the log line shows the mode being left.
     */
    public void setSelectType(SelectType type) {
        Logger.debug(TAG, "selectType=" + selectType);
        // Leaving CREATE_LINE_WITHOUT_DRAG discards the armed preview and un-highlights the start
        // pin.
        if(selectType == SelectType.CREATE_LINE_WITHOUT_DRAG){
            clearCurrentLine();
            resetSelectedPin();
        }
        selectType = type;

    }

    /**
     * Screen metrics used by autoScrollNearEdge; they should be set before any drag.
     */
    public void setmWidthScreen(int mWidthScreen) {
        this.screenWidth = mWidthScreen;
    }

    public void setmHeightScreen(int mHeightScreen) {
        this.screenHeight = mHeightScreen;
    }

    public void setmHeightToolBar(int mHeightToolBar) {
        this.toolBarHeight = mHeightToolBar;
    }

    public void setmHeightStatusBar(int mHeightStatusBar) {
        this.statusBarHeight = mHeightStatusBar;
    }

    private ScaleGestureDetector scaleDetector;
    /**
     * Bounds for the zoom factor; ScaleListener clamps scale between 1 and 3.
     */
    float minScale = 1.0f;
    float maxScale = 3.0f;

    /** Highlight circle at the touch point */
    private Path tempPath;

    /**
     * Attaches a loaded wire to the registered views named by its start and end view ids and adds
     * it to circuits only when both were found; returns whether it was added.
     */
    public boolean addCircuit(BaseCircuit circuit) {
        boolean result = false;

        boolean findStartView = false;
        boolean findEndView = false;

        // Views found are linked even when the method later returns false.
        for (BaseComponentView view : componentViews) {
            if (view.getViewId().equals(circuit.getStartViewId())) {
                Logger.debug(TAG, "Add circuit to view :" + view.getViewId());
                view.getmListCircuits().add(circuit);
                circuit.setStartView(view);
                findStartView = true;
                // A view matching the start id is not also checked as the end, so both ends must
                // name different views for the wire to be added.
                continue;
            }

            if (view.getViewId().equals(circuit.getEndViewId())) {
                Logger.debug(TAG, "Add circuit to view :" + view.getViewId());
                view.getmListCircuits().add(circuit);
                circuit.setEndView(view);
                findEndView = true;
            }


        }

        // Only a fully linked wire is drawn and taken into hit tests.
        if(findStartView && findEndView){
            result = true;
            circuits.add(circuit);
            invalidate();
        }

        return result;

    }

    /** Splits the selected junction circuit at the junction view and connects the new line to it */
    public void addJunctionLine() {

        // findCircuitAt must have picked the wire to split; without one nothing changes.
        if (selectedJunctionCircuit == null) {
            Logger.debug(TAG, "addJunctionLine: selectedJunctionCircuit NULL");
            return;
        }

        // A new component rebuilt from the junction view's component data is passed with
        // junctionView to onViewReplaced at the end.
        BaseComponent baseComponent1 = ComponentType.create(context, junctionView.getType());
        baseComponent1.importFromJson(junctionView.getBaseComponent().toString());

        BaseComponentView startView = findViewByPinId(selectedPinId);
        // the new line ends at the junction's third connector
        lastPinId = junctionView.getViewId() + "_Connector-No3";
        // The wire being placed always lands on the junction's third connector; the other two
        // connectors take the halves of the split wire.
        endPin = junctionView.findPin(lastPinId);
        // startPin is the anchored pin, which drawJunctionLine replaced with the unmoved end's pin
        // for a moved wire.
        List<PointF> pointList = buildRoute(startPin, startView, endPin, junctionView);

        // a moved end point replaces the moved circuit with a new one
        if (selectType == SelectType.MOVE_POINT) {
            // For a moved wire end, the moved wire is dropped and a new wire is built from its
            // unmoved end; the old wire is reported through onCircuitCreated after being restored
            // to its pre-drag state.
            newCircuit = new BaseCircuit(context);
            newCircuit.setCircle_radius(circleRadius);
            newCircuit.setIdPinStart(selectedPinId);
            newCircuit.setStartView(startView);
            // delete previous connection
            circuits.remove(selectedCircuit);
            // Removed from both end views so they no longer reference the old wire.
            selectedCircuit.getStartView().getmListCircuits().remove(selectedCircuit);
            selectedCircuit.getEndView().getmListCircuits().remove(selectedCircuit);
            if (circuitChangeListener != null) {
                selectedCircuit.loadFromJson(backupCircuit.toString());
                circuitChangeListener.onCircuitCreated(selectedCircuit);
            }
        }
        // Either the preview started by startLine or the replacement above receives the routed
        // points.
        newCircuit.getListPoints().clear();
        newCircuit.getListPoints().addAll(pointList);
        newCircuit.rebuildPaths();

        newCircuit.setIdPinEnd(lastPinId);
        newCircuit.setEndView(junctionView);
        // save link circuit to 2 componentViews
        startView.getmListCircuits().add(newCircuit);
        // The new wire is linked at both ends and added to circuits like a finished line.
        junctionView.getmListCircuits().add(newCircuit);
        circuits.add(newCircuit);

        // The split wire's own pin positions decide which junction connector joins which half.
        BaseComponentView startView2 = selectedJunctionCircuit.getStartView();
        String pinStartId = selectedJunctionCircuit.getIdPinStart();
        PointF pinStartPosition = startView2.getPinPosition(startView2.findPin(pinStartId), this);

        BaseComponentView endView2 = selectedJunctionCircuit.getEndView();
        String pinEndId = selectedJunctionCircuit.getIdPinEnd();
        PointF pinEndPosition = endView2.getPinPosition(endView2.findPin(pinEndId), this);

        // The left half keeps the split wire's start, the right half its end.
        BaseCircuit leftCircuit = new BaseCircuit(context);
        leftCircuit.setCircle_radius(circleRadius);
        leftCircuit.setIdPinStart(pinStartId);
        leftCircuit.setStartView(startView2);

        BaseCircuit rightCircuit = new BaseCircuit(context);
        rightCircuit.setCircle_radius(circleRadius);
        rightCircuit.setIdPinEnd(pinEndId);
        rightCircuit.setEndView(endView2);

        String pinLeftId = "";
        String pinRightId = "";
        // With rotation 0 and the start pin left of the end pin, connector No1 joins the start
        // side and No2 the end side; rotation 180 swaps them, and 90 and 270 compare y instead of
        // x.
        if (junctionView.getRotate() == 0) {
            if (pinStartPosition.x < pinEndPosition.x) {
                pinLeftId = junctionView.getViewId() + "_Connector-No1";
                pinRightId = junctionView.getViewId() + "_Connector-No2";

            } else {
                pinLeftId = junctionView.getViewId() + "_Connector-No2";
                pinRightId = junctionView.getViewId() + "_Connector-No1";
            }
        } else if (junctionView.getRotate() == 180) {
            if (pinStartPosition.x < pinEndPosition.x) {
                pinLeftId = junctionView.getViewId() + "_Connector-No2";
                pinRightId = junctionView.getViewId() + "_Connector-No1";

            } else {
                pinLeftId = junctionView.getViewId() + "_Connector-No1";
                pinRightId = junctionView.getViewId() + "_Connector-No2";
            }
        } else if (junctionView.getRotate() == 90) {
            if (pinStartPosition.y < pinEndPosition.y) {
                pinLeftId = junctionView.getViewId() + "_Connector-No1";
                pinRightId = junctionView.getViewId() + "_Connector-No2";

            } else {
                pinLeftId = junctionView.getViewId() + "_Connector-No2";
                pinRightId = junctionView.getViewId() + "_Connector-No1";
            }
        } else if (junctionView.getRotate() == 270) {
            if (pinStartPosition.y < pinEndPosition.y) {
                pinLeftId = junctionView.getViewId() + "_Connector-No2";
                pinRightId = junctionView.getViewId() + "_Connector-No1";

            } else {
                pinLeftId = junctionView.getViewId() + "_Connector-No1";
                pinRightId = junctionView.getViewId() + "_Connector-No2";
            }
        }

        PinObj pinLeft = junctionView.findPin(pinLeftId);
        PinObj pinRight = junctionView.findPin(pinRightId);

        // left part: points up to the split segment, then the junction pin
        leftCircuit.getListPoints().clear();
        // Left half: points 0..junctionIndex of the split wire, then the left connector; with
        // points p0..p3 and junctionIndex 1 it is p0, p1, J1. These are the same PointF objects as
        // in the split wire.
        for (int i = 0; i <= junctionIndex; i++) {
            PointF pointL = selectedJunctionCircuit.getListPoints().get(i);
            leftCircuit.getListPoints().add(pointL);
        }

        // Any rotation other than 0, 90, 180 or 270 leaves the connector ids empty.
        PointF endPointLeft = junctionView.getPinPosition(pinLeft, this);
        leftCircuit.getListPoints().add(endPointLeft);
        leftCircuit.rebuildPaths();

        leftCircuit.setIdPinEnd(pinLeftId);
        leftCircuit.setEndView(junctionView);


        // save link circuit to 2 componentViews
        startView2.getmListCircuits().add(leftCircuit);
        // The start view swaps the split wire for its left half.
        startView2.getmListCircuits().remove(selectedJunctionCircuit);
        junctionView.getmListCircuits().add(leftCircuit);
        circuits.add(leftCircuit);

        // right part: the junction pin, then the points after the split segment
        rightCircuit.getListPoints().clear();
        // Right half: the right connector, then points junctionIndex+1 to the end; with p0..p3 and
        // junctionIndex 1 it is J2, p2, p3.
        PointF startPointRight = junctionView.getPinPosition(pinRight, this);
        rightCircuit.getListPoints().add(startPointRight);
        for (int i = junctionIndex + 1; i < selectedJunctionCircuit.getListPoints().size(); i++) {
            PointF pointR = selectedJunctionCircuit.getListPoints().get(i);
            rightCircuit.getListPoints().add(pointR);
        }

        rightCircuit.rebuildPaths();

        rightCircuit.setIdPinStart(pinRightId);
        rightCircuit.setStartView(junctionView);

        // save link circuit to 2 componentViews
        endView2.getmListCircuits().add(rightCircuit);
        endView2.getmListCircuits().remove(selectedJunctionCircuit);
        junctionView.getmListCircuits().add(rightCircuit);
        circuits.add(rightCircuit);

        // The gesture ends here, since onTouchUp left selectType set so this method could see
        // MOVE_POINT.
        resetSelectType();
        resetSelectedPin();
        // The split wire leaves circuits only after both halves were built from its points.
        circuits.remove(selectedJunctionCircuit);

        // The replacement component and the junction view go to the component listener before the
        // wire callbacks.
        if (componentChangeListener != null) {
            componentChangeListener.onViewReplaced(baseComponent1.getView(), junctionView);
        }

        if (circuitChangeListener != null) {

            // The three new wires are reported as loaded and the split wire as the one to drop,
            // with history writes enabled only before that final call.
            circuitChangeListener.onCircuitLoaded(newCircuit);
            circuitChangeListener.onCircuitLoaded(leftCircuit);
            circuitChangeListener.onCircuitLoaded(rightCircuit);

            SimulatorHistory.setAllowToWrite(true);
            circuitChangeListener.onCircuitCreated(selectedJunctionCircuit);
        }
    }

    /**
     * Registers a component view, moving it to the end of both the child list and componentViews
     * if it was already present, so it is listed only once.
     */
    public void addComponentView(BaseComponentView view) {
        Logger.debug(TAG, "addView: id=" + view.getViewId());
        // Removes the view first when this layout is already its parent, because adding a view
        // that has a parent throws.
        if(super.equals(view.getParent())){
            Logger.debug(TAG, "Remove parent : " + view.getViewId());
            super.removeView(view);
        }
        // Avoids a duplicate entry, which would make the pin scans test the view twice.
        if(componentViews.contains(view)){
            Logger.debug(TAG, "Remove pre-added : " + view.getViewId());
            componentViews.remove(view);
        }

        super.addView(view);
        componentViews.add(view);
    }

    public void resetSelectType() {
        Logger.debug(TAG, "resetSelectType");
        selectType = SelectType.NONE;
    }

    /**
     * Un-highlights the start pin and tells selectPinListener the selection ended; does nothing
     * until a line has been started from some view.
     */
    public void resetSelectedPin(){
        // startView is not cleared here, so later calls repeat the un-highlight and notification
        // on that view.
        if(startView != null){
            Logger.debug(TAG, "resetSelectedPin");
            startView.setSelectedPin(PinObj.extractPinName(selectedPinId), false);
            selectPinListener.onSelectEnd();
        }
    }

    /** 0: pin is free, 1: pin starts a circuit, 2: pin ends a circuit */
    public int pinConnectionState(PinObj touchedPin, List<BaseCircuit> sourceCircuits) {
        // The first circuit naming the pin decides; within one circuit the start is checked before
        // the end, and only 0 is treated as free.
        for (BaseCircuit circuit : sourceCircuits) {
            if (touchedPin.getPinId().equals(circuit.getIdPinStart())) {
                return 1;
            }
            if (touchedPin.getPinId().equals(circuit.getIdPinEnd())) {
                return 2;
            }
        }
        return 0;
    }

    /** Rotation (0, 90, 180, 270) of the junction placed on the segment startLine-endLine, facing midPoint */
    private int routeDirection(PointF startLine, PointF endLine, PointF midPoint){
        // Fallback for a zero-length segment, where none of the branches below returns.
        int direction = 0;
        // isLeft tells on which side of the directed segment the connector pin lies; the returned
        // angle turns the junction's third connector toward that side.
        boolean isLeft = SimulatorUtils.isOnLeftSideOfLine(startLine, endLine, midPoint);

        // Vertical segment: going down (start.y < end.y) with the connector not on the left gives
        // 90, with it on the left 270, and the reverse direction swaps them.
        if(startLine.x == endLine.x){
            if((isLeft && startLine.y > endLine.y) || (!isLeft && startLine.y <endLine.y)){
                return 90;
            }

            if((!isLeft && startLine.y > endLine.y) || (isLeft && startLine.y <endLine.y)){
                return 270;
            }
        }

        // Horizontal segment: going right with the connector not on the left gives 0, on the left
        // 180, and going left swaps them.
        if(startLine.y == endLine.y){
            if((isLeft && startLine.x > endLine.x) || (!isLeft && startLine.x <endLine.x)){
                return 0;
            }

            if((!isLeft && startLine.x > endLine.x) || (isLeft && startLine.x <endLine.x)){
                return 180;
            }
        }

        // A slanted segment that is more vertical than horizontal is treated as vertical with the
        // same rules.
        if(Math.abs(startLine.x - endLine.x) < Math.abs(startLine.y - endLine.y)){
            if(!isLeft){
                if(startLine.y > endLine.y){
                    return 270;
                }else {
                    return 90;
                }
            }else {
                if(startLine.y > endLine.y){
                    return 90;
                }else {
                    return 270;
                }
            }

        }

        // A slanted segment that is more horizontal is treated as horizontal; equal nonzero dx and
        // dy fall through to 0.
        if(Math.abs(startLine.y - endLine.y) < Math.abs(startLine.x - endLine.x)){
            if(!isLeft){
                if(startLine.x < endLine.x){
                    return 0;
                }else {
                    return 180;
                }
            }else {
                if(startLine.x < endLine.x){
                    return 180;
                }else {
                    return 0;
                }
            }
        }

        // Only reached when the segment has no length.
        return direction;
    }

    /**
     * Scale gesture callbacks that update the zoom factor and its matrices; the span and focus
     * stored in onScaleBegin are not read elsewhere.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        float lastSpan;
        float lastFocusX;
        float lastFocusY;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // The focus is taken only while the gesture is in progress, and becomes the pivot for
            // the canvas and the matrices.
            if (detector.isInProgress()) {
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
            }

            isScaling = true;

            // The factor is relative to the previous event, so the zoom accumulates by
            // multiplication.
            float scaleFactor = detector.getScaleFactor();

            // Apply the scaling to the current scale
            scale *= scaleFactor;

            // Limit the scale to a certain range
            scale = Math.max(minScale, Math.min(scale, maxScale));

            // Clamped zoom: 2.8 × 1.2 = 3.36 becomes 3.0. The inverse is rebuilt at once so the
            // next touch maps through the new zoom.
            scaleMatrix.setScale(scale, scale, focusX, focusY);
            scaleMatrix.invert(inverseScaleMatrix);

            // Invalidate the view to trigger a redraw
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            lastSpan = detector.getCurrentSpan();
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Marks the end of the scale gesture.
            isScaling = false;
            super.onScaleEnd(detector);
        }
    }

    /**
     * Draws the children through the same translate and scale used for wires in onDraw, so
     * components and wires stay aligned.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        canvas.translate(translateX, translateY);
        // The matrix and its inverse are refreshed on every frame so toInnerCoords uses the
        // translation last drawn.
        translateMatrix.setTranslate(translateX, translateY);
        translateMatrix.invert(inverseTranslateMatrix);

        // Scaling happens around the gesture focus, the same pivot used in scaleMatrix.
        canvas.scale(scale, scale, focusX, focusY);

        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /**
     * Maps each event into unscaled child coordinates before normal dispatch, so children hit-test
     * against their layout positions; the conversion is the inverse of the draw transform.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchPoints[0] = ev.getX();
        touchPoints[1] = ev.getY();
        // Lets convert into the inner coordinates
        touchPoints = toInnerCoords(touchPoints);
        // The event object itself is moved, so later handlers of this event see the converted x
        // and y.
        ev.setLocation(touchPoints[0], touchPoints[1]);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a child's dirty rectangle from unscaled to drawn coordinates so the invalidated area
     * matches what is on screen after zoom.
     */
    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        rectPoints[0] = dirty.left;
        rectPoints[1] = dirty.top;
        rectPoints[2] = dirty.right;
        rectPoints[3] = dirty.bottom;
        // All three stored pairs are mapped; the first two are the rectangle's corners.
        rectPoints = toViewCoords(rectPoints);
        dirty.set(
                Math.round(rectPoints[0]),
                Math.round(rectPoints[1]),
                Math.round(rectPoints[2]),
                Math.round(rectPoints[3])
        );
        // The child's location is scaled by the zoom factor, with the int result truncated.
        location[0] *= scale;
        location[1] *= scale;
        return super.invalidateChildInParent(location, dirty);
    }

    /**
     * Paints committed wires, the new wire's preview and the highlight circle under the same
     * translate and scale as the children.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Same transform as in dispatchDraw, applied to this layout's own drawing.
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, focusX, focusY);

        // Each wire's segments use its own paint, which carries its solid or dashed style, and its
        // point circles use pointPaint.
        for (BaseCircuit circuit : circuits) {
            for (Path path : circuit.getListPaths()) {
                canvas.drawPath(path, circuit.getPaint());
            }

            for (Path path : circuit.getListCircles()) {
                canvas.drawPath(path, pointPaint);
            }
        }

        // line being created
        if (selectType == SelectType.CREATE_LINE) {
            for (Path path : newCircuit.getListPaths()) {
                canvas.drawPath(path, linePaint);
            }
        }else if(selectType == SelectType.CREATE_LINE_WITHOUT_DRAG){
            for (Path path : newCircuit.getListPaths()) {
                canvas.drawPath(path, linePaint);
            }
        }

        // The highlight circle is drawn last so it appears over every wire.
        canvas.drawPath(tempPath, highlightPaint);
        canvas.restore();
    }

    /**
     * The buffer is recreated at the new size whenever the layout size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    /**
     * Entry point for all touch handling; works with raw screen coordinates, which the three
     * handlers turn into local ones by subtracting the view's screen position.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The whole event is handled while holding lock.
        synchronized (lock) {
            // With editing off, touches are consumed so nothing below reacts to them.
            if (editMode == false) return true;

            // The gesture detector sees each event first, so a long press can change selectType
            // before the switch below handles the event.
            gestureDetector.onTouchEvent(ev);

            // getAction is compared without masking, so only plain down, up and move are handled;
            // other actions are consumed without effect.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The parent's scroll offsets at touch-down and touch-up are later passed to
                    // onCircuitConnected.
                    touchScrollX = ((TwoDScrollView) this.getParent()).getScrollX();
                    touchScrollY = ((TwoDScrollView) this.getParent()).getScrollY();
                    onTouchDown(ev.getRawX(), ev.getRawY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    releaseScrollX = ((TwoDScrollView) this.getParent()).getScrollX();
                    releaseScrollY = ((TwoDScrollView) this.getParent()).getScrollY();
                    onTouchUp(ev.getRawX(), ev.getRawY());
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    onTouchMove(ev.getRawX(), ev.getRawY());
                    invalidate();
                    break;
            }
            return true;
        }

    }

    /**
     * Long-press handling that turns a drag from a free pin into the tap-to-finish mode.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // Only during a new wire from a pin; in that mode the next touch-down restarts the
            // line and a touch-up on a target pin finishes it.
            if(selectType == SelectType.CREATE_LINE){
                if(startPin != null){
                    Logger.debug(TAG, "onLongPress on Pin");
                    String pinName = PinObj.extractPinName(selectedPinId);
                    // A pin already selected is left alone, so repeated long presses do not notify
                    // the listener again.
                    if(!startView.isPinSelected(pinName)) {
                        isDragging = false;
                        selectType = SelectType.CREATE_LINE_WITHOUT_DRAG;
                        startView.setSelectedPin(pinName, true);
                        selectPinListener.onSelectStart();
                    }
                }
            }
        }
    }

    /**
     * Decides the gesture at touch-down: re-anchor for a moved component, restart an armed line,
     * start a new wire from a free pin, or select a wire point or segment for moving or editing.
     */
    private void onTouchDown(float touchXLine, float touchYLine) {
        Logger.debug(TAG, "touch_down: selectType=" + selectType);
        selectedCircuit = null;

        // Pins are hit-tested with screen coordinates and wires with local ones, so both forms are
        // kept.
        int[] offset = new int[2];
        getLocationOnScreen(offset);
        float localX = touchXLine - offset[0];
        float localY = touchYLine - offset[1];

        // While a component is dragged only its wires are re-anchored.
        if (selectType == SelectType.MOVE_COMPONENT) {
            updateCircuitsForView(selectedComponentView, circuits);
            return;
        }

        // After a long press the line restarts from the stored start pin position, whatever was
        // touched.
        if (selectType == SelectType.CREATE_LINE_WITHOUT_DRAG) {
            isDragging = true;
            startLine(startPoint.x, startPoint.y, startView, selectedPinId);
            return;
        }

        // Clearing the mode first means a touch that hits nothing leaves the view idle.
        resetSelectType();

        // pins are hit-tested with screen coordinates
        for (BaseComponentView scanView : componentViews) {
            // The first view with a free pin under the touch starts the wire; a pin already used
            // by a wire is skipped.
            PinObj hitedPin = scanView.findPinAt((int) touchXLine, (int) touchYLine);

            if (hitedPin != null && pinConnectionState(hitedPin, circuits) == 0) {
                Logger.debug(TAG, "CREATE_LINE");
                selectType = SelectType.CREATE_LINE;
                startView = scanView;
                // The start point is the pin's exact position, not the touch point, so the wire
                // begins on the pin.
                startPoint = scanView.getPinPosition(hitedPin, this);
                endPin = null;

                startPin = hitedPin;
                String startPinId = startPin.getPinId();

                startLine(startPoint.x, startPoint.y, startView, startPinId);
                Logger.debug(TAG, "startViewID:" + scanView.getViewId());
                Logger.debug(TAG, "startPinID:" + startPinId);

                return;

            }
        }

        // No free pin: the touch may pick a wire, and findCircuitOnPath sets selectType to
        // MOVE_POINT or EDIT_LINE.
        selectedCircuit = findCircuitOnPath(localX, localY, circuits);
        if (selectType == SelectType.EDIT_LINE) {
            startEditLine(localX, localY);
        } else if (selectType == SelectType.MOVE_POINT) {
            startMovePoint(localX, localY);
        }

    }

    /**
     * Routes a finger move to the handler of the current mode after converting to local
     * coordinates.
     */
    private void onTouchMove(float touchXLine, float touchYLine) {

        // Raw coordinates include the view's screen position, which is subtracted here.
        int[] offset = new int[2];
        getLocationOnScreen(offset);
        touchXLine -= offset[0];
        touchYLine -= offset[1];

        if (selectType == SelectType.MOVE_COMPONENT) {
            updateCircuitsForView(selectedComponentView, circuits);
            return;
        }

        // Moves above the view's top edge are ignored.
        if (touchYLine < 0) return;
        if (selectType == SelectType.CREATE_LINE) {
            onDragLine(touchXLine, touchYLine);
        } else if (selectType == SelectType.CREATE_LINE_WITHOUT_DRAG) {
            // In the tap-to-finish mode a move only clears the preview; the wire is completed by a
            // touch-up on a target pin.
            clearCurrentLine();
        } else if (selectType == SelectType.EDIT_LINE) {
            updateEditLine(touchXLine, touchYLine);
        } else if (selectType == SelectType.MOVE_POINT) {
            moveCircuitPoint(touchXLine, touchYLine);
        }
    }

    /**
     * Ends the current gesture: commits, merges, restores or deletes according to the mode and to
     * what lies under the release point.
     */
    private void onTouchUp(float touchXLine, float touchYLine) {
        Logger.debug(TAG, "touch_up: selectType=" + selectType);
        // The highlight circle disappears on every release.
        tempPath.reset();

        int[] offset = new int[2];
        getLocationOnScreen(offset);
        float localX = touchXLine - offset[0];
        float localY = touchYLine - offset[1];

        // The wires of a dragged component get their final positions before the mode is cleared.
        if (selectType == SelectType.MOVE_COMPONENT) {
            updateCircuitsForView(selectedComponentView, circuits);
            resetSelectType();
            return;
        }

        // Edit and move gestures are handled here, wire creation in the else branch.
        if (selectType != SelectType.CREATE_LINE && selectType != SelectType.CREATE_LINE_WITHOUT_DRAG) {
            if (selectType == SelectType.EDIT_LINE) {
                finishEditLine(localX, localY);
                resetSelectType();
            } else if (selectType == SelectType.MOVE_POINT) {
                // a middle point is simply moved
                if (pointIndex != 0 && pointIndex != selectedCircuit.getListPoints().size() - 1) {

                    // A middle point needs no pin, so it is moved or merged without pin checks.
                    attachMovingPoint(localX, localY, null, null);

                    resetSelectType();
                    return;
                }

                PointF endPoint = new PointF();

                // Counts views with no pin under the release; it reaches componentViews.size()
                // only when no view had one.
                int flagTouchedPin = 0;

                // The first view with a pin under the release decides the outcome and returns.
                for (BaseComponentView scanView : componentViews) {
                    PinObj candidatePin = scanView.findPinAt((int) touchXLine, (int) touchYLine);
                    if (candidatePin == null) {
                        flagTouchedPin++;
                        continue;
                    }
                    // Free pin: the end may attach unless the pin is on the component at the
                    // wire's other end, which restores the drag instead.
                    if (pinConnectionState(candidatePin, circuits) == 0) {

                        // an end point may not be attached to the component at the other end
                        if (pointIndex == 0 && scanView.getViewId().equals(selectedCircuit.getEndViewId())) {
                            // A start point dropped on the end's component is put back as it was
                            // before the drag.
                            resetMovingPoint(localX, localY);
                            resetSelectType();
                            return;
                        } else if (pointIndex == selectedCircuit.getListPoints().size() - 1
                                && scanView.getViewId().equals(selectedCircuit.getStartViewId())) {
                            resetMovingPoint(localX, localY);
                            resetSelectType();
                            return;
                        }
                        // The end snaps to the pin's exact position and is relinked to the new
                        // view.
                        endPoint = scanView.getPinPosition(candidatePin, this);
                        attachMovingPoint(endPoint.x, endPoint.y, candidatePin.getPinId(), scanView);
                        resetSelectType();
                        return;

                    } else {
                        // touched a pin that is already connected
                        resetMovingPoint(localX, localY);
                        resetSelectType();
                        return;
                    }
                }

                // No pin under the release: over another wire the drop marks a junction, and
                // selectType stays MOVE_POINT for addJunctionLine.
                if (findCircuitAt(localX, localY, false)) {
                    drawJunctionLine(localX, localY);
                } else if (flagTouchedPin == componentViews.size()) {

                    // released away from any pin: the circuit is deleted
                    resetMovingPoint(localX, localY);
                    // Released away from any pin and wire: the wire is restored to its pre-drag
                    // state, unlinked from both end views and reported through onCircuitCreated.
                    circuits.remove(selectedCircuit);
                    BaseComponentView startView1 = selectedCircuit.getStartView();
                    if (startView1 != null) {
                        startView1.getmListCircuits().remove(selectedCircuit);
                    }
                    BaseComponentView endView = selectedCircuit.getEndView();
                    if (endView != null) {
                        endView.getmListCircuits().remove(selectedCircuit);
                    }
                    if (circuitChangeListener != null) {
                        SimulatorHistory.setAllowToWrite(true);
                        circuitChangeListener.onCircuitCreated(selectedCircuit);
                    }
                    resetSelectType();
                    return;
                }
            }

        } else {

            // New wire released: the first view with a pin under the release decides the outcome.
            PointF endPointSrc = new PointF();

            // Views without a pin under the release are skipped.
            for (BaseComponentView scanView : componentViews) {
                PinObj candidatePin = scanView.findPinAt((int) touchXLine, (int) touchYLine);
                if (candidatePin == null) {
                    continue;
                }
                // A valid target is another pin, free, and on a different component from the start
                // pin; the wire is committed to its exact position.
                if (!candidatePin.getPinId().equals(selectedPinId)
                        && (pinConnectionState(candidatePin, circuits) == 0) && !PinObj.extractViewId(selectedPinId).equals(scanView.getViewId())) {
                    endPointSrc = scanView.getPinPosition(candidatePin, this);
                    endPin = candidatePin;

                    finishLine(endPointSrc.x, endPointSrc.y, scanView, candidatePin.getPinId());
                    resetSelectType();
                    resetSelectedPin();

                    return;

                } else if (candidatePin.getPinId().equals(selectedPinId) && selectType == SelectType.CREATE_LINE_WITHOUT_DRAG) {
                    // Releasing on the start pin itself in the tap-to-finish mode keeps the mode
                    // armed, unless the touch-down had restarted the line, in which case the
                    // selection is dropped.
                    Logger.debug(TAG, "touch_up at selected pin");
                    if (isDragging) {
                        Logger.debug(TAG, "Clear selected pin");
                        resetSelectType();
                        resetSelectedPin();
                    }
                    return;
                } else {
                    // Any other pin discards the preview; CREATE_LINE ends, while
                    // CREATE_LINE_WITHOUT_DRAG stays armed for another try.
                    clearCurrentLine();
                    if (selectType == SelectType.CREATE_LINE) {
                        resetSelectType();
                    }
                    return;
                }
            }

            // released on another circuit: connect through a junction
            if (findCircuitAt(localX, localY, true)) {
                // newCircuit, startPin and selectType are left as they are so addJunctionLine can
                // finish the wire at the junction.
                drawJunctionLine(localX, localY);

            }else {
                // Released on empty space: the preview is discarded, and only CREATE_LINE returns
                // to idle.
                clearCurrentLine();
                if (selectType == SelectType.CREATE_LINE) {
                    Logger.debug(TAG, "Clear selected pin 3");
                    resetSelectType();
                }
            }
        }
    }
}
