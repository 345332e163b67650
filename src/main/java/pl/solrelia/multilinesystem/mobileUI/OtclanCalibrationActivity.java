/*
 * Runs an on-device speed calibration, guiding the operator through five steps: roller diameter,
 * three speed points (25, 55 and 70), a checklist with four rounded class values, a report, then
 * printing or saving. onCreate starts the calibration inspection through Logika only when the
 * serial check passes, binds the views and wires one handler per step. A 200 ms self-reposting
 * runnable then polls the inspection, recolours the live values by service stage and copies diffs,
 * verdicts and the speed bundle into the certificate data. The inspection and the certificate data
 * it hands out are the shared state that every handler reads and writes. The handlers expect that
 * order: each measurement field is enabled only by the set-speed button in its SET stage, and the
 * calculations button appears only after the last measurement.
 */
package pl.solrelia.multilinesystem.mobileUI;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import pl.solrelia.commonTools.OTCLan.SpeedControlDeviceInfo;
import pl.solrelia.commonTools.UTAC_utils;
import pl.solrelia.commonTools.inspectionLogic.UtacSpmCertServiceInspection;
import pl.solrelia.commonTools.reports.utacHtml.SpeedReport;
import pl.solrelia.commonTools.utils.UtacSpeedBundleCalculator;
import pl.solrelia.mcv.enums.UtacServiceStage;
import pl.solrelia.mcv.inspectionData.OtcCalculatedSpeedForClass;
import pl.solrelia.mcv.inspectionData.OtcCertSpeedBoudle;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.reportData.UtacCertificateSpeedTestData;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.JsonFileHelper;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.logika.PdfHelper;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

/**
 * Activity for one calibration session; when the serial check fails the inspection stays null, the
 * tick skips its work and the buttons have nothing to act on.
 */
public class OtclanCalibrationActivity extends AppCompatActivity {
    /**
     * Live filtered speed plus one difference view per speed point; the difference views are bound
     * to the tv_measurement_* ids, not to separate diff ids.
     */
    TextView tv_speed, tv_diff25, tv_diff55, tv_diff70;
    /**
     * The diameter field plus one measured-value field per speed point; the three measurement
     * fields start disabled and are enabled one at a time by the set-speed button.
     */
    EditText et_diameter, et_measurement_20_35, et_measurement_50_65, et_measurement_65;
    TextView tv_predkosc_bazowa;
    /**
     * Written by the diameter Done handler and read by the tick and the report; it is 0 until a
     * value is parsed, and the tick ignores it while it is 10 or less.
     */
    private volatile double diameter = 0;
    Button bt_set_speed;
    Button bt_goToCalculations;
    /**
     * Revealed by showCalculatedAndCheck once the rounded values have been checked.
     */
    LinearLayout calib_part2;
    /**
     * Checklist area: shown by the calculations button and hidden again by the show-report button.
     */
    LinearLayout ll_calib_kratki;
    LinearLayout ll_part1;
    /**
     * Hidden when the checklist opens and shown again after the four rounded values are saved.
     */
    LinearLayout ll_part2;
    /**
     * Accepted and calculated speeds for each point, refreshed on every tick.
     */
    TextView tv_acceptedSpeed25, tv_acceptedSpeed55, tv_accepted70;
    TextView tv_calculatedSpeed25, tv_calculatedSpeed55, tv_calculated70;


    /**
     * Read-only results per class (corrected, corrected max, corrected rounded, retenue, retenue
     * rounded), written by fillClass whenever the bundle's base speed exceeds 30.
     */
    public TextView CorrectedTFClass1, CorrectedTFClass2, CorrectedTFClass3, CorrectedTFClass4,
            CorrectedMaxTFClass1, CorrectedMaxTFClass2, CorrectedMaxTFClass3, CorrectedMaxTFClass4,
            CorrectedRoundedTFClass1, CorrectedRoundedTFClass2, CorrectedRoundedTFClass3, CorrectedRoundedTFClass4,
            RetenueTFClass1, RetenueTFClass2, RetenueTFClass3, RetenueTFClass4,
            RetenueRoundedTFClass1, RetenueRoundedTFClass2, RetenueRoundedTFClass3, RetenueRoundedTFClass4;


    public EditText CorrectedTFClass1Insert, CorrectedTFClass2Insert, CorrectedTFClass3Insert, CorrectedTFClass4Insert,
            CorrectedMaxTFClass1Insert, CorrectedMaxTFClass2Insert, CorrectedMaxTFClass3Insert, CorrectedMaxTFClass4Insert,
            CorrectedRoundedTFClass1Insert, CorrectedRoundedTFClass2Insert, CorrectedRoundedTFClass3Insert, CorrectedRoundedTFClass4Insert,
            RetenueTFClass1Insert, RetenueTFClass2Insert, RetenueTFClass3Insert, RetenueTFClass4Insert;

    /**
     * The four operator-entered rounded values; they are parsed into the certificate bundle,
     * locked by the save-data button and coloured green or red by the tick once calculationchecked
     * is set.
     */
    public EditText RetenueRoundedTFClass1Insert, RetenueRoundedTFClass2Insert, RetenueRoundedTFClass3Insert, RetenueRoundedTFClass4Insert;

    /**
     * Set by the callback passed to startUtacSpmCalibration; the tick tests it for null before
     * doing any work.
     */
    UtacSpmCertServiceInspection utacSpmCertServiceInspection;
    /**
     * Taken from the inspection in onCreate; the tick, the Done handlers and the report all read
     * and write this one object.
     */
    UtacCertificateSpeedTestData utacCertificateSpeedTestData;
    Button bt_print_cert,bt_save_cert,bt_spmCalibSaveExcellData,bt_Calib_show_report,bt_continue;
    private boolean printClicked = false;

    /**
     * Result of checkRounded, required together with the three speed verdicts for the calibration
     * flag written by the save button.
     */
    private boolean calculationCorrect = false;
    /**
     * Once true, the tick colours the four insert fields by the per-class verdicts.
     */
    private boolean calculationchecked = false;

    /**
     * Summary panel made visible by the show-report button after voidFillReport has filled it.
     */
    public LinearLayout ll_calibration_sumrize;
    public TextView report_diameter,reprt_diameter_result,
            report_rpm_25,report_rpm_55,report_rpm_70,
            report_speed_25_calc,report_speed_55_calc,report_speed_70_calc,
            report_speed_25_m,report_speed_55_m,report_speed_70_m,
            report_speed_25_diff,report_speed_55_diff,report_speed_70_diff,
            report_speed_25_res,report_speed_55_res,report_speed_70_res,
            report_base_speed,
            report_class1_I,report_class2_I,report_class3_I,report_class4_I,
            report_class1_C,report_class2_C,report_class3_C,report_class4_C,
            report_class1_r,report_class2_r,report_class3_r,report_class4_r,
            report_overall;

    CheckBox cb_visualCheck,cb_speedSensorInstallation,cb_resistanceRotation,cb_deviceOperationL1e,
            cb_calculation_correct,cb_dataTransmissionOTC,cb_printingResults;

    private boolean checklistAllOk = false;

    /**
     * Created as the activity is constructed on the main thread, so posted runnables run there and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Polling loop: started 200 ms after onCreate, reposts itself every 200 ms and is stopped only
     * by onDestroy removing all callbacks.
     */
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {
            ContextsHandle.getInstance();
            // The shared status message and colour are shown on every tick, so a message set
            // elsewhere (for example by the calculations button) appears within 200 ms.
            RepetiteurInfoData repetiteurInfoData = StateContainer.getInstance().repetiteurInfoData;
            if (utacSpmCertServiceInspection != null) {
                double speed = utacSpmCertServiceInspection.getFilteredSpeed();
                TextView tv_communication = findViewById(R.id._aktualny_komunikat);
                tv_communication.setText(repetiteurInfoData.komunikat);
                tv_communication.setTextColor(repetiteurInfoData.komunikatKolor);
                UtacServiceStage stage = utacSpmCertServiceInspection.getUtacServiceStage();
                int color = Color.WHITE;
                // Stable speed shows green and unstable red, both in the WAIT_FOR and the SET
                // stages of each point; any other stage leaves the speed white.
                switch (stage){
                    case WAIT_FOR_25, WAIT_FOR_55,WAIT_FOR_70 -> {
                        color = utacSpmCertServiceInspection.isSpeedStable() ? Color.GREEN : Color.RED;
                    }
                    case SET_25, SET_55,SET_70 -> {
                        color = utacSpmCertServiceInspection.isSpeedStable() ? Color.GREEN : Color.RED;
                    }
                }
                // Formatted with the default locale, so the decimal separator follows the device
                // settings.
                tv_speed.setText(String.format("%.1f",speed));
                tv_speed.setTextColor(color);
                // Skipped until a diameter above 10 has been entered, which keeps the rpm formula
                // from dividing by zero while diameter is still 0.
                if(diameter > 10) {
                    // revolutions per minute of the roller for the current speed
                    double pre = (speed * 1000000) / 3600 / (diameter * Math.PI) * 60;
                    Log.i("rpm", "rpm: " + String.format("%.1f", pre));
                    // Acceptance window 99 to 101 inclusive, the same bounds setExternalDiameter
                    // uses for the diameterOk flag; exactly 99 or 101 shows green.
                    if (diameter < 99 || diameter > 101)
                        et_diameter.setTextColor(Color.RED);
                    else {
                        et_diameter.setTextColor(Color.GREEN);
                        // While the inspection still waits for a diameter, a valid one is pushed
                        // again on every tick until the stage moves on.
                        if (stage == UtacServiceStage.WAIT_FOR_DIAMETER)
                            setExternalDiameter();
                    }
                }
                // Point 25: the diff is copied into the certificate data on every tick, whatever
                // the stage, while the verdict below is written only after this point's data
                // stage.
                double diff = utacSpmCertServiceInspection.getDiff25();
                tv_diff25.setText(String.format("%.1f",diff));
                double congAccepted = utacSpmCertServiceInspection.getSpeed25();
                tv_acceptedSpeed25.setText(String.format("%.1f",congAccepted));
                double congCalc = utacCertificateSpeedTestData.getCalculated25();
                tv_calculatedSpeed25.setText(String.format("%.1f",congCalc));
                utacCertificateSpeedTestData.setDiff25(diff);
                // Grey from INIT through WAIT_FOR_25_DATA; any stage not in the list counts as
                // past this point, so its verdict is shown and stored from then on.
                if(List.of(UtacServiceStage.INIT, UtacServiceStage.WAIT_FOR_DIAMETER,
                        UtacServiceStage.WAIT_FOR_25,UtacServiceStage.SET_25,
                        UtacServiceStage.WAIT_FOR_25_DATA).contains(stage)){
                    tv_diff25.setTextColor(Color.GRAY);
                } else if(utacSpmCertServiceInspection.isSpeed25ok()) {
                    tv_diff25.setTextColor(Color.GREEN);
                    utacCertificateSpeedTestData.setSpeed25ok(true);
                } else {
                    tv_diff25.setTextColor(Color.RED);
                    utacCertificateSpeedTestData.setSpeed25ok(false);
                }
                // Point 55 follows the same pattern; its grey list runs on through
                // WAIT_FOR_55_DATA.
                diff = utacSpmCertServiceInspection.getDiff55();
                tv_diff55.setText(String.format("%.1f",diff));
                congAccepted = utacSpmCertServiceInspection.getSpeed55();
                tv_acceptedSpeed55.setText(String.format("%.1f",congAccepted));
                congCalc = utacCertificateSpeedTestData.getCalculated55();
                tv_calculatedSpeed55.setText(String.format("%.1f",congCalc));
                utacCertificateSpeedTestData.setDiff55(diff);
                // A stage after WAIT_FOR_55_DATA produces a verdict, so for example WAIT_FOR_70
                // already shows point 55 as green or red.
                if(List.of(UtacServiceStage.INIT, UtacServiceStage.WAIT_FOR_DIAMETER,
                        UtacServiceStage.WAIT_FOR_25,UtacServiceStage.SET_25,UtacServiceStage.WAIT_FOR_25_DATA,
                        UtacServiceStage.WAIT_FOR_55,UtacServiceStage.SET_55,UtacServiceStage.WAIT_FOR_55_DATA).contains(stage)){
                    tv_diff55.setTextColor(Color.GRAY);
                } else if(utacSpmCertServiceInspection.isSpeed55ok()) {
                    tv_diff55.setTextColor(Color.GREEN);
                    utacCertificateSpeedTestData.setSpeed55ok(true);
                } else {
                    tv_diff55.setTextColor(Color.RED);
                    utacCertificateSpeedTestData.setSpeed55ok(false);
                }
                // Point 70 differs: its diff reaches the certificate data only once the stage is
                // past WAIT_FOR_70_DATA.
                diff = utacSpmCertServiceInspection.getDiff70();
                tv_diff70.setText(String.format("%.1f",diff));
                congAccepted = utacSpmCertServiceInspection.getSpeed70();
                tv_accepted70.setText(String.format("%.1f",congAccepted));
                congCalc = utacCertificateSpeedTestData.getCalculated70();
                tv_calculated70.setText(String.format("%.1f",congCalc));
                if(List.of(UtacServiceStage.INIT, UtacServiceStage.WAIT_FOR_DIAMETER,
                        UtacServiceStage.WAIT_FOR_25,UtacServiceStage.SET_25,UtacServiceStage.WAIT_FOR_25_DATA,
                        UtacServiceStage.WAIT_FOR_55,UtacServiceStage.SET_55,UtacServiceStage.WAIT_FOR_55_DATA,
                        UtacServiceStage.WAIT_FOR_70,UtacServiceStage.SET_70,
                        UtacServiceStage.WAIT_FOR_70_DATA).contains(stage)){
                    tv_diff70.setTextColor(Color.GRAY);
                } else {
                    // Stored only after measuring ends, so the certificate keeps its earlier
                    // diff70 until then.
                    utacCertificateSpeedTestData.setDiff70(diff);
                    if(utacSpmCertServiceInspection.isSpeed70ok()) {
                        tv_diff70.setTextColor(Color.GREEN);
                        utacCertificateSpeedTestData.setSpeed70ok(true);
                    } else {
                        tv_diff70.setTextColor(Color.RED);
                        utacCertificateSpeedTestData.setSpeed70ok(false);
                    }
                }
                // A bundle with base speed 30 or less is ignored: the views and the certificate
                // bundle keep whatever they held before.
                OtcCertSpeedBoudle otcCertSpeedBoudle = utacSpmCertServiceInspection.getSpeedBoudle();
                if(otcCertSpeedBoudle.getBaseSpeed() > 30) {
                    utacCertificateSpeedTestData.setOtcCertSpeedBoudle(otcCertSpeedBoudle);
                    fillBundle(otcCertSpeedBoudle);
                }
                // Colours reflect the class verdicts only after showCalculatedAndCheck has run;
                // before that the fields keep their default colour.
                if(calculationchecked) {
                    RetenueRoundedTFClass1Insert.setTextColor(otcCertSpeedBoudle.isClass1OK() ? Color.GREEN : Color.RED);
                    RetenueRoundedTFClass2Insert.setTextColor(otcCertSpeedBoudle.isClass2OK() ? Color.GREEN : Color.RED);
                    RetenueRoundedTFClass3Insert.setTextColor(otcCertSpeedBoudle.isClass3OK() ? Color.GREEN : Color.RED);
                    RetenueRoundedTFClass4Insert.setTextColor(otcCertSpeedBoudle.isClass4OK() ? Color.GREEN : Color.RED);
                }
                checklistAllOk = true;
            }
            // Reposted even when the inspection is null, so polling continues for the life of the
            // activity.
            handler.postDelayed(tick_handler, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inspection is created only when the serial check passes; otherwise a toast is shown
        // and the field stays null.
        if(MobileUtils.getInstance().checkSerialSpt1000())
            Logika.getInstance().startUtacSpmCalibration(utacSpmCertServiceInspection -> this.utacSpmCertServiceInspection = utacSpmCertServiceInspection);
        else
            Toast.makeText(this, getString(R.string.otclan_serial_incorrect), Toast.LENGTH_LONG).show();

        // smallestScreenWidthDp does not depend on rotation, so a 600 dp or wider device is forced
        // to landscape and a 411 dp phone to portrait.
        Configuration configuration = getResources().getConfiguration();
        int screenWidthDp = configuration.smallestScreenWidthDp;
        if(screenWidthDp >= 600)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_otclan_calib);
        MobileUtils.getInstance().setSkipOnStop(true);
        // This reads the inspection stored by the callback above, which runs within
        // startUtacSpmCalibration; with a wrong serial there is none. The certificate data comes
        // from the inspection and is not created here.
        if (utacSpmCertServiceInspection != null)
            utacCertificateSpeedTestData = utacSpmCertServiceInspection.getUtacCertificateSpeedTestData();
        et_diameter = findViewById(R.id.et_diameter);
        et_measurement_20_35 = findViewById(R.id.et_measurement_20_35);
        et_measurement_50_65 = findViewById(R.id.et_measurement_50_65);
        et_measurement_65 = findViewById(R.id.et_measurement_65);
        tv_speed = findViewById(R.id.tv_speed);
        tv_diff25 = findViewById(R.id.tv_measurement_20_35);
        tv_diff55 = findViewById(R.id.tv_measurement_50_65);
        tv_diff70 = findViewById(R.id.tv_measurement_65);
        tv_predkosc_bazowa = findViewById(R.id.tv_predkosc_bazowa);
        bt_set_speed = findViewById(R.id.set_speed);
        bt_goToCalculations = findViewById(R.id.goToCalculations);
        bt_print_cert = findViewById(R.id.bt_print_cert);
        bt_save_cert = findViewById(R.id.bt_save_cert);
        // Acts only in the SET_25, SET_55 and SET_70 stages, enabling the measurement field for
        // that point before confirming the set speed; in any other stage a press does nothing.
        bt_set_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtacServiceStage stage = utacSpmCertServiceInspection.getUtacServiceStage();
                switch (stage){
                    case SET_25 -> {
                        et_measurement_20_35.setEnabled(true);
                        utacSpmCertServiceInspection.buttonSet();
                    }
                    case SET_55 -> {
                        et_measurement_50_65.setEnabled(true);
                        utacSpmCertServiceInspection.buttonSet();
                    }
                    case SET_70 -> {
                        et_measurement_65.setEnabled(true);
                        utacSpmCertServiceInspection.buttonSet();
                    }
                }
            }
        });
        calib_part2 = findViewById(R.id.calib_part2);
        ll_part1 = findViewById(R.id.ll_part1);
        ll_calib_kratki = findViewById(R.id.calib_kratki);
        ll_part2 = findViewById(R.id.ll_part2);
        bt_print_cert = findViewById(R.id.bt_print_cert);
        bt_save_cert = findViewById(R.id.bt_save_cert);
        bt_spmCalibSaveExcellData = findViewById(R.id.bt_spmCalibSaveExcellData);
        bt_Calib_show_report = findViewById(R.id.bt_Calib_show_report);

        // Binds the per-class result views that fillBundle writes.
        CorrectedTFClass1 = findViewById(R.id.CorrectedTFClass1);
        CorrectedTFClass2 = findViewById(R.id.CorrectedTFClass2);
        CorrectedTFClass3 = findViewById(R.id.CorrectedTFClass3);
        CorrectedTFClass4 = findViewById(R.id.CorrectedTFClass4);


        CorrectedMaxTFClass1 = findViewById(R.id.CorrectedMaxTFClass1);
        CorrectedMaxTFClass2 = findViewById(R.id.CorrectedMaxTFClass2);
        CorrectedMaxTFClass3 = findViewById(R.id.CorrectedMaxTFClass3);
        CorrectedMaxTFClass4 = findViewById(R.id.CorrectedMaxTFClass4);


        CorrectedRoundedTFClass1 = findViewById(R.id.CorrectedRoundedTFClass1);
        CorrectedRoundedTFClass2 = findViewById(R.id.CorrectedRoundedTFClass2);
        CorrectedRoundedTFClass3 = findViewById(R.id.CorrectedRoundedTFClass3);
        CorrectedRoundedTFClass4 = findViewById(R.id.CorrectedRoundedTFClass4);

        RetenueTFClass1 = findViewById(R.id.RetenueTFClass1);
        RetenueTFClass2 = findViewById(R.id.RetenueTFClass2);
        RetenueTFClass3 = findViewById(R.id.RetenueTFClass3);
        RetenueTFClass4 = findViewById(R.id.RetenueTFClass4);

        // Of the declared insert fields, only the four rounded-retenue inserts are bound, and only
        // they are used by this class.
        RetenueRoundedTFClass1 = findViewById(R.id.RetenueRoundedTFClass1);
        RetenueRoundedTFClass1Insert = findViewById(R.id.RetenueRoundedTFClass1Insert);
        RetenueRoundedTFClass2 = findViewById(R.id.RetenueRoundedTFClass2);
        RetenueRoundedTFClass2Insert = findViewById(R.id.RetenueRoundedTFClass2Insert);
        RetenueRoundedTFClass3 = findViewById(R.id.RetenueRoundedTFClass3);
        RetenueRoundedTFClass3Insert = findViewById(R.id.RetenueRoundedTFClass3Insert);
        RetenueRoundedTFClass4 = findViewById(R.id.RetenueRoundedTFClass4);
        RetenueRoundedTFClass4Insert = findViewById(R.id.RetenueRoundedTFClass4Insert);


        tv_acceptedSpeed25 = findViewById(R.id.accepted_speed_25);
        tv_acceptedSpeed55 = findViewById(R.id.accepted_speed_55);
        tv_accepted70 = findViewById(R.id.accepted_speed_over_65);
        tv_calculatedSpeed25 = findViewById(R.id.calculated_speed_25);
        tv_calculatedSpeed55 = findViewById(R.id.calculated_speed_55);
        tv_calculated70 = findViewById(R.id.calculated_speed_over_65);

        // Keyboard input is switched off on all four insert fields only after the emptiness check
        // passes. A click with any field empty does nothing.
        bt_spmCalibSaveExcellData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A field holding only spaces passes this check but still fails to parse in the
                // insert methods below.
                if(!"".equals(RetenueRoundedTFClass1Insert.getText().toString()) &&
                        !"".equals(RetenueRoundedTFClass2Insert.getText().toString()) &&
                        !"".equals(RetenueRoundedTFClass3Insert.getText().toString()) &&
                        !"".equals(RetenueRoundedTFClass4Insert.getText().toString())){
                    RetenueRoundedTFClass1Insert.setInputType(InputType.TYPE_NULL);
                    RetenueRoundedTFClass2Insert.setInputType(InputType.TYPE_NULL);
                    RetenueRoundedTFClass3Insert.setInputType(InputType.TYPE_NULL);
                    RetenueRoundedTFClass4Insert.setInputType(InputType.TYPE_NULL);
                    // Each value is parsed here even if Done was never pressed on its field, so
                    // the check and the pass verdict below see all four.
                    RetenueRoundedTFClass1InsertMethod();
                    RetenueRoundedTFClass2InsertMethod();
                    RetenueRoundedTFClass3InsertMethod();
                    RetenueRoundedTFClass4InsertMethod();

                    // Order matters: showCalculatedAndCheck sets calibrationPass before preparePdf
                    // renders the HTML that includes it.
                    ll_part2.setVisibility(View.VISIBLE);
                    showCalculatedAndCheck();
                    preparePdf();
                }
            }
        });

        // Hides the checklist and fills the summary before showing it, so the panel never appears
        // with stale values.
        bt_Calib_show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_calib_kratki.setVisibility(View.GONE);
                voidFillReport();
                ll_calibration_sumrize.setVisibility(View.VISIBLE);
            }
        });

        et_diameter.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                // A decimal comma is accepted by turning it into a dot. Empty or other non-numeric
                // text is ignored and the field stays editable.
                try {
                    diameter = Double.parseDouble(et_diameter.getText().toString().replace(',','.'));
                } catch (NumberFormatException e) {
                    return false;
                }
                // Pushes the diameter to the inspection and the certificate data before persisting
                // it.
                setExternalDiameter();
                // Stored in hundredths, truncated toward zero by the int cast: 100.25 gives 10025,
                // and 99.999 gives 9999.
                int intdiameter = (int)(diameter*100);
                // commit writes the preference synchronously, so it is on disk before the handler
                // continues.
                ContextsHandle.getInstance().pref.edit().putString("utacCertificateSpeedTestDataIntDiameter",
                        String.valueOf(intdiameter)).commit();
                StateContainer.getInstance().setDiameter(intdiameter);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_diameter.getWindowToken(), 0);
                // Clears the operator inserts in the inspection's bundle so no values stay from a
                // previous diameter.
                UtacSpeedBundleCalculator.clearInserts(utacSpmCertServiceInspection.getSpeedBoudle());
                et_diameter.clearFocus();
                // Nothing in this class enables the field again, so only one diameter is accepted
                // per session.
                et_diameter.setEnabled(false);
                handled = true;
            }

            return handled;
        });

        et_measurement_20_35.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                Double speed;
                try {
                    // A parse failure returns false, leaving the field enabled and the keyboard
                    // open for a retry.
                    speed = Double.parseDouble(et_measurement_20_35.getText().toString().replace(',','.'));
                } catch (NumberFormatException e) {
                    return false;
                }
                // Point 25 stores the rpm through roundDownToInteger, while points 55 and 70 store
                // the parsed value as typed.
                utacSpmCertServiceInspection.setProbe25(speed);
                utacCertificateSpeedTestData.setRpm25(UTAC_utils.roundDownToInteger(speed));
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_measurement_20_35.getWindowToken(), 0);
                et_measurement_20_35.clearFocus();
                et_measurement_20_35.setEnabled(false);
                handled = true;
            }

            return handled;
        });
        et_measurement_50_65.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                Double speed;
                try {
                    speed = Double.parseDouble(et_measurement_50_65.getText().toString().replace(',','.'));
                } catch (NumberFormatException e) {
                    return false;
                }
                utacSpmCertServiceInspection.setProbe55(speed);
                utacCertificateSpeedTestData.setRpm55(speed);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_measurement_50_65.getWindowToken(), 0);
                et_measurement_50_65.clearFocus();
                et_measurement_50_65.setEnabled(false);
                handled = true;
            }

            return handled;
        });
        et_measurement_65.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                Double speed;
                try {
                    speed = Double.parseDouble(et_measurement_65.getText().toString().replace(',','.'));
                } catch (NumberFormatException e) {
                    return false;
                }
                utacSpmCertServiceInspection.setProbe70(speed);
                utacCertificateSpeedTestData.setRpm70(speed);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_measurement_65.getWindowToken(), 0);
                et_measurement_65.clearFocus();
                et_measurement_65.setEnabled(false);
                // Only the last measurement reveals the calculations button, so the checklist
                // cannot be opened before all three points are entered.
                bt_goToCalculations.setVisibility(View.VISIBLE);
                handled = true;
            }

            return handled;
        });

        // Each class insert's Done key parses and stores its value; an empty or non-numeric entry
        // throws NumberFormatException, which is turned into an unhandled action so the keyboard
        // stays open.
        RetenueRoundedTFClass1Insert.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    RetenueRoundedTFClass1InsertMethod();
                } catch (NumberFormatException e) {
                    return false;
                }
                handled = true;
            }

            return handled;
        });

        RetenueRoundedTFClass2Insert.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    RetenueRoundedTFClass2InsertMethod();
                } catch (NumberFormatException e) {
                    return false;
                }
                handled = true;
            }

            return handled;
        });

        RetenueRoundedTFClass3Insert.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    RetenueRoundedTFClass3InsertMethod();
                } catch (NumberFormatException e) {
                    return false;
                }
                handled = true;
            }

            return handled;
        });

        RetenueRoundedTFClass4Insert.setOnEditorActionListener((textView, i, keyEvent) -> {
            boolean handled = false;
            if (i == EditorInfo.IME_ACTION_DONE) {
                try {
                    RetenueRoundedTFClass4InsertMethod();
                } catch (NumberFormatException e) {
                    return false;
                }
                handled = true;
            }

            return handled;
        });

        // Prints the certificate by rendering its HTML in a fresh WebView that is attached to the
        // container so it can be measured; each press creates another WebView.
        bt_print_cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utacCertificateSpeedTestData.setDeviceSerialNumber(
                        MobileUtils.getInstance().getSpeedControlDeviceInfo().getSpeedControlDeviceSerialNumber());
                String html = SpeedReport.getUtacCertificateHtml(utacCertificateSpeedTestData);
                FrameLayout container = findViewById(R.id.print_webview_container);
                WebView webView = new WebView(OtclanCalibrationActivity.this);
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                container.addView(webView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView wv, String url) {
                        // Posted so the container has been laid out; if its width is still 0, the
                        // full display width is used instead.
                        wv.post(() -> {
                            int widthPx = (container.getWidth() > 0)
                                    ? container.getWidth()
                                    : Resources.getSystem().getDisplayMetrics().widthPixels;
                            // Exact width and unspecified height let the WebView take the full
                            // height of its content before the print adapter is created.
                            wv.measure(
                                    View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            wv.layout(0, 0, widthPx, wv.getMeasuredHeight());

                            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                            PrintDocumentAdapter base = wv.createPrintDocumentAdapter("UTAC Certificate");
                            // Delegates every callback to the WebView's own adapter, and in
                            // onFinish also detaches and destroys the WebView; the finally block
                            // runs that cleanup even if base.onFinish throws.
                            PrintDocumentAdapter wrapper = new PrintDocumentAdapter() {
                                @Override public void onStart() { base.onStart(); }
                                @Override public void onLayout(PrintAttributes oldA, PrintAttributes newA, CancellationSignal sig,
                                                              LayoutResultCallback cb, Bundle meta) { base.onLayout(oldA, newA, sig, cb, meta); }
                                @Override public void onWrite(PageRange[] pages, ParcelFileDescriptor dest, CancellationSignal sig,
                                                              WriteResultCallback cb) { base.onWrite(pages, dest, sig, cb); }
                                @Override public void onFinish() {
                                    try { base.onFinish(); } finally {
                                        container.removeView(wv);
                                        wv.destroy();
                                    }
                                }
                            };

                            // Defaults offered to the print dialog: A4 paper, colour output.
                            PrintAttributes attrs = new PrintAttributes.Builder()
                                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                                    .build();
                            printManager.print("UTAC Certificate", wrapper, attrs);
                        });
                    }
                });
                // Loading the HTML fires onPageFinished above, which in turn starts the print job;
                // JavaScript is disabled for this content.
                webView.loadDataWithBaseURL("https://localhost/", html, "text/html", "UTF-8", null);
            }
        });

        // Swaps the measurement screen for the checklist and sets the shared status message that
        // the tick shows.
        bt_goToCalculations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_part1.setVisibility(View.GONE);
                ll_calib_kratki.setVisibility(View.VISIBLE);
                ll_part2.setVisibility(View.GONE);
                StateContainer.getInstance().repetiteurInfoData.komunikat = getString(R.string.fill_in_checklist);
            }
        });

        bt_save_cert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag uses the inspection's three speed verdicts and the checkRounded
                // result; the diameter and per-class verdicts are not part of it.
                boolean calibrationOk = utacSpmCertServiceInspection.isSpeed25ok() &&
                        utacSpmCertServiceInspection.isSpeed55ok() &&
                        utacSpmCertServiceInspection.isSpeed70ok() &&
                        calculationCorrect;
                LocalDateTime timestamp = LocalDateTime.now();
                Logika.getInstance().databaseAdapter.addCalibration(timestamp,calibrationOk);
                SpeedControlDeviceInfo d = MobileUtils.getInstance().getSpeedControlDeviceInfo();
                // Records the save time as the device's last calibration, both in memory and in
                // the JSON file written next.
                d.setDateOfLastCalibration(timestamp.toString());
                MobileUtils.getInstance().setSpeedControlDeviceInfo(d);
                JsonFileHelper.saveObjectToFile(ContextsHandle.getInstance().appCompatActivity, "speedControlDeviceInfo.json", d);
                // Re-runs the serial check against the updated device info before the activity
                // closes.
                MobileUtils.getInstance().checkSerialSpt1000();
                // finish leads to onDestroy, which stops the polling loop.
                finish();
            }
        });

        ll_calibration_sumrize = findViewById(R.id.ll_calibration_sumrize);
        report_diameter = findViewById(R.id.report_diameter);
        reprt_diameter_result = findViewById(R.id.reprt_diameter_result);

        report_rpm_25 = findViewById(R.id.report_rpm_25);
        report_rpm_55 = findViewById(R.id.report_rpm_55);
        report_rpm_70 = findViewById(R.id.report_rpm_70);

        report_speed_25_calc = findViewById(R.id.report_speed_25_calc);
        report_speed_55_calc = findViewById(R.id.report_speed_55_calc);
        report_speed_70_calc = findViewById(R.id.report_speed_70_calc);

        report_speed_25_m = findViewById(R.id.report_speed_25_m);
        report_speed_55_m = findViewById(R.id.report_speed_55_m);
        report_speed_70_m = findViewById(R.id.report_speed_70_m);

        report_speed_25_diff = findViewById(R.id.report_speed_25_diff);
        report_speed_55_diff = findViewById(R.id.report_speed_55_diff);
        report_speed_70_diff = findViewById(R.id.report_speed_70_diff);

        report_speed_25_res = findViewById(R.id.report_speed_25_res);
        report_speed_55_res = findViewById(R.id.report_speed_55_res);
        report_speed_70_res = findViewById(R.id.report_speed_70_res);

        report_base_speed = findViewById(R.id.report_base_speed);

        report_class1_I = findViewById(R.id.report_class1_I);
        report_class2_I = findViewById(R.id.report_class2_I);
        report_class3_I = findViewById(R.id.report_class3_I);
        report_class4_I = findViewById(R.id.report_class4_I);

        report_class1_C = findViewById(R.id.report_class1_C);
        report_class2_C = findViewById(R.id.report_class2_C);
        report_class3_C = findViewById(R.id.report_class3_C);
        report_class4_C = findViewById(R.id.report_class4_C);

        report_class1_r = findViewById(R.id.report_class1_r);
        report_class2_r = findViewById(R.id.report_class2_r);
        report_class3_r = findViewById(R.id.report_class3_r);
        report_class4_r = findViewById(R.id.report_class4_r);

        report_overall = findViewById(R.id.report_overall);

        bt_print_cert = findViewById(R.id.bt_print_cert);
        bt_save_cert = findViewById(R.id.bt_save_cert);

        // The measurement fields stay disabled until the set-speed button enables each in its SET
        // stage.
        et_measurement_20_35.setEnabled(false);
        et_measurement_50_65.setEnabled(false);
        et_measurement_65.setEnabled(false);
        // First tick after 200 ms; it keeps rescheduling itself from then on.
        handler.postDelayed(tick_handler, 200);
    }

    /**
     * Called from the Done handler and from the tick while the inspection waits for a diameter;
     * the same value goes to the inspection and the certificate, and the ok flag uses the
     * inclusive 99 to 101 window.
     */
    private void setExternalDiameter() {
        utacSpmCertServiceInspection.setDiameter(diameter);
        utacCertificateSpeedTestData.setDiameter(diameter);
        utacCertificateSpeedTestData.setDiameterOk(diameter >= 99 &&  diameter <= 101);
    }

    /**
     * Builds the same certificate HTML as the print button and hands it to PdfHelper, using the
     * same container the print path uses for its WebView.
     */
    private void preparePdf() {
        utacCertificateSpeedTestData.setDeviceSerialNumber(
                MobileUtils.getInstance().getSpeedControlDeviceInfo().getSpeedControlDeviceSerialNumber());

        String html = SpeedReport.getUtacCertificateHtml(utacCertificateSpeedTestData);
        FrameLayout container = findViewById(R.id.print_webview_container);
        PdfHelper pdfHelper = new PdfHelper(this);
        pdfHelper.prepareCalibrationReport(html, container);
    }

    /**
     * An empty field throws here, so the Done key catches the exception and the save-data button
     * checks all four fields for emptiness first.
     */
    private void RetenueRoundedTFClass4InsertMethod() {
        Double retenue = Double.parseDouble(RetenueRoundedTFClass4Insert.getText().toString().replace(',','.'));
        utacCertificateSpeedTestData.getOtcCertSpeedBoudle().getClass4I().setRetenueRounded(retenue);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RetenueRoundedTFClass4Insert.getWindowToken(), 0);
        RetenueRoundedTFClass4Insert.clearFocus();
    }

    /**
     * Same parse, store and hide steps as the class 4 method, for class 3.
     */
    private void RetenueRoundedTFClass3InsertMethod() {
        Double retenue = Double.parseDouble(RetenueRoundedTFClass3Insert.getText().toString().replace(',','.'));
        utacCertificateSpeedTestData.getOtcCertSpeedBoudle().getClass3I().setRetenueRounded(retenue);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RetenueRoundedTFClass3Insert.getWindowToken(), 0);
        RetenueRoundedTFClass3Insert.clearFocus();
    }

    /**
     * Same steps for class 2.
     */
    private void RetenueRoundedTFClass2InsertMethod() {
        Double retenue = Double.parseDouble(RetenueRoundedTFClass2Insert.getText().toString().replace(',','.'));
        utacCertificateSpeedTestData.getOtcCertSpeedBoudle().getClass2I().setRetenueRounded(retenue);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RetenueRoundedTFClass2Insert.getWindowToken(), 0);
        RetenueRoundedTFClass2Insert.clearFocus();
    }

    /**
     * Same steps for class 1.
     */
    private void RetenueRoundedTFClass1InsertMethod() {
        Double retenue = Double.parseDouble(RetenueRoundedTFClass1Insert.getText().toString().replace(',','.'));
        utacCertificateSpeedTestData.getOtcCertSpeedBoudle().getClass1I().setRetenueRounded(retenue);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RetenueRoundedTFClass1Insert.getWindowToken(), 0);
        RetenueRoundedTFClass1Insert.clearFocus();
    }

    private void showCalculatedAndCheck() {
        calib_part2.setVisibility(View.VISIBLE);
        // Checks the operator's rounded values in the inspection's bundle; the result feeds the
        // save button and, through calculationchecked, the tick's colouring of the insert fields.
        calculationCorrect = UtacSpeedBundleCalculator.checkRounded(utacSpmCertServiceInspection.getSpeedBoudle());
        calculationchecked = true;

        OtcCertSpeedBoudle otcCertSpeedBoudle = utacCertificateSpeedTestData.getOtcCertSpeedBoudle();
        // Pass requires the diameter, all three speed verdicts held in the certificate data
        // (written by the tick) and all four class verdicts; calculationCorrect is not part of
        // this flag.
        utacCertificateSpeedTestData.setCalibrationPass(utacCertificateSpeedTestData.isDiameterOk()
        && utacCertificateSpeedTestData.isSpeed25ok() && utacCertificateSpeedTestData.isSpeed55ok()
        && utacCertificateSpeedTestData.isSpeed70ok() && otcCertSpeedBoudle.isClass1OK()
        && otcCertSpeedBoudle.isClass2OK() && otcCertSpeedBoudle.isClass3OK() && otcCertSpeedBoudle.isClass4OK());
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops the self-reposting tick, which would otherwise
        // keep running and touch the views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Base speed is written unformatted through String.valueOf, unlike the report, which shows it
     * with one decimal.
     */
    public void fillBundle(OtcCertSpeedBoudle otcCertSpeedBoudle) {
        tv_predkosc_bazowa.setText(String.valueOf(otcCertSpeedBoudle.getBaseSpeed()));
        fillClass(otcCertSpeedBoudle.getClass1(), CorrectedTFClass1,
                CorrectedMaxTFClass1, CorrectedRoundedTFClass1,
                RetenueTFClass1, RetenueRoundedTFClass1);
        fillClass(otcCertSpeedBoudle.getClass2(), CorrectedTFClass2,
                CorrectedMaxTFClass2, CorrectedRoundedTFClass2,
                RetenueTFClass2, RetenueRoundedTFClass2);
        fillClass(otcCertSpeedBoudle.getClass3(), CorrectedTFClass3,
                CorrectedMaxTFClass3, CorrectedRoundedTFClass3,
                RetenueTFClass3, RetenueRoundedTFClass3);
        fillClass(otcCertSpeedBoudle.getClass4(), CorrectedTFClass4,
                CorrectedMaxTFClass4, CorrectedRoundedTFClass4,
                RetenueTFClass4, RetenueRoundedTFClass4);
    }

    /**
     * Raw values use three decimals and rounded ones none; %.0f rounds half up, so 12.5 shows as
     * "13", in the default locale.
     */
    private void fillClass(OtcCalculatedSpeedForClass cal, TextView correctedTF, TextView correctedMaxTF, TextView correctedRoundedTF, TextView retenueTF, TextView retenueRoundedTF) {
        correctedTF.setText(String.format("%.3f",cal.getCorrected()));
        correctedMaxTF.setText(String.format("%.3f",cal.getCorrectedMax()));
        correctedRoundedTF.setText(String.format("%.0f",cal.getCorrectedRounded()));
        retenueTF.setText(String.format("%.3f",  cal.getRetenue()));
        retenueRoundedTF.setText(String.format("%.0f",cal.getRetenueRounded()));
    }

    /**
     * Values use Locale.FRANCE, which writes a decimal comma, so 1326.3 shows as "1326,3"; the
     * diameter line alone uses the default locale with two decimals.
     */
    private void voidFillReport() {
        report_diameter.setText(String.format("%.2f", diameter));
        reprt_diameter_result.setText(ocenaFR(utacCertificateSpeedTestData.isDiameterOk()));

        report_rpm_25.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getRpm25()));
        report_rpm_55.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getRpm55()));
        report_rpm_70.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getRpm70()));

        report_speed_25_calc.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getCalculated25()));
        report_speed_55_calc.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getCalculated55()));
        report_speed_70_calc.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getCalculated70()));

        report_speed_25_m.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getSpeed25()));
        report_speed_55_m.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getSpeed55()));
        report_speed_70_m.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getSpeed70()));

        report_speed_25_diff.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getDiff25()));
        report_speed_55_diff.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getDiff55()));
        report_speed_70_diff.setText(String.format(Locale.FRANCE, "%.1f", utacCertificateSpeedTestData.getDiff70()));

        report_speed_25_res.setText(ocenaFR(utacCertificateSpeedTestData.isSpeed25ok()));
        report_speed_55_res.setText(ocenaFR(utacCertificateSpeedTestData.isSpeed55ok()));
        report_speed_70_res.setText(ocenaFR(utacCertificateSpeedTestData.isSpeed70ok()));

        OtcCertSpeedBoudle otcCertSpeedBoudle = utacCertificateSpeedTestData.getOtcCertSpeedBoudle();

        report_base_speed.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getBaseSpeed()));

        report_class1_I.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass1I().getRetenueRounded()));
        report_class2_I.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass2I().getRetenueRounded()));
        report_class3_I.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass3I().getRetenueRounded()));
        report_class4_I.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass4I().getRetenueRounded()));

        report_class1_C.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass1().getRetenueRounded()));
        report_class2_C.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass2().getRetenueRounded()));
        report_class3_C.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass3().getRetenueRounded()));
        report_class4_C.setText(String.format(Locale.FRANCE, "%.1f", otcCertSpeedBoudle.getClass4().getRetenueRounded()));

        report_class1_r.setText(ocenaFR(otcCertSpeedBoudle.isClass1OK()));
        report_class2_r.setText(ocenaFR(otcCertSpeedBoudle.isClass2OK()));
        report_class3_r.setText(ocenaFR(otcCertSpeedBoudle.isClass3OK()));
        report_class4_r.setText(ocenaFR(otcCertSpeedBoudle.isClass4OK()));

        // The overall line reflects calibrationPass as last set by showCalculatedAndCheck.
        report_overall.setText(utacCertificateSpeedTestData.isCalibrationPass() ? " CONFORME" : " NON CONFORME");
    }

    /**
     * Maps a verdict to the French result word shown in the report.
     */
    private static String ocenaFR(boolean ok) {
        return ok ? "positif" : "négatif";
    }

}
