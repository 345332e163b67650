/*
 * Edits the line whose name is kept under the "Current_selected_line" preference, where "-" means
 * no line is chosen yet. The name field saves that preference, and the add button opens
 * NewDeviceActivity only once a name exists. The RecyclerView lists the devices that the database
 * adapter holds for that line. Deleting a row removes it from the database and then asks the
 * server connection for the line config file. The list is rebuilt on create, after each save and
 * on every resume, so devices added on the next screen show up on return.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_values.LineDevice;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.DatabaseAdapter;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class LineConfigurationActivity extends AppCompatActivity {


    /**
     * Kept so the anonymous save listener can build its AlertDialog, because inside that listener
     * "this" is the listener and not the activity.
     */
    Context context;
    private DatabaseAdapter dbAdapter;
    private RecyclerView recyclerView;
    LineDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_config);
        this.context = this;
        // Sets the shared skipOnStop flag in the MobileUtils singleton; NewDeviceActivity sets the
        // same flag when it opens.
        MobileUtils.getInstance().setSkipOnStop(true);

        EditText et_lineName = findViewById(R.id.et_lineName);
        // The "-" marker is shown as an empty field, so on first use the user types a name instead
        // of editing the marker.
        et_lineName.setText(ContextsHandle.getInstance().pref.getString("Current_selected_line", "-").equals("-") ? "" : ContextsHandle.getInstance().pref.getString("Current_selected_line", "-"));
        // Initialize RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Must be assigned before showDevices, which queries it.
        dbAdapter = Logika.getInstance().databaseAdapter;
        showDevices();

        Button addDeviceButton = findViewById(R.id.addDevice);
        addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentSelectedLine = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
                // A device is filed under the stored line name, so adding one is refused until a
                // name has been saved.
                if (currentSelectedLine.equals("-")) {
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Wprowadź nazwę linii", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(LineConfigurationActivity.this, NewDeviceActivity.class);
                    startActivity(intent);
                }
            }
        });
        Button saveLineButton = findViewById(R.id.saveLine);
        saveLineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String newLineName = et_lineName.getText().toString();
                String currentselectedLine = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
                if (newLineName.isEmpty()) {
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Wprowadź nazwę linii", Toast.LENGTH_LONG).show();

                } else {
                    // The dialog appears only when the configuration already has lines and the
                    // typed name differs from the stored one; for example, stored "L1" and typed
                    // "L2" asks the user, while retyping "L1" or having an empty line list saves
                    // directly.
                    if(!LineConfigurationManager.getInstance().stationConfiguration.lines.isEmpty() && !currentselectedLine.equals(newLineName)){
                        new AlertDialog.Builder(context)
                                .setTitle("Potwierdzenie")
                                .setMessage("Chcesz zmienić nazwę linii czy wprowadzić zupełnie nową?")
                                .setPositiveButton("Zmiana", (dialog, which) -> {
                                    // Rename branch: the database adapter is asked to move the
                                    // line id from the old name to the new one before the new name
                                    // is stored.
                                    Logika.getInstance().databaseAdapter.updateLineId(currentselectedLine, newLineName);
                                    addLineName(newLineName);
                                    dialog.dismiss();
                                })
                                .setNegativeButton("Nowa", (dialog, which) -> {
                                    // New-line branch: the old line is dropped from the in-memory
                                    // station configuration and from the database, and only then
                                    // is the new name selected.
                                    LineConfigurationManager.getInstance().stationConfiguration.lines.removeIf(line -> line.idLine.equals(currentselectedLine));
                                    Logika.getInstance().databaseAdapter.deleteLineByLineName(currentselectedLine);
                                    addLineName(newLineName);
                                    dialog.dismiss();
                                })
                                .show();
                    }else{
                        addLineName(newLineName);
                    }
                }
            }
        });
    }

    /**
     * Stores the name, turning an empty name back into the "-" marker, then reloads the list so it
     * shows the devices of the line now selected.
     */
    private void addLineName(String lineName) {
        if(lineName.isEmpty()){
            ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", "-").apply();
        }else{
            ContextsHandle.getInstance().pref.edit().putString("Current_selected_line", lineName).apply();
        }
        Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Zapisano nazwe linii", Toast.LENGTH_LONG).show();
        showDevices();
    }

    /**
     * Each call runs a fresh query for the current line and replaces the adapter, so the list
     * always matches the database at that moment.
     */
    private void showDevices() {
        String currentselectedLine = ContextsHandle.getInstance().pref.getString("Current_selected_line", "-");
        List<LineDevice> devices = dbAdapter.getAllDevicesFromLine(currentselectedLine);

        // Set up adapter with a delete listener
        adapter = new LineDeviceAdapter(devices, (device, position) -> {
            // Deletes by the device's database id; a result of 0 means no row matched, and the
            // list is left untouched.
            int rowsDeleted = dbAdapter.deleteLineDeviceById(device.id);
            if (rowsDeleted > 0) {
                Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Poprawnie usunięto urządzenie", Toast.LENGTH_LONG).show();
                // Removed only after the database delete succeeds, so the screen never drops a row
                // that is still stored.
                adapter.removeItem(position); // Remove from the adapter's list and update RecyclerView
                // Asks the server connection for the line config file after every successful
                // delete.
                ServerConnectionHandler.getInstance().serverConnection.getLinieConfigFile(false);
            } else {
                Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Nic nie usunięto", Toast.LENGTH_LONG).show();
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when coming back from NewDeviceActivity, whose save only writes to the database
        // and then finishes.
        showDevices();
    }

}
