/*
 * Runs a form for viewing and editing the speed-control device record held by MobileUtils, and
 * saves it. onCreate fills the fields from the stored record and locks any identifying field that
 * already has a value. It then attaches three kinds of input shaping: regex filters, a fixed "CEL"
 * prefix, and a fill-in mask for the certificate number. The save handler builds a new
 * SpeedControlDeviceInfo from the fields, stores it in MobileUtils and in a JSON file, and may add
 * a calibration time looked up by serial number. TEMPLATE is the one mask string shared by the
 * certificate field's key listener, its text watcher and the lock check in onCreate.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import pl.solrelia.commonTools.OTCLan.DatesOFOldCalibrations;
import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;

public class OtclanConfigurationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otclan_config);

        // The smallest screen width in dp decides orientation: 600 or more gives landscape,
        // anything smaller gives portrait.
        final int WidestScreenDp = getResources().getConfiguration().smallestScreenWidthDp;
        if (WidestScreenDp >= 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }



        MobileUtils.getInstance().setSkipOnStop(true);
        EditText ET_eq_model_type = findViewById(R.id.ET_eq_model_type);
        EditText ET_qualification_certifiaqte_no = findViewById(R.id.ET_qualification_certifiaqte_no);
        EditText ET_sc_device_serial_no = findViewById(R.id.ET_sc_device_serial_no);
        EditText ET_firmware_ver = findViewById(R.id.ET_firmware_ver);
        EditText ET_dete_last_calibration = findViewById(R.id.ET_dete_last_calibration);
        EditText ET_ver_sc_device_specification = findViewById(R.id.ET_ver_sc_device_specification);
        EditText ET_otclan_qualification_certificate_no = findViewById(R.id.ET_otclan_qualification_certificate_no);
        EditText ET_hosting_equipment_brand = findViewById(R.id.ET_hosting_equipment_brand);
        EditText ET_otclan_certificate_hosting_equipment_brand = findViewById(R.id.ET_otclan_certificate_hosting_equipment_brand);


        // Both identifier fields ask the keyboard for capitals and no suggestions; the filter set
        // below upper-cases typed text anyway.
        ET_qualification_certifiaqte_no.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ET_sc_device_serial_no.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Limits are 15 characters for the certificate and 20 for the serial, and whitespace is
        // rejected anywhere, not only at the ends.
        setupValidatedEditText(ET_qualification_certifiaqte_no, "\\S{0,15}",15, "Nie można wpisywać spacji ani pustych znaków na początku/końcu");
        setupValidatedEditText(ET_sc_device_serial_no, "\\S{0,20}", 20 , "Nie można wpisywać spacji ani pustych znaków na początku/końcu");


        // The record may be null, for example before anything has been saved; the fields then stay
        // empty and the save date stays an empty string.
        SpeedControlDeviceInfo sc = MobileUtils.getInstance().getSpeedControlDeviceInfo();

        String finalDataOstatniejKalibracji="";
        if(sc!=null){
            ET_eq_model_type.setText(sc.getEquipmentModelType());
            ET_qualification_certifiaqte_no.setText(sc.getQualificationCertificateNumber());
            // Certificate and serial become read-only once the record holds a non-empty value, so
            // the user can only fill them in the first time.
            if(sc.getQualificationCertificateNumber()!=null&&!sc.getQualificationCertificateNumber().isEmpty()){
                ET_qualification_certifiaqte_no.setEnabled(false);
            }
            ET_sc_device_serial_no.setText(sc.getSpeedControlDeviceSerialNumber());
            if(sc.getSpeedControlDeviceSerialNumber()!=null&&!sc.getSpeedControlDeviceSerialNumber().isEmpty()){
                ET_sc_device_serial_no.setEnabled(false);
            }
            ET_ver_sc_device_specification.setText(sc.getVersionOfSCdeviceSpecification());
            System.out.println("cer:"+sc.getOtcLanQualificationCetificateNumber());
            ET_otclan_qualification_certificate_no.setText(sc.getOtcLanQualificationCetificateNumber());
            // A stored value equal to the bare TEMPLATE counts as unfilled, so the field stays
            // editable.
            if(sc.getOtcLanQualificationCetificateNumber()!=null&&!sc.getOtcLanQualificationCetificateNumber().isEmpty()&&!sc.getOtcLanQualificationCetificateNumber().equals(TEMPLATE)){
                ET_otclan_qualification_certificate_no.setEnabled(false);
            }
            ET_hosting_equipment_brand.setText("N/A AUTONOME");
            ET_otclan_certificate_hosting_equipment_brand.setText("N/A AUTONOME");
            DateTimeFormatter ISOformatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
            String OstatniaKalibracja = sc.getDateOfLastCalibration();


            String dataOstatniejKalibracji = "";
            if (OstatniaKalibracja != null && !"".equals(OstatniaKalibracja)) {
                // The stored date must be in ISO_LOCAL_DATE_TIME form; LocalDateTime.parse throws
                // DateTimeParseException for anything else, and nothing in onCreate catches it.
                LocalDateTime OstatniaKalibracjaLocalDateTime = LocalDateTime.parse(OstatniaKalibracja, ISOformatter);

                DateTimeFormatter desiredFormatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");
                // Only the date part is shown, as dd-MM-yyyy; the time of day is dropped from the
                // display.
                dataOstatniejKalibracji = OstatniaKalibracjaLocalDateTime.toLocalDate().format(desiredFormatter);
            }
            // The raw stored string is kept, not the dd-MM-yyyy display text, so saving writes
            // back the original ISO value and ignores whatever is in the date field.
            finalDataOstatniejKalibracji = OstatniaKalibracja;
            ET_dete_last_calibration.setText(dataOstatniejKalibracji);
            ET_firmware_ver.setText(sc.getFirmwareVersion());
        }
        // These two setup calls run after the fields are filled, so
        // setupValidatedETQualCertificate sees the loaded certificate and inserts TEMPLATE only
        // when the field is still empty.
        setupValidatedETCel(ET_ver_sc_device_specification);
        setupValidatedETQualCertificate(ET_otclan_qualification_certificate_no);
        Button zapisz = findViewById(R.id.saveOtcLanConfig);

        // The anonymous listener can capture only an effectively final local, and
        // finalDataOstatniejKalibracji is reassigned above, so this copy is what the listener
        // reads.
        String finalDataOstatniejKalibracji1 = finalDataOstatniejKalibracji;

        zapisz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The brand fields and the empty arguments are fixed values; only the form
                    // fields and the kept calibration string come from the user or the old record.
                    SpeedControlDeviceInfo test = new SpeedControlDeviceInfo(
                            "SOLRELIA",
                            ET_eq_model_type.getText().toString(),
                            ET_qualification_certifiaqte_no.getText().toString(),
                            ET_sc_device_serial_no.getText().toString(),
                            ET_firmware_ver.getText().toString(),
                            finalDataOstatniejKalibracji1,
                            ET_ver_sc_device_specification.getText().toString(),
                            "",
                            "",
                            "",
                            ET_otclan_qualification_certificate_no.getText().toString(),
                            "N/A AUTONOME",
                            "N/A AUTONOME"
                    );
                    MobileUtils.getInstance().setSpeedControlDeviceInfo(test);
                    // The record is stored twice, in MobileUtils for the running app and in
                    // speedControlDeviceInfo.json, with the activity from ContextsHandle as the
                    // context.
                    JsonFileHelper.saveObjectToFile(ContextsHandle.getInstance().appCompatActivity, "speedControlDeviceInfo.json", test);
                    MobileUtils.getInstance().checkSerialSpt1000();

                    DatesOFOldCalibrations d = new DatesOFOldCalibrations();
                    // The lookup uses the serial now in the field. When it returns a time, that
                    // time is added to the database and replaces the calibration date, and the
                    // record is stored again in both places.
                    LocalDateTime czasOstatniejKaliracji = d.getCalibrationTime(ET_sc_device_serial_no.getText().toString());
                    if(czasOstatniejKaliracji!=null){
                        Logika.getInstance().databaseAdapter.addCalibration(czasOstatniejKaliracji, true);
                        test.setDateOfLastCalibration(czasOstatniejKaliracji.toString());
                        MobileUtils.getInstance().setSpeedControlDeviceInfo(test);
                        JsonFileHelper.saveObjectToFile(ContextsHandle.getInstance().appCompatActivity, "speedControlDeviceInfo.json", test);

                    }
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity, R.string.test_added_successfully, Toast.LENGTH_LONG).show();

                    // The activity closes only after everything succeeds. Any exception on the way
                    // shows the error toast and leaves the form open, although steps already
                    // finished, such as the first file write, are not undone.
                    finish();
                }catch (Exception ex){
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity, R.string.error_while_saving_data, Toast.LENGTH_LONG).show();
                }
            }
        });



    }
    /**
     * The length filter runs first, then the regex filter. The regex filter builds the text the
     * edit would produce by splicing the upper-cased insertion into dest between dstart and dend.
     * If that whole text matches patternRegex it keeps the insertion, otherwise it drops it by
     * returning "". For example, typing a space into "AB" gives "AB " and is refused.
     */
    private void setupValidatedEditText(EditText editText, String patternRegex,int length, String errorMessaage) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence sequence, int start, int end, Spanned dest, int dstart, int dend) {
                String inputText = sequence.toString().toUpperCase();
                String resultText = dest.subSequence(0, dstart) + inputText + dest.subSequence(dend, dest.length());
                // An empty result is accepted explicitly, so deleting everything always works.
                if (resultText.matches(patternRegex) || resultText.isEmpty()) {
                    editText.setError(null);
                    return inputText;
                } else {
                    return "";
                }
            }
        };
        InputFilter lengthFilter = new InputFilter.LengthFilter(length);
        editText.setFilters(new InputFilter[]{lengthFilter,filter});

    }
    /**
     * Caps the field at 5 characters and rewrites every change to "CEL" plus at most two digits.
     * For example "CEL1a2" becomes "CEL12", and typing "x" into an empty field becomes "CEL".
     */
    public static void setupValidatedETCel(EditText editText) {
        InputFilter lengthFilter = new InputFilter.LengthFilter(5);
        editText.setFilters(new InputFilter[]{lengthFilter});

        editText.addTextChangedListener(new TextWatcher() {
            boolean isEditing = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // setText below fires afterTextChanged again; the flag stops that nested call from
                // rewriting the text a second time.
                if(isEditing) return;
                isEditing = true;

                String currentText = s.toString();
                String digits = "";
                // With the prefix present, the rest of the text is scanned for digits. Without it,
                // every "CEL" is removed and the remainder is scanned, so extra letters are simply
                // dropped.
                if (currentText.startsWith("CEL")) {
                    digits = currentText.substring(3);
                } else {
                    digits = currentText.replaceAll("CEL", "");
                }

                int digitCount = 0;
                StringBuilder newText = new StringBuilder("CEL");
                for (int i = 0; i < digits.length() && digitCount < 2; i++) {
                    char ch = digits.charAt(i);
                    if (Character.isDigit(ch)) {
                        newText.append(ch);
                        digitCount++;
                    }
                }

                editText.setText(newText.toString());
                // The cursor goes to the end, after the prefix and any digits.
                editText.setSelection(newText.length());

                isEditing = false;
            }
        });


    }
    /**
     * The mask has 15 characters. Indexes 0-1 take two digits, 2-6 are the fixed "/LAN/", 7-9 take
     * three letters, 10 is '/', and 11-14 take four digits. '_' marks an unfilled slot.
     */
    static String TEMPLATE = "__/LAN/___/____";



    public static void setupValidatedETQualCertificate(EditText etCertificate) {
        System.out.println("1:" + etCertificate.getText());

        List<Integer> powiatyNietbiorace = List.of(1, 2, 8, 9, 10, 12, 13, 14);

        String initialContent = etCertificate.getText().toString();
        // An empty field gets the bare mask; a loaded certificate is left as it is.
        if(initialContent.isEmpty())
            etCertificate.setText(TEMPLATE);

        etCertificate.setSelection(0);

        // Handles a hardware delete key. It walks left from the cursor over fixed mask characters
        // until the character before the cursor is a '_' slot in TEMPLATE, then overwrites that
        // character with '_'. Returning true consumes the key so the default deletion does not
        // also run. The replace then triggers the text watcher below, which rebuilds the mask.
        etCertificate.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                int cursor = etCertificate.getSelectionStart();
                Editable text = etCertificate.getText();


                while (cursor > 0 && TEMPLATE.charAt(cursor-1) != '_') {
                    cursor--;
                }

                // At cursor 0 nothing is left to clear, but the key is still consumed.
                if (cursor > 0) {
                    text.replace(cursor-1, cursor, "_");
                    etCertificate.setSelection(cursor-1);
                }

                return true;
            }
            return false;
        });

        etCertificate.addTextChangedListener(new TextWatcher() {
            boolean isEditing = false;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Rebuilds the mask from scratch on every change. It removes "/LAN/" and every
            // non-alphanumeric character, then fits what is left to the slot types with
            // checkInputString. Two leading digits go to 0-1, up to three letters to 7-9 and up to
            // four digits to 11-14, and each loop stops at the first character of the wrong kind.
            // For example "12/LAN/abc/3___" reduces to "12abc3" and becomes "12/LAN/ABC/3___".
            public void afterTextChanged(Editable s) {
                if (isEditing) return;
                isEditing = true;

                String input = s.toString()
                        .replace("/LAN/", "")
                        .replaceAll("[^A-Za-z0-9]", "");

                StringBuilder template = new StringBuilder(TEMPLATE);

                input = checkInputString(input);
                int digitCount = 0;
                int filledIndex = 0;

                while (digitCount < 2 && filledIndex < input.length()) {
                    char c = input.charAt(filledIndex);
                    if (Character.isDigit(c)) {
                        template.setCharAt(digitCount, c);
                        digitCount++;
                        filledIndex++;
                    } else {
                        break;
                    }
                }

                int letterPos = 7;
                while (letterPos < 10 && filledIndex < input.length()) {
                    char c = input.charAt(filledIndex);
                    if (Character.isLetter(c)) {
                        template.setCharAt(letterPos, Character.toUpperCase(c));
                        filledIndex++;
                        letterPos++;
                    } else {
                        break;
                    }
                }

                int lastDigitPos = 11;
                while (lastDigitPos < 15 && filledIndex < input.length()) {
                    char c = input.charAt(filledIndex);
                    if (Character.isDigit(c)) {
                        template.setCharAt(lastDigitPos, c);
                        lastDigitPos++;
                        filledIndex++;
                    } else {
                        break;
                    }
                }


                // Unfilled slots are drawn light gray and the fixed "/LAN/" dark gray, and the
                // group the cursor lands in is then marked red.
                Spannable spannable = new SpannableString(template.toString());

                for (int i = 0; i < template.length(); i++) {
                    if (template.charAt(i) == '_') {
                        spannable.setSpan(new ForegroundColorSpan(Color.LTGRAY),
                                i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                spannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The cursor goes to the first unfilled slot, or to the end when the mask is full.
                // Positions 2 and 9 are moved to 6 and 10 before the group to colour is chosen.
                int cursorPosition = template.indexOf("_");
                if (cursorPosition == -1) cursorPosition = template.length();

                if (cursorPosition == 2) cursorPosition = 6;
                else if (cursorPosition == 9) cursorPosition = 10;

                if (cursorPosition < template.length()) {
                    int start = 0, end = 0;
                    if (cursorPosition < 2) {
                        start = 0;
                        end = 1;
                    } else if (cursorPosition < 9) {
                        start = 7;
                        end = 10;
                    } else {
                        start = 11;
                        end = 15;
                    }
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                System.out.println("spannable:" + spannable);
                // The listener is taken off during setText so the rebuilt text does not start
                // another pass through this method.
                etCertificate.removeTextChangedListener(this);
                etCertificate.setText(spannable);
                etCertificate.setSelection(Math.min(cursorPosition, template.length()));
                etCertificate.addTextChangedListener(this);

                // The error clears only for a complete certificate, two digits, "/LAN/", three
                // capitals, '/' and four digits; anything shorter keeps the error shown.
                if (template.toString().matches("\\d{2}/LAN/[A-Z]{3}/\\d{4}")) {
                    etCertificate.setError(null);
                } else {
                    etCertificate.setError("Niepełny lub niepoprawny format certyfikatu");
                }

                isEditing = false;
            }
        });
    }

    // Keeps only the characters that fit the mask position ('#' digit, 'A' letter)
    private static String checkInputString(String input) {
        String temp = "##AAA####";
        StringBuilder verifiedInput = new StringBuilder();
        int max = Math.min(input.length(), temp.length());
        for(int i=0;i<max;i++){
            char newCharacter = input.charAt(i);
            char tempCharacter = temp.charAt(i);

            if(tempCharacter=='#'&&Character.isDigit(newCharacter)){
                verifiedInput.append(newCharacter);
            }
            else if(tempCharacter=='A'&&Character.isLetter(newCharacter)){
                verifiedInput.append(Character.toUpperCase(newCharacter));
            }

        }

        return verifiedInput.toString();

    }
}
