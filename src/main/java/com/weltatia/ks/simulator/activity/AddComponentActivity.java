/*
 * Lets the user pick a circuit component from a list and returns its type and a drop position to
 * the activity that started it. onCreate reads the type strings of components already in the
 * circuit, builds the candidate list with addComponents and binds it to the ListView. A touch
 * listener records the latest touch point. A long press uses that point, centred on the
 * component's view, and returnComponent sends type, X and Y back with setResult. A short tap only
 * shows the component's internal wiring view in a dialog.
 */
package com.weltatia.ks.simulator.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.simulator.adapter.BaseComponentAdapter;
import com.weltatia.ks.simulator.components.AnalogSensor;
import com.weltatia.ks.simulator.components.BaseComponent;
import com.weltatia.ks.simulator.components.Buzzer;
import com.weltatia.ks.simulator.components.CarrotController;
import com.weltatia.ks.simulator.components.Connector;
import com.weltatia.ks.simulator.components.DC;
import com.weltatia.ks.simulator.components.DCMotor;
import com.weltatia.ks.simulator.components.DigitalSensor;
import com.weltatia.ks.simulator.components.Diode;
import com.weltatia.ks.simulator.components.GND;
import com.weltatia.ks.simulator.components.LDRM;
import com.weltatia.ks.simulator.components.LEDM;
import com.weltatia.ks.simulator.components.Label;
import com.weltatia.ks.simulator.components.LightBulb;
import com.weltatia.ks.simulator.components.MNCSwitch;
import com.weltatia.ks.simulator.components.MNOSwitch;
import com.weltatia.ks.simulator.components.MotorDriver;
import com.weltatia.ks.simulator.components.OnOffSwitch;
import com.weltatia.ks.simulator.components.RelayM;
import com.weltatia.ks.simulator.components.SaladController;
import com.weltatia.ks.simulator.components.Servo;
import com.weltatia.ks.simulator.components.ToggleSwitch;
import com.weltatia.ks.simulator.view.BaseComponentView;
import com.weltatia.ks.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;

public class AddComponentActivity extends AppCompatActivity {

    /**
     * Backs the adapter; ListView positions index straight into this list, so the order of adds in
     * addComponents is the display order.
     */
    private List<BaseComponent> components = new ArrayList<>();
    private ListView listView;
    /**
     * Latest touch point in the ListView's own coordinates, refreshed by the touch listener before
     * the click callbacks read it.
     */
    private int touchX;
    private int touchY;
    /**
     * Type strings of components already placed, taken from the intent; the checks below treat
     * null as "nothing placed".
     */
    private List<String> addedComponents = new ArrayList<>();

    /**
     * When the pair check rejects the type, only a toast is shown and the activity stays open for
     * another choice; otherwise the result intent is set and the activity finishes.
     */
    private void returnComponent(int componentType, int x, int y) {
        // The Carrot (6) and Salad (24) boards cannot both be placed in one circuit
        if (componentType == 24) {
            if (addedComponents != null && addedComponents.contains("6")) {
                Toast.makeText(this, "Please remove Carrot project board in the 'Edit Circuit' page", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (componentType == 6) {
            if (addedComponents != null && addedComponents.contains("24")) {
                Toast.makeText(this, "Please remove Salad project board in the 'Edit Circuit' page", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Intent data = new Intent();
        data.putExtra("ComponentType", componentType);
        data.putExtra("X", x);
        data.putExtra("Y", y);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A board type already in the circuit is left out of the list. Carrot is hidden only when
     * Carrot is present, so Salad is still offered next to Carrot, and returnComponent then blocks
     * it with a toast.
     */
    private void addComponents() {
        components.add(new Label(this));
        components.add(new DC(this));
        components.add(new GND(this));
        components.add(new Diode(this));
        components.add(new OnOffSwitch(this));
        components.add(new ToggleSwitch(this));
        components.add(new MNOSwitch(this));
        components.add(new MNCSwitch(this));
        components.add(new Connector(this));
        components.add(new LEDM(this));
        components.add(new LDRM(this));
        components.add(new Servo(this));
        components.add(new Buzzer(this));
        if (addedComponents == null || !addedComponents.contains("6")) {
            components.add(new CarrotController(this));
        }
        if (addedComponents == null || !addedComponents.contains("24")) {
            this.components.add(new SaladController(this));
        }
        components.add(new RelayM(this));
        components.add(new LightBulb(this));
        components.add(new DCMotor(this));
        components.add(new MotorDriver(this));
        components.add(new AnalogSensor(this));
        components.add(new DigitalSensor(this));
    }

    /**
     * Must run after setContentView because it looks up the toolbar in the layout; the navigation
     * button finishes without setting a result, so the caller gets RESULT_CANCELED.
     */
    private void setupToolbar(){
        Drawable drawableUp = BitmapUtils.getDrawableCompat(this, R.drawable.ic_arrow_back_black_24dp);
        Toolbar toolbar = ((Toolbar) this.findViewById(R.id.toolbar));
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(drawableUp);
        this.setTitle("Add Component");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_component);

        setupToolbar();

        // getExtras() is assumed non-null, and the list must be read before addComponents, whose
        // filtering depends on it.
        addedComponents = getIntent().getExtras().getStringArrayList("listAddedComponent");
        addComponents();
        listView = findViewById(R.id.lvListComponents);
        listView.setAdapter(new BaseComponentAdapter(this, components));
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event to the ListView, so clicks and long presses
                // still fire after the coordinates are stored.
                touchX = (int) motionEvent.getX();
                touchY = (int) motionEvent.getY();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseComponentView ret = components.get(position).getInternalView();
                if (ret != null) {
                    // The same internal view is reused on every tap, so it is detached from the
                    // layout of an earlier dialog first; adding a view that still has a parent
                    // throws IllegalStateException.
                    if (ret.getParent() != null && ret.getParent() instanceof ViewGroup) {
                        ((ViewGroup) ret.getParent()).removeAllViews();
                    }
                    ret.setTitleHidden(true);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    LinearLayout linearLayout = new LinearLayout(AddComponentActivity.this);
                    linearLayout.setLayoutParams(lp);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.addView(ret);
                    // Both button overrides only call super, so either button simply closes the
                    // dialog.
                    new MaterialDialog.Builder(AddComponentActivity.this)
                            .title("Internal Wiring Layout")
                            .customView(linearLayout, false)
                            .positiveText(R.string.action_ok)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                }
                            })
                            .build().show();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the touch point by half the view size so the component's centre lands
                // where the finger was: a touch at (300, 400) with a 100×60 view gives x = 250, y
                // = 370. If that view has not been measured yet, its size is 0 and the raw touch
                // point is returned.
                int x = touchX - components.get(position).getView().getWidth() / 2;
                int y = touchY - components.get(position).getView().getHeight() / 2;
                returnComponent(components.get(position).getType(), x, y);
                // Consuming the long press stops the ListView from also firing the short-click
                // dialog.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        Log.v("M4", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes without setting a result, the same as the toolbar's back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
