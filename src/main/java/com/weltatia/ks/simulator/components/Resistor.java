/*
 * Represents a resistor component with a type code, title, view and fixed description and name,
 * and no electrical state of its own.
 */
package com.weltatia.ks.simulator.components;

import android.content.Context;

import com.weltatia.ks.simulator.view.ResistorView;

public class Resistor extends BaseComponent {

  private ResistorView view;

  public Resistor(Context context) {
    super(context);
    type = 16;
    title = "R";
    view = new ResistorView(context, this);
  }

  /**
   * There is no state to clear, so resetting does nothing.
   */
  @Override
  public void resetState() {
  }

  @Override
  public ResistorView getView() {
    return view;
  }

  @Override
  public String getDescription() {
    return "This is sample description";
  }

  @Override
  public String getName() {
    return "Resistor";
  }
}
