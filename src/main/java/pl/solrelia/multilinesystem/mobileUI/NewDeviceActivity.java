/*
 * Screen that adds one device to the line named in the "Current_selected_line" preference. The
 * user picks a device type from a fixed spinner list and fills in free-text fields. Saving writes
 * everything through the database adapter, asks the server connection for the line config file,
 * and finishes. LineConfigurationActivity opens this screen only after a line name is stored, and
 * reloads its list in onResume.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class NewDeviceActivity extends AppCompatActivity {

    /**
     * Holds the type last reported by the spinner listener; it stays "" until the listener runs.
     */
    String selectedType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_device);
        MobileUtils.getInstance().setSkipOnStop(true);
        // Initialize text fields
        EditText etStage = findViewById(R.id.ET_stage);
        EditText etModel = findViewById(R.id.ET_model);
        EditText etSerialNo = findViewById(R.id.ET_serial_no);

        // Initialize text fields
        EditText etIpAddress = findViewById(R.id.ET_ip_address);
        EditText etDescription = findViewById(R.id.ET_description);
        EditText etRepIp = findViewById(R.id.ET_rep_ip);
        EditText etProtocol = findViewById(R.id.ET_protocol);
        EditText etParameters = findViewById(R.id.ET_parameters);

        // Set up the Spinner with string array
        Spinner spinner = findViewById(R.id.spinner);
        // Define the list of strings for the Spinner
        List<String> types = Arrays.asList(
                "UNO",
                "UNC",
                "TUZ",
                "RHO",
                "RHC",
                "RHE",
                "RHS",
                "RHT",
                "SZX",
                "SZCHK",
                "MOON",
                "HLT",
                "GAS",
                "ST20",
                "SPT20T",
                "ST20TW",
                "SPM-1000",
                "SLM");

        // Create the adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spiner_closed_item, types);
        // The closed spinner uses spiner_closed_item, and each row of the open dropdown uses
        // spinner_item.
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType = types.get(position); // Retrieve the selected item
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing if nothing is selected
            }
        });

        Button saveDeviceButton = findViewById(R.id.saveDevice);

        saveDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to "-" when no line is stored; the caller screen blocks opening this
                // one in that case.
                String currentSelectedLine = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
                // Parameter order is line, type, IP, description, repeater IP, protocol,
                // parameters, stage, model, serial. Empty fields are passed as empty strings, not
                // rejected.
                Logika.getInstance().databaseAdapter.addDevice(currentSelectedLine,
                        selectedType, etIpAddress.getText().toString(), etDescription.getText().toString(),
                        etRepIp.getText().toString(), etProtocol.getText().toString(), etParameters.getText().toString(),
                         etStage.getText().toString(), etModel.getText().toString(), etSerialNo.getText().toString());
                ServerConnectionHandler.getInstance().serverConnection.getLinieConfigFile(false);
                // Returns to LineConfigurationActivity, whose onResume reloads the device list.
                finish();
            }
        });
    }
}
