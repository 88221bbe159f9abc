/*
 * Adapter for the calibration row. The row shows the raw reading, a signed factor text, a number
 * picker over -200..200 and up/down buttons. The factor lives in factorDb, and the picker index is
 * always factorDb + 200. Picker moves, and button steps through increaseFactor and decreaseFactor,
 * both go through CalibrateValueListener. That listener writes factorDb, and CalibrateValueTask
 * then stores it in AppConfig and restyles the factor text. Widgets are looked up once, from the
 * first view getView handles, and kept in fields that every later call reuses.
 */
package com.ex.jo.showdb.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ex.jo.showdb.AppConfig;
import com.ex.jo.showdb.R;

import java.util.ArrayList;

public class CalibrateListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int layoutRes;
    Activity activity;
    private ArrayList items;
    private TextView unitText;
    private NumberPicker picker;
    private TextView dbText;
    private LinearLayout container;
    private Button upButton;
    private Button downButton;
    /**
     * Counts updateRawDb calls, so only every second call refreshes the text.
     */
    private int pendingUpdates = 0;
    private int rawDb = 0;
    int factorDb = 0;
    TextView factorText;

    public CalibrateListAdapter(Activity activity, int layoutRes, ArrayList objects, int db, int factorDb) {
        this.activity = activity;
        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;
        this.layoutRes = layoutRes;
        // Strips the stored factor back out of a calibrated reading: 65 with a stored factor of 5
        // gives 60.
        this.rawDb = db - AppConfig.getCalibrateFactor();
        this.factorDb = factorDb;
    }

    public void increaseFactor() {
        ++this.factorDb;
        // Needs getView to have run first, since picker is set there. setValue does not fire the
        // change listener, so the listener is called by hand. The picker clamps: factor 200 plus
        // one asks for index 401, gets 400, and the listener sets factorDb back to 200.
        this.picker.setValue(this.factorDb + 200);
        new CalibrateValueListener(this).onValueChange(this.picker, 0, this.picker.getValue());
        Log.d("ListAdapterDialogCalibrate", "factorDbCalibrate: " + this.factorDb);
    }

    public void updateRawDb(int currentDb) {
        try {
            // Calls alternate: the first only counts, the second resets the count and updates the
            // text.
            ++this.pendingUpdates;
            if (this.pendingUpdates > 1) {
                this.pendingUpdates = 0;
                this.rawDb = currentDb - AppConfig.getCalibrateFactor();
                // A negative raw value leaves the old text in place.
                if (this.rawDb >= 0) {
                    this.dbText.setText("(" + this.rawDb);
                }
            }
        } catch (Exception e) {
            // Errors are printed and ignored, for example a call made before getView has set
            // dbText.
            e.printStackTrace();
        }

    }

    public void decreaseFactor() {
        --this.factorDb;
        // Same clamping as increaseFactor: factor -200 minus one stays at index 0, which is -200.
        this.picker.setValue(this.factorDb + 200);
        new CalibrateValueListener(this).onValueChange(this.picker, 0, this.picker.getValue());
        Log.d("ListAdapterDialogCalibrate", "factorDbCalibrate: " + this.factorDb);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            v = this.inflater.inflate(this.layoutRes, parent, false);
        }

        if (this.container == null) {
            this.container = v.findViewById(R.id.linearlayout1);
        }

        if (this.dbText == null) {
            this.dbText = v.findViewById(R.id.text1);
            this.factorText = v.findViewById(R.id.text2);
            this.unitText = v.findViewById(R.id.text3);
            if (this.rawDb >= 0) {
                this.dbText.setText("(" + this.rawDb);
            }

            // Zero or above is yellow with an explicit plus; a negative factor is red, and its
            // minus comes from the number itself.
            if (this.factorDb >= 0) {
                this.factorText.setTextColor(Color.YELLOW);
                this.factorText.setText("+" + this.factorDb);
            } else {
                this.factorText.setTextColor(Color.RED);
                this.factorText.setText("" + this.factorDb);
            }
        }

        if (this.picker == null) {
            // 401 labels from "-200" to "200", so index idx shows idx - 200 and index 200 shows 0.
            String[] pickerValues = new String[401];

            for(int idx = 0; idx < pickerValues.length; ++idx) {
                pickerValues[idx] = "" + (idx - 200);
            }

            this.picker = v.findViewById(R.id.numberPicker);
            this.picker.setMinValue(0);
            this.picker.setMaxValue(400);
            this.picker.setWrapSelectorWheel(false);
            this.picker.setDisplayedValues(pickerValues);
            this.picker.setOnValueChangedListener(new CalibrateValueListener(this));
            this.picker.setValue(this.factorDb + 200);
            Log.e("ListAdapterDialogCalibrate", "getView() - factorDbCalibrate: " + this.factorDb);
        }

        if (this.upButton == null) {
            this.upButton = v.findViewById(R.id.btn_up);
            this.upButton.setOnClickListener(new IncreaseClickListener(this));
        }

        if (this.downButton == null) {
            this.downButton = v.findViewById(R.id.btn_down);
            this.downButton.setOnClickListener(new DecreaseClickListener(this));
        }

        return v;
    }
}
