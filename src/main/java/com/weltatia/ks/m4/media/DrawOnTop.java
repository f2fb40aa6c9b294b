/*
 * Draws a translucent overlay of numbered, draggable markers over a camera preview, plus a legend
 * with each marker's picked color and its RGB values. Marker positions live in points and their
 * colors in colors, both indexed alike. Colors arrive through onColorSelected, and positions come
 * from touch dragging, loadFromJson or the default layout in setHoleCenter. The count is held in
 * the static pointCount, so every instance shares it, and the constructor and loadFromJson both
 * rewrite it. A point at (0, 0) counts as not yet placed: it gets no marker, and setHoleCenter
 * lays points out only while the first one is there.
 */
package com.weltatia.ks.m4.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONObject;

/**
 * @brief View for draw overlay on recording view.
 */
public class DrawOnTop extends View implements CameraColorPickerPreview.OnColorSelectedListener, View.OnTouchListener {
	public static int 				savedPointCount		= 6;
	/**
	 * Shared by all instances; the drawing, touch and layout loops run to this count rather than
	 * to the array length.
	 */
	public static int 				pointCount			= 6;
	public static int 				modeIdle			= 1;
	public static int 				modeDraw			= 2;

	private static String			logTag				= "DrawOnTop";
	public Point[]					points;
	protected int[]					colors;

	public final int				markerRadius		= 10;

	/**
	 * Index of the marker being dragged, or -1 when none; it is set on ACTION_DOWN and cleared on
	 * ACTION_UP.
	 */
	private int						selectedIndex		= -1;
	/**
	 * Starts in draw mode, so touches move markers until setMode(modeIdle) is called.
	 */
	private int						mode				= modeDraw;
	
	public int 						screenWidth			= 0;
	public int 						screenHeight		= 0;
	
	public DrawOnTop(Context context, int pointCount) {
		super(context);

		DrawOnTop.pointCount = pointCount;
		savedPointCount = pointCount;
		// Every slot starts at the origin, which marks it as not yet placed.
		points = new Point[pointCount];
		colors = new int[pointCount];
		for (int i = 0; i < pointCount; i++) {
			points[i] = new Point();
			points[i].x = 0;
			points[i].y = 0;
		}

		// handle the touch listener
		setOnTouchListener(this);
	}

	@Override
	public void onColorSelected(int color, int index) {
		// The index is used unchecked, so it must be below the colors length; invalidate then
		// redraws the legend with the new swatch.
		colors[index] = color;
		invalidate();
	}

	public Point getPoint(int i) {
		if (points[i] != null) {
			return points[i];
		}
		return new Point(-1, -1);
	}

	public int getColor(int i) {
		if (points != null && points.length > i) {
			return colors[i];
		}
		return -1;
	}
	
	public Point getPointInRange(int i) {
		if (points != null && points.length > i) {
			return points[i];
		}
		// An index past the array yields (-1, -1) instead of throwing.
		return new Point(-1, -1);
	}
	
	public void resetPoints() {
		// Puts every point back at the origin, so all markers disappear until they are placed
		// again.
		for (int i = 0; i < DrawOnTop.pointCount; i++) {
			points[i].x = 0;
			points[i].y = 0;

			Logger.debug(logTag, "ptColorPointer: [" + points[i].x + ", " + points[i].y + "]");
		}
	}
	
	public void setAllPoints(Point pt) {
		for (int i = 0; i < DrawOnTop.pointCount; i++) {
			points[i].x = pt.x;
			points[i].y = pt.y;
			
			Logger.debug(logTag, "ptColorPointer: [" + points[i].x + ", " + points[i].y + "]");
		}
	}

	public void loadFromJson(JSONObject obj) {
		if (points == null) {
			resetPoints();
			return;
		}

		try {
			Logger.debug(logTag, obj.toString());

			// A missing key throws and is caught below; fields assigned before the throw keep
			// their new values.
			int numberPointer = obj.getInt("PointNumber");
			// A saved count smaller than the current one is not loaded: with a current count of 6
			// and a saved 4, the points are reset and the screen size is not read.
			if (DrawOnTop.pointCount > numberPointer) {
				resetPoints();
				return;
			} else {
				DrawOnTop.pointCount = numberPointer;
				DrawOnTop.savedPointCount = numberPointer;
				// The new arrays start with null points and zero colors; slots with no matching
				// RGBi entry stay null, and onDraw skips them.
				points = new Point[numberPointer];
				colors = new int[numberPointer];
			}
			
			for (int i = 0; i < pointCount; i++) {
				Logger.debug(logTag, "numberPointer=" + pointCount + "; i=" + i);

				if (obj.has("RGB" + i)) {
					JSONObject jobjPoint = obj.getJSONObject("RGB" + i);
					if (points[i] == null) {
						points[i] = new Point();
					}
					points[i].x = jobjPoint.getInt("x");
					points[i].y = jobjPoint.getInt("y");

					Logger.debug(logTag, "ptColorPointer: [" + points[i].x + ", " + points[i].y + "]");

				}
			}
			
			// device screen information
			screenWidth = obj.getInt("ScreenWidth");
			screenHeight = obj.getInt("ScreenHeight");
		} catch (Exception e) {
			// Any parse failure is only logged.
			Logger.debug(logTag, Utils.getStackTraceString(e));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// add marker for each point.
		float density = getResources().getDisplayMetrics().density;
		Paint pt1 = new Paint();
		int numberPointer = pointCount;
		Rect buffer = new Rect();

		// fill panel with transparent style.
		pt1.setColor(Color.BLACK);
		pt1.setStyle(Paint.Style.FILL);
		// Alpha 100 of 255 keeps the panel see-through; it is 500 px wide and 70 px tall per point
		// from y = 10, so with 6 points it ends at y = 430.
		pt1.setAlpha(100);
		buffer.left = 10;
		buffer.right = 510;
		buffer.top = 10;
		buffer.bottom = 10 + numberPointer * 70;
		canvas.drawRect(buffer, pt1);

		// draw each point and its color.
		pt1.setAlpha(255);
		// The text size is 12 dp in pixels, e.g. 24 px at density 2.
		int width = (int) (12 * density);
		pt1.setTextSize(width);

		for (int i = 0; i < pointCount; i++) {
			pt1.setColor(Color.GREEN);
			pt1.setStyle(Paint.Style.STROKE);
			pt1.setStrokeWidth(3);
			if (points[i] != null) {
				// Points still at the origin get no marker; the label is drawn 15 px above and 8
				// px left of the marker center.
				if (points[i].x != 0 || points[i].y != 0) {
					// draw point marker.
					canvas.drawCircle(points[i].x, points[i].y, markerRadius, pt1);
					
					pt1.setStrokeWidth(1);
					pt1.setStyle(Paint.Style.FILL);
					canvas.drawText(Integer.toString(i + 1), points[i].x - 8, points[i].y - 15, pt1);
					
					invalidate();
				}
			}

			// draw point color info.
			pt1.setColor(Color.BLACK);
			pt1.setStyle(Paint.Style.FILL);
			Rect pointRect = new Rect();
			// Each legend row has a 50 px swatch from x = 50 to 100 whose top is 10 + 70 per
			// index, so row i = 2 spans y 150 to 200; the index sits 30 px left of the swatch and
			// the RGB text 10 px right of it, both 33 px below the row top.
			pointRect.left = buffer.left + 10 + 30;
			pointRect.right = pointRect.left + 50;
			pointRect.top = i * 70 + 10;
			pointRect.bottom = pointRect.top + 50;
			pt1.setColor(colors[i]);
			pt1.setStyle(Paint.Style.FILL);
			canvas.drawRect(pointRect, pt1);
			
			pt1.setTextSize(width);
			String strIndex = String.format("%d", i + 1);
			pt1.setColor(Color.WHITE);
			canvas.drawText(strIndex, pointRect.left - 30, pointRect.top + 33, pt1);
			
			canvas.drawText(String.format("R : %d, G : %d, B : %d", Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i])), pointRect.right + 10, pointRect.top + 33, pt1);

			pt1.setColor(colors[i]);
		}

		super.onDraw(canvas);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false in idle mode lets the touch pass on to other handlers.
		if (mode == modeIdle) {
			return false;
		}
		
		// check touch event
		if (event.getAction() == MotionEvent.ACTION_MOVE && selectedIndex >= 0) {
			points[selectedIndex].x = (int) event.getX();
			points[selectedIndex].y = (int) event.getY();
			invalidate();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A hit is a square of markerRadius + 5 = 15 px each way, so a touch at (112, 95) hits
			// a marker at (100, 100); the lowest index wins when markers overlap, and missing all
			// of them leaves selectedIndex at -1.
			for (int i = 0; i < pointCount; i++) {
				int deltaX = Math.abs((int) event.getX() - points[i].x);
				int deltaY = Math.abs((int) event.getY() - points[i].y);

				if (Math.abs(deltaX) <= (markerRadius + 5) && Math.abs(deltaY) <= (markerRadius + 5)) {
					selectedIndex = i;
					return true;
				} else
					selectedIndex = -1;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			selectedIndex = -1;
		}

		// Other events are still consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * @brief place the points around the given center if they are not positioned yet.
	 * @param point
	 *            - position of center.
	 */
	public void setHoleCenter(Point point) {
		if (points == null) {
			resetPoints();
		}
		for (int i = 0; i < pointCount; i++) {
			if (points[i] == null) {
				points[i] = new Point();
			}
		}
		
		// Layout runs only while the first point is unplaced, so a first point already dragged or
		// loaded blocks it.
		if (points[0].x == 0 && points[0].y == 0) {
			// For a center of (400, 300) the offset is 150, half the smaller coordinate.
			int dimension = Math.min(point.x, point.y) / 2;

			// adjust center.
			Logger.debug(logTag, "setHoleCenter");
			setAllPoints(point);

			// All points start on the center; with 2 they move 150 px left and right, with 3 and 5
			// the middle point stays on the center, and with 4 and 5 the others go to the corners
			// of a square.
			switch (pointCount) {
			case 1:
				break;
			case 2: {
				points[0].offset(-dimension, 0);
				points[1].offset(dimension, 0);
			}
				break;
			case 3: {
				points[0].offset(-dimension, 0);
				points[2].offset(dimension, 0);
			}
				break;
			case 4: {
				points[0].offset(-dimension, -dimension);
				points[1].offset(dimension, -dimension);
				points[2].offset(-dimension, dimension);
				points[3].offset(dimension, dimension);
			}
				break;
			case 5: {
				points[0].offset(-dimension, -dimension);
				points[1].offset(dimension, -dimension);
				points[3].offset(-dimension, dimension);
				points[4].offset(dimension, dimension);
			}
				break;
			case 6: {
				// Point 0 stays on the center and points 1 to 5 sit every 72 degrees from -90;
				// since y grows downward, point 1 lands straight above the center, at (400, 150).
				for (int i = 1; i <= 5; i++) {
					points[i].offset(
							(int) (dimension * Math.cos((72 * (i - 1) - 90) * Math.PI / 180.0)),
							(int) (dimension * Math.sin((72 * (i - 1) - 90) * Math.PI / 180.0)));
				}
			}
				break;

			default:
				break;
			}

			invalidate();
		}

	}
	
	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Expects modeIdle or modeDraw; only modeIdle changes how touches are handled.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
}
