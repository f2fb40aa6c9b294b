package com.weltatia.ks.simulator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.components.BaseCircuit;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.entity.PinObj;
import com.weltatia.ks.utils.BitmapUtils;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.SimulatorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a customizable view to hold the simulation UI elements for the components
 */
public abstract class BaseComponentView extends RelativeLayout {
  private static final String TAG = "BaseComponentView";
  /**
   * Holds reference to the model object of the component
   */
  protected BaseComponent component;
  /**
   * Holds the TextView showing the title of the component
   */
  protected TextView titleView;
  /**
   * Stores the {@link RotatingImageView} of this component
   */
  protected RotatingImageView iconView;
  /**
   * Contains list of {@link PinObj}(s) for this component
   */
  protected List<PinObj> pins = new ArrayList<>();
  /**
   * Holds the current rotation (0, 90, 180 or 270) of the component
   */
  protected int rotation = 0;
  /**
   * Contains list of circuits of this component
   */
  protected List<BaseCircuit> circuits;
  /**
   * Stores the width of the component's drawing area
   */
  protected int width = 0;
  /**
   * Stores the height of the component's drawing area
   */
  protected int height = 0;
  /**
   * Holds a textView contains additional information on the {@link BaseComponentView}
   */
  public TextView infoView;
  /**
   * Holds the scale of the current display (px/dp) for resolution independent design
   */
  public static float scale = 1F;

  /**
   * Add a new pins to the component
   *
   * @param pinName     Name of the pin
   * @param x           x-coordinate of the position of the pin
   * @param y           y-coordinate of the pin
   * @param outsideSide direction the outside, in effect, also direction of pin
   */
  public void addPin(String pinName, float x, float y, int outsideSide) {
    // Pins are only created once the subclass has set width and height; calling this earlier
    // silently adds nothing, so subclasses must assign the size first.
    if (width > 0 && height > 0) {
      // Each logical pin is stored four times, once per rotation (0, 90, 180, 270), and lookups
      // pick the copy whose rotate matches the current rotation. Example with a 100x70 area and a
      // pin at (5, 20): the 90 copy is at (50, 5), the 180 copy at (95, 50) and the 270 copy at
      // (20, 95).
      pins.add(new PinObj(getViewId(), pinName, x, y, 0, outsideSide, scale));
      pins.add(new PinObj(getViewId(), pinName, height - y, x, 90
          , PinObj.rotateSideMask(outsideSide, 0, 90), scale));
      pins.add(new PinObj(getViewId(), pinName, width - x, height - y, 180
          , PinObj.rotateSideMask(outsideSide, 0, 180), scale));
      pins.add(new PinObj(getViewId(), pinName, y, width - x, 270
          , PinObj.rotateSideMask(outsideSide, 0, 270), scale));
    }
  }

  /**
   * Constructor for setting up necessary resources for this component
   *
   * @param context   Context of the activity
   * @param component Reference to the model object for this component
   */
  public BaseComponentView(Context context, BaseComponent component) {
    super(context);
    this.component = component;
    circuits = new ArrayList<>();
    // The scale is static, so the latest constructed view sets it for every view; all views are
    // expected to share one display density.
    scale = getResources().getDisplayMetrics().density;
    RelativeLayout.inflate(getContext(), R.layout.simulator_component_view, this);
    this.titleView = findViewById(R.id.text_view_title);
    this.infoView = findViewById(R.id.text_view_info);
    this.iconView = findViewById(R.id.img_view_icon);
    // The icon view gets a back reference before any subclass constructor runs, so it can reach
    // this view as soon as pins and icons are built.
    this.iconView.setBaseView(this);
  }

  /**
   * Returns the Bitmap of the icon of component
   *
   * @return Bitmap of the icon of component
   */
  public Bitmap getIconBitmap() {
    return null;
  }

  /**
   * Returns the {@link BaseComponent} object for this UI
   *
   * @return {@link BaseComponent} objec
   */
  public BaseComponent getBaseComponent() {
    return this.component;
  }

  /**
   * Find if a pin exist at coordinate (x,y)
   *
   * @param x x-coordinate of the pin
   * @param y y-coordinate of the pin
   * @return {@link PinObj} if pin found; otherwise null
   */
  public PinObj findPinAt(int x, int y) {
    if (SimulatorUtils.isPointInView(this, x, y)) {
      for (PinObj po : pins) {
        // Only the pin copy for the current rotation is hit-tested, so the other three copies
        // never match.
        if (po.rotate == this.rotation) {
          int[] loc = new int[2];
          // Pin points are relative to the icon view, not to this layout, so the icon's screen
          // position is the origin.
          iconView.getLocationOnScreen(loc);
          float viewX = loc[0] + po.point.x;
          float viewY = loc[1] + po.point.y;
          PinObj pinObj = null;
          //Check if the touch is inside the box of 15xscale pixels around the pin
          RectF rect = new RectF(
              viewX - (scale * 15),
              viewY - (scale * 15),
              viewX + (scale * 15),
              viewY + (scale * 15));
          if (rect.contains(x, y)) {
            pinObj = po;
            return pinObj;
          }
        }
      }
    }
    return null;
  }

  /**
   * Check and return a {@link PinObj} with name {@link PinObj#pinName}
   *
   * @param pinName name of the pin
   * @return {@link PinObj} object if found; otherwise null
   */
  public PinObj findPin(String pinName) {
    for (PinObj po : pins) {
      if (po.getPinId().equals(pinName)) {
        if (po.getRotate() == rotation) {
          return po;
        }
      }
    }
    return null;
  }

  /**
   * Calculate the Pin position on the provided view
   *
   * @param pin     the pin to locate
   * @param wrtView the view the position is relative to
   * @return position of the pin relative to wrtView
   */
  public PointF getPinPosition(PinObj pin, View wrtView) {
    int[] thisLoc = new int[2];
    int[] wrtLoc = new int[2];
    this.iconView.getLocationOnScreen(thisLoc);
    wrtView.getLocationOnScreen(wrtLoc);
    // Both locations are screen coordinates, so their difference moves the pin point from the
    // icon's frame into wrtView's frame.
    return new PointF(thisLoc[0] - wrtLoc[0] + pin.point.x,
        thisLoc[1] - wrtLoc[1] + pin.point.y);
  }

  /**
   * Calculate the Point position on the provided view
   *
   * @param point   point relative to the icon of this component
   * @param wrtView the view the position is relative to
   * @return position of the point relative to wrtView
   */
  public PointF convertToView(PointF point, View wrtView) {
    int[] thisLoc = new int[2];
    int[] wrtLoc = new int[2];
    this.iconView.getLocationOnScreen(thisLoc);
    wrtView.getLocationOnScreen(wrtLoc);
    return new PointF(thisLoc[0] - wrtLoc[0] + point.x,
        thisLoc[1] - wrtLoc[1] + point.y);
  }

  /**
   * Generate the JSON representation of the circuits
   *
   * @return JSON representation of the circuits
   */
  public String getListCircuitsStr() {
    String listCircuitsStr = "";
    try {
      JSONArray arr = new JSONArray();
      for (BaseCircuit bc : circuits) {
        // Each circuit's toString is parsed as JSON; if any circuit fails to parse, the error is
        // logged and an empty string is returned instead of a partial array.
        JSONObject obj = new JSONObject(bc.toString());
        arr.put(obj);
      }
      listCircuitsStr = arr.toString();
    } catch (Exception ex) {
      Logger.error(TAG, "" + ex.toString());
    }
    return listCircuitsStr;
  }

  /**
   * Check if this {@link BaseComponentView} contains a selected pin
   *
   * @return true if contains a selected pin; otherwise false
   */
  public boolean hasSelectedPin() {
    boolean hasSelectedPin = false;
    for (PinObj pinObj : pins) {
      if (pinObj.highlighted) {
        hasSelectedPin = true;
        break;
      }
    }
    return hasSelectedPin;
  }

  /**
   * Returns the list of {@link PinObj}(s) for this {@link BaseComponentView} object
   *
   * @return List of {@link PinObj}(s) for this {@link BaseComponentView} object
   */
  public List<PinObj> getPinList() {
    return this.pins;
  }

  /**
   * @param isTitleHidden true to hide the title; false to show it
   */
  public void setTitleHidden(boolean isTitleHidden) {
    if (isTitleHidden) {
      this.titleView.setVisibility(GONE);
    } else {
      this.titleView.setVisibility(VISIBLE);
    }
  }

  /**
   * Reports to see if the pin named {@link PinObj#pinName} for the current rotation
   * of the component is selected
   *
   * @param pinName name of the pin
   * @return true if the pin is selected
   */
  public boolean isPinSelected(String pinName) {
    for (PinObj pinObj : pins) {
      if (pinObj.pinName.equals(pinName)) {
        if (pinObj.rotate == rotation) {
          return pinObj.highlighted;
        }
      }
    }
    return false;
  }

  /**
   * Forcefully invalidate the component to make it redraw the UI
   */
  public void refreshIcon() {
    /*Draws the default icon (drawn in subclasses) on the view*/
    Bitmap bmp = getIconBitmap();
    int iconSize = -1;
    if (bmp != null) {
      Bitmap rotatedBmp = BitmapUtils.rotateBitmap(bmp, this.rotation);
      Canvas canvas = new Canvas(rotatedBmp);
      if (this.pins != null) {
        // Computed once before the loop so every pin is coloured the same way: red for selected,
        // black for the others when one is selected, blue when none is.
        boolean hasSelectedPin = hasSelectedPin();
        for (PinObj pinObj : this.pins) {
          if (pinObj.rotate == this.rotation) {
            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (pinObj.highlighted) {
              circlePaint.setColor(Color.RED);
            } else if (hasSelectedPin) {
              circlePaint.setColor(Color.BLACK);
            } else {
              circlePaint.setColor(Color.BLUE);
            }
            // Pin markers are drawn on the rotated bitmap, so pin coordinates must be the ones for
            // the current rotation.
            canvas.drawCircle(pinObj.point.x, pinObj.point.y, 5 * scale, circlePaint);
          }
        }
      }
      // Subclass extras are drawn after the pin markers and before the bitmap is shown, so they
      // appear on top.
      drawExtras(canvas);
      this.iconView.setImageBitmap(rotatedBmp);
      this.iconView.setVisibility(View.VISIBLE);
      iconSize = rotatedBmp.getWidth();
    } else {
      this.iconView.setVisibility(GONE);
    }
    // A hidden icon leaves iconSize at -1, so the title and info widths are not limited.
    if (iconSize > 0) {
      // The text width is at least the component width, so a narrow rotated bitmap does not
      // squeeze the labels below it.
      if (iconSize < width) {
        iconSize = width;
      }
      titleView.setMaxWidth(iconSize);
      infoView.setMaxWidth(iconSize);
    }
    titleView.setText(component.getTitle());
  }

  public void drawExtras(Canvas canvas) {
  }

  /**
   * Set the parent view to the {@link BaseComponentView} and relocate
   * the view at the position ({@param posX}, {@param posY})
   *
   * @param newParent the {@link DrawLineView} view which will contain this
   *                  view
   * @param posX      new x-coordinate on the new parent
   * @param posY      new y-coordinate on the new parent
   */
  public void setParent(DrawLineView newParent, float posX, float posY) {
    newParent.addComponentView(this);
    newParent.invalidate();
    // A zero-length animation places the view at once at the given coordinates within the new
    // parent.
    this.animate().x(posX).y(posY).setDuration(0).start();
  }

  /**
   * Get the title of this component
   *
   * @return Title of this component
   */
  public String getTitle() {
    return this.component.getTitle();
  }

  public String getViewId() {
    return String.valueOf(component.getId());
  }

  /**
   * Get the type of this component
   *
   * @return Type of this component
   */
  public int getType() {
    return this.component.getType();
  }

  /**
   * @param rotate new rotation of the component
   */
  public void setRotate(int rotate) {
    this.rotation = rotate;
    iconView.setRotate(true);
    refreshIcon();
  }

  /**
   * @param pinName    name of the pin
   * @param isSelected whether the pin is selected
   */
  public void setSelectedPin(String pinName, boolean isSelected) {
    Logger.debug(TAG, "setSelectedPin:pinName=" + pinName + ";isSelected=" + isSelected);
    for (PinObj pinObj : pins) {
      if (pinObj.pinName.equals(pinName)) {
        // Only the copy for the current rotation changes; the other rotations keep their old
        // highlight state.
        if (pinObj.rotate == rotation) {
          Logger.debug(TAG, "setSelectedPin:FOUND");
          pinObj.highlighted = isSelected;
          refreshIcon();
          break;
        }
      }
    }
  }

  /**
   * Returns the current current rotation value
   *
   * @return Current rotation value
   */
  public int getRotate() {
    return this.rotation;
  }

  /**
   * Set the view id on all pins of the component
   *
   * @param id id of the view
   */
  public void setViewId(long id) {
    for (PinObj pinObj : pins) {
      // Pins are created with the component id from getViewId, so this overwrites that id on all
      // four rotation copies.
      pinObj.viewId = String.valueOf(id);
    }
  }

  /**
   * @param detailInfo detail information of the component
   */
  public void setDetailInfo(String detailInfo) {
    if (detailInfo == null) {
      infoView.setText("");
      infoView.setVisibility(GONE);
    } else {
      infoView.setText(detailInfo);
      infoView.setVisibility(VISIBLE);
    }
  }

  public void setIsValidPin(String pinId, Boolean isValid) {
  }

  public void setDrawJunctionLine(boolean isDraw) {
    iconView.setDrawJunctionLine(isDraw);
  }

  public void clearPins() {
    pins.clear();
  }

  /**
   * Enter/Exit the view to the edit mode
   *
   * @param isEditMode Flag to decide editing
   */
  public void setEditMode(boolean isEditMode) {
    this.iconView.setEditMode(isEditMode);
  }

  public void setmRotateListener(RotatingImageView.RotateListener mRotateListener) {
    this.iconView.setmRotateListener(mRotateListener);
  }

  public List<BaseCircuit> getmListCircuits() {
    return this.circuits;
  }

}
