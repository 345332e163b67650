/*
 * Text editor for one file whose path arrives in the file_dir intent extra. The path is shown and
 * the file's text is loaded into the note field. Save writes the field back as UTF-8 and closes
 * the screen, while Close leaves without writing.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import pl.solrelia.multilinesystem.R;

public class EditFileActivity extends AppCompatActivity {

    String file_dir = "";
    EditText note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_file);

        note = findViewById(R.id.note);

        MobileUtils.getInstance().setSkipOnStop(true);

        // Without extras, the status line reports that no file was given and the note starts
        // empty.
        Bundle b = getIntent().getExtras();
        if(b != null) {
            file_dir = b.getString("file_dir");
            TextView txStatus = this.findViewById(R.id.status_text);
            txStatus.setText(file_dir); //display file path
            Zaladowanie_pliku(file_dir);
        }
        else{
            TextView txStatus = this.findViewById(R.id.status_text);
            txStatus.setText("No file information in bundle.");
        }

        Button bClose = this.findViewById(R.id.bt_close); //init button
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //back to previous
                finish(); //close current task and return to the previous

            }
        });

        Button bSave = this.findViewById(R.id.bt_save); //init button
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes before finishing, so the file already holds the edited text when the
                // previous screen resumes.
                Zapis_pliku(file_dir, note.getText().toString());
                finish();
            }
        });
    }

    /**
     * Any read error, such as a missing file, is logged and the note is left as it was.
     */
    void Zaladowanie_pliku(String fname){
        try {
            String str = getStringFromFile(fname);
            note.setText(str);
        } catch (Exception e) {
            Log.e("Text editor", e.getMessage());
        }
    }

    void Zapis_pliku(String fname, String txt){
        try {
            // FileOutputStream truncates an existing file, so the whole note replaces the previous
            // content. A failure is only logged, and the activity still closes.
            File fl = new File(fname);
            FileOutputStream out = new FileOutputStream(fl);
            out.write(txt.getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (Exception e) {
            Log.e("Text editor", e.getMessage());
        }
    }

    /**
     * Reads line by line and appends "\n" after each line. As a result, "\r\n" endings become "\n"
     * and a last line without a newline gets one: a file holding "a" loads as "a\n" and is saved
     * that way.
     */
    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile (String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }
}
