/*
 * Places one pin of a component view at a point, with its rotation, side mask and scale. getPinId
 * joins the view ID and pin name with "_", and the static extract methods split such an ID back.
 * The outside-pin methods compute stub endpoints pinLength * scale away from the point on each
 * side whose bit is set in outsideSides. rotateSideMask turns such a mask to follow a rotation.
 */
package com.weltatia.ks.simulator.entity;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PinObj {
    /**
     * Unscaled stub length; it is static and mutable, so a change affects every pin's outside
     * points.
     */
    public static int pinLength = 30;

    public String viewId; // BaseComponentView's ID
    public String pinName;
    public PointF point;
    public int rotate;
    // Bit mask of outside sides: 1 bottom, 2 right, 4 top, 8 left
    public int outsideSides;
    public float scale;
    public boolean highlighted = false;

    public PinObj(String _viewId, String _pinName, float _x, float _y, int _rotate, int _outsideSides, float _scale) {
        viewId = _viewId;
        pinName = _pinName;
        point = new PointF();
        point.set(_x, _y);
        rotate = _rotate;
        outsideSides = _outsideSides;
        scale = _scale;
    }

    /**
     * Takes the part after the first "_". It inverts getPinId only when the view ID has no "_". An
     * ID without "_" throws ArrayIndexOutOfBoundsException.
     */
    static public String extractPinName(String pinId) {
        String[] subStrs = pinId.split("_");
        return subStrs[1];
    }

    static public String extractViewId(String pinId) {
        String[] subStrs = pinId.split("_");
        return subStrs[0];
    }

    /**
     * Only view_id, name, x, y and rotate are written, not outsideSides, scale or highlighted. On
     * a JSONException the trace is printed and the partly filled object is still returned.
     */
    public JSONObject getJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("view_id", viewId);
            ret.put("name", pinName);
            ret.put("x", point.x);
            ret.put("y", point.y);
            ret.put("rotate", rotate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public PointF getOutsidePinBottom() {
        // Example: point (100, 50), scale 2 and bit 1 set give (100, 110); with the bit clear the
        // result is null.
        return (outsideSides & 0x1) == 1 ? new PointF(point.x, point.y + (pinLength * scale)) : null;
    }

    public PointF getOutsidePinRight() {
        return (outsideSides & 0x2) == 0x2 ? new PointF(point.x + (pinLength * scale), point.y) : null;
    }

    public PointF getOutsidePinTop() {
        return (outsideSides & 0x4) == 0x4 ? new PointF(point.x, point.y - (pinLength * scale)) : null;
    }

    public PointF getOutsidePinLeft() {
        return (outsideSides & 0x8) == 0x8 ? new PointF(point.x - (pinLength * scale), point.y) : null;
    }

    public List<PointF> getOutsidePins() {
        // Points come in the order left, top, right, bottom, and the list is empty when the mask
        // is 0.
        List<PointF> result = new ArrayList<>();
        if ((outsideSides & 0x8) == 0x8) {
            result.add(new PointF(point.x - (pinLength * scale), point.y));
        }
        if ((outsideSides & 0x4) == 0x4) {
            result.add(new PointF(point.x, point.y - (pinLength * scale)));
        }
        if ((outsideSides & 0x2) == 0x2) {
            result.add(new PointF(point.x + (pinLength * scale), point.y));
        }
        if ((outsideSides & 0x1) == 1) {
            result.add(new PointF(point.x, point.y + (pinLength * scale)));
        }

        return result;
    }

    // Turns the side mask one quarter clockwise for every 90 degrees between from and to
    static public int rotateSideMask(int mask, int from, int to) {
        int ret = mask;
        // Steps are whole 90-degree turns from from to to; when to is not above from the loop
        // never runs and the input mask is returned unchanged.
        for (int i = from + 90; i <= to; i += 90) {
            // ret is rebuilt from mask on every step, mapping left to top, top to right, right to
            // bottom and bottom to left, and dropping bits above 8. Example: mask 9 (bottom and
            // left) from 0 to 180 becomes 12 (left and top) after one step, then 6 (top and
            // right).
            ret = (mask & 0x8) == 0x8 ? 4 : 0;
            if ((mask & 0x4) == 0x4) {
                ret += 2;
            }
            if ((mask & 0x2) == 0x2) {
                ++ret;
            }
            if ((mask & 0x1) == 0x1) {
                ret += 8;
            }
            mask = ret;
        }
        return ret;
    }

    public String getPinId() {
        // The inverse of extractViewId and extractPinName while the view ID contains no "_".
        return viewId + "_" + pinName;
    }

    public PointF getPoint() {
        return point;
    }

    public int getRotate() {
        return rotate;
    }
}
