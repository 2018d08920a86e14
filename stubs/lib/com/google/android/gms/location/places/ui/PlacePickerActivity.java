// Stand-in for the Google Play services place autocomplete screen: name, address, latitude and
// longitude are typed in; OK returns them as the place PlaceAutocomplete.getPlace reads.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Takes the place as typed text, where the library's screen searches places by name; only the
 * coordinates are checked.
 */
public class PlacePickerActivity extends Activity {

    private EditText name;
    private EditText address;
    private EditText latitude;
    private EditText longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int coordinate = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        name = addField(layout, "Name", InputType.TYPE_CLASS_TEXT);
        address = addField(layout, "Address", InputType.TYPE_CLASS_TEXT);
        latitude = addField(layout, "Latitude", coordinate);
        longitude = addField(layout, "Longitude", coordinate);
        Intent intent = getIntent();
        if (intent.hasExtra(PlaceAutocomplete.EXTRA_LATITUDE)) {
            latitude.setText(String.valueOf(intent.getDoubleExtra(PlaceAutocomplete.EXTRA_LATITUDE, 0)));
            longitude.setText(String.valueOf(intent.getDoubleExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 0)));
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText addField(LinearLayout layout, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
        return field;
    }

    /** Coordinates that are not numbers within range end the picker with RESULT_ERROR. */
    private void pick() {
        try {
            double lat = Double.parseDouble(latitude.getText().toString().trim());
            double lng = Double.parseDouble(longitude.getText().toString().trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                throw new NumberFormatException("coordinates out of range");
            }
            Intent result = new Intent();
            // A blank name or address still comes back as a place, with the empty string as its
            // name.
            result.putExtra(PlaceAutocomplete.EXTRA_NAME, name.getText().toString().trim());
            result.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address.getText().toString().trim());
            result.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, lat);
            result.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, lng);
            setResult(RESULT_OK, result);
        } catch (NumberFormatException e) {
            setResult(PlaceAutocomplete.RESULT_ERROR);
        }
        finish();
    }
}
