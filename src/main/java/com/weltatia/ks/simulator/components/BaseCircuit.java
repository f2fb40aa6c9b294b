/*
 * Holds a wire between two component pins as an ordered list of points, with a circle path at each
 * point and a line path between each pair of neighbours, so line i joins points i and i+1.
 * addPoint and removePoint keep the three lists in step, while insertPoint changes only the points
 * and leaves rebuildPaths to regenerate both path lists. The shared Paint carries the color,
 * stroke and dash style used for drawing, and the touch tests check both lines and points.
 * toString and loadFromJson write and read the same JSON, rescaling coordinates when the screen
 * density differs.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.simulator.view.BaseComponentView;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.SimulatorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseCircuit {
    /**
     * Style codes accepted by setStypeLine.
     */
    public static int STYLE_SOLID = 1;
    public static int STYLE_DASHED = 2;
    /**
     * Radius used when circle paths are built; changing it affects only paths built afterwards.
     */
    public int circleRadius = 0;
    protected float density;
    /**
     * Base width in dp, converted to pixels in the constructor: 3 at density 2.0 gives 6 px.
     */
    private int strokeWidth = 3;
    private Paint paint;
    private List<Path> circlePaths;
    private List<PointF> points;
    private List<Path> linePaths;
    protected Context context;
    private String startPinId;
    private String endPinId;
    private BaseComponentView startView;
    private BaseComponentView endView;
    protected String version = "v1.0";
    protected int simulatorId = 1;
    /**
     * Starts as the negated hash code until setId or loadFromJson sets a stored id.
     */
    protected long id = -hashCode();

    public BaseCircuit(Context context) {
        this.context = context;

        //dpi information
        density = context.getResources().getDisplayMetrics().density;

        //stroke width based on dpi information
        strokeWidth = (int) (strokeWidth * density);

        points = new ArrayList<>();
        circlePaths = new ArrayList<>();
        linePaths = new ArrayList<>();

        paint = new Paint(); //make line circle
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void addPoint(PointF point) {
        Path circle = new Path();
        circle.addCircle(point.x, point.y, circleRadius, Path.Direction.CCW);
        circlePaths.add(circle);

        //Create a line path to connect 2 points
        if (points.size() > 0) {
            // The new line starts at the previous last point, so appending keeps linePaths one
            // entry shorter than points.
            PointF startPoint = points.get(points.size() - 1);
            PointF endPoint = point;

            Path line = new Path();

            line.moveTo(startPoint.x, startPoint.y);
            line.lineTo(endPoint.x, endPoint.y);

            linePaths.add(line);
        }

        points.add(point);
    }

    public void insertPoint(PointF point, int index) {
        Logger.debug("BaseCircuit", "Add CirclePath: index=" + index);

        // Only points changes here; circlePaths and linePaths keep their old entries until
        // rebuildPaths regenerates them.
        points.add(index, point);

        Logger.debug("BaseCircuit", "Add Point: index=" + index + " - " + point.toString());
    }

    public boolean isLineTouched(float x, float y) {
        int index = 0;
        for (Path path : linePaths) {
            // A hit needs both tests to pass: the touch must fall within the path according to
            // SimulatorUtils, and it must lie near the segment between points index and index+1.
            // This relies on line i joining points i and i+1.
            if ((SimulatorUtils.isPointInPath(context, path, new PointF(x, y))) && SimulatorUtils.isPointNearLine(points.get(index), points.get(index + 1), new PointF(x, y))) {
                return true;
            }

            index++;
        }
        return false;
    }

    public boolean isPinTouched(float x, float y) {
        for (PointF point : points) {
            // A point exactly at the touch coordinates is skipped; any other point counts as a hit
            // when the touch falls within 10 * BaseComponentView.scale of it on each axis.
            if ((x != point.x) || (y != point.y)) {
                float pinSize = 10 * BaseComponentView.scale;
                RectF pinRect = new RectF(point.x - pinSize, point.y - pinSize, point.x + pinSize, point.y + pinSize);
                if (pinRect.contains(x, y)) {
                    Log.d("BaseCircuit", "Pin is touched");
                    return true;
                }
            }
        }
        return false;
    }

    public void loadFromJson(String jsonString) {
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            setId(rootObj.getLong("mId"));

            // Without a stored density the ratio is 1 and coordinates load as saved.
            float scale = density; //by default we don't need to scale
            if (rootObj.has("mDensity")) {
                scale = (float) rootObj.getDouble("mDensity");
            }

            // Existing points and paths are dropped so the loaded list replaces them, and addPoint
            // rebuilds both path lists point by point.
            points.clear();
            linePaths.clear();
            circlePaths.clear();

            JSONArray pointList = rootObj.getJSONArray("listPoints");
            for (int i = 0; i < pointList.length(); i++) {
                JSONObject pointObj = pointList.getJSONObject(i);
                // Rescales coordinates to this screen: an x of 100 saved at density 2.0 loads as
                // 150 on a 3.0 screen.
                float x = (float) pointObj.getDouble("x") * density / scale;
                float y = (float) pointObj.getDouble("y") * density / scale;
                PointF p = new PointF(x, y);

                addPoint(p);
            }

            startPinId = rootObj.getString("idPinStart");
            endPinId = rootObj.getString("idPinEnd");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removePoint(int index) {
        // Removes one circle and then the line paths that touch the point; reset clears each Path
        // before it leaves the list.
        circlePaths.remove(index);

        Logger.debug("BaseCircuit", "Remove CirclePath: index=" + index);

        // For the first point only the line to the next point goes, and for the last point only
        // the line from the previous one. For a middle point both lines go and one new line joins
        // its neighbours.
        if (index == 0) {
            linePaths.get(index).reset();
            linePaths.remove(index);

            Logger.debug("BaseCircuit", "Remove LinePath1: index=" + index);
        } else if (index == points.size() - 1) {
            linePaths.get(index - 1).reset();
            linePaths.remove(index - 1);

            Logger.debug("BaseCircuit", "Remove LinePath2: index=" + (index - 1));
        } else {
            linePaths.get(index - 1).reset();
            linePaths.remove(index - 1);

            Logger.debug("BaseCircuit", "Remove LinePath3: index=" + (index - 1));

            // The second removal at the same index takes the line that shifted down, from the
            // point to its next neighbour. For points A, B, C and D, removing C drops BC and CD
            // and inserts BD, leaving AB and BD.
            linePaths.get(index - 1).reset();
            linePaths.remove(index - 1);

            Logger.debug("BaseCircuit", "Remove LinePath3: index=" + (index - 1));

            PointF pStartLine = points.get(index - 1);
            PointF pEndLine = points.get(index + 1);

            Path line = new Path();
            line.moveTo(pStartLine.x, pStartLine.y);
            line.lineTo(pEndLine.x, pEndLine.y);

            linePaths.add(index - 1, line);

            Logger.debug("BaseCircuit", "Add LinePath3: index=" + (index - 1));
        }

        // The point is removed last because the middle case still reads the neighbours at index-1
        // and index+1.
        points.remove(index);

        Logger.debug("BaseCircuit", "Remove Point: index=" + index);
    }

    /**
     * Regenerates both path lists from points using the current circleRadius, giving one circle
     * per point and one line per neighbour pair.
     */
    public void rebuildPaths() {
        circlePaths.clear();
        linePaths.clear();

        int i = 0;
        while (i < points.size()) {
            PointF point = points.get(i);

            Path circle = new Path();
            circle.addCircle(point.x, point.y, circleRadius, Path.Direction.CCW);
            circlePaths.add(circle);

            i = i + 1;

            // Build Line paths
            if (i < points.size()) {
                PointF nextPoint = points.get(i);

                Path line = new Path();
                line.moveTo(point.x, point.y);
                line.lineTo(nextPoint.x, nextPoint.y);

                linePaths.add(line);
            }
        }
    }

    /**
     * Any other value leaves the current path effect unchanged.
     */
    public void setStypeLine(int stype) {
        if (stype == STYLE_SOLID) {
            paint.setPathEffect(null);
        }
        if (stype == STYLE_DASHED) {
            // The dash is 10 on and 20 off, in pixels, not scaled by density.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        }
    }

    /**
     * Writes the keys that loadFromJson reads, plus mVersion; density is written as a string, and
     * the views and simulatorId are not included.
     */
    @Override
    public String toString() {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("mVersion", version);
            rootObj.put("mId", id);

            JSONArray pointList = new JSONArray();
            for (PointF point : points) {
                JSONObject pointObj = new JSONObject();
                pointObj.put("x", point.x);
                pointObj.put("y", point.y);

                pointList.put(pointObj);
            }
            rootObj.put("listPoints", pointList);
            rootObj.put("idPinStart", startPinId);
            rootObj.put("idPinEnd", endPinId);
            rootObj.put("mDensity", "" + density);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootObj.toString();
    }

    public BaseComponentView getEndView() {
        return endView;
    }

    public String getEndViewId() {
        // Delegates to PinObj to take the view id from the stored pin id.
        return PinObj.extractViewId(endPinId);
    }

    public long getId() {
        return id;
    }

    public String getIdPinEnd() {
        return endPinId;
    }

    public String getIdPinStart() {
        return startPinId;
    }

    public List<Path> getListCircles() {
        return circlePaths;
    }

    public List<Path> getListPaths() {
        return linePaths;
    }

    public List<PointF> getListPoints() {
        return points;
    }

    public String getName() {
        return "connector_[" + startPinId + "]_[" + endPinId + "]";
    }

    public Paint getPaint() {
        return paint;
    }

    public int getSimulatorId() {
        return simulatorId;
    }

    public BaseComponentView getStartView() {
        return startView;
    }

    public String getStartViewId() {
        return PinObj.extractViewId(startPinId);
    }

    public void setCircle_radius(int circle_radius) {
        this.circleRadius = circle_radius;
    }

    public void setEndView(BaseComponentView endView) {
        this.endView = endView;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdPinEnd(String id) {
        endPinId = id;
    }

    public void setIdPinStart(String id) {
        this.startPinId = id;
    }

    public void setSimulatorId(int simulatorId) {
        this.simulatorId = simulatorId;
    }

    public void setStartView(BaseComponentView startView) {
        this.startView = startView;
    }

}
