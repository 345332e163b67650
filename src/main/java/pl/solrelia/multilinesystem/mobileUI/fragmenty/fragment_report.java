/*
 * An Android fragment that shows the measurements held in the static KartaPojazdu card, confirms
 * the test by fingerprint and searches stored results. onCreateView binds every view and listener,
 * runs Change_state, hides all result groups and, in the Standalone distribution, shows only the
 * speed-test group and fills it through Wypisanie_wynikow. Result rows are rebuilt from scratch
 * from the KartaPojazdu lists on every refresh, so the card is the state this fragment shares with
 * the rest of the app. The confirmation flag lives in KartaPojazdu.fingerPrint. Change_state
 * recolours the confirm button from it and sends it to the server for the selected vehicle.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.cRH;
import pl.solrelia.mcv.inspectionData.cST;
import pl.solrelia.mcv.inspectionData.cTUZ;
import pl.solrelia.mcv.inspectionData.cUNX;
import pl.solrelia.multilinesystem.MyApp;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.Logika;
import pl.solrelia.multilinesystem.logika.PdfHelper;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;
import pl.solrelia.multilinesystem.tools.Biometria.BiometricUtils;
import pl.solrelia.multilinesystem.tools.Kontrola_odcisku_palca;
import pl.solrelia.multilinesystem.tools.OdciskPalcaEvent;

/**
 * Implements OdciskPalcaEvent so that a Kontrola_odcisku_palca scan prompt can be given this
 * fragment as its update listener and report back through Change_state.
 */
public class fragment_report extends Fragment implements OdciskPalcaEvent {
    View view;
    /**
     * The _grup_ layouts are whole result sections switched by visibility, while the _wyniki_
     * layouts inside them are the containers that receive generated rows.
     */
    LinearLayout _grup_unx;
    LinearLayout _grup_tuz;
    LinearLayout _grup_rh_rob;
    LinearLayout _grup_rh_pos;
    LinearLayout _grup_rh_awa;
    LinearLayout _grup_st20;
    LinearLayout _wyniki_unx;
    LinearLayout _wyniki_tuz;
    LinearLayout _wyniki_rh_rob;
    LinearLayout _wyniki_rh_pos;
    LinearLayout _wyniki_rh_awa;
    LinearLayout _wyniki_st;
    /**
     * Shown together with _grup_st20 only in the Standalone distribution, and hidden by
     * Ukryj_wszystkie_pola_z_wynikami.
     */
    LinearLayout spt_wyniki;
    Button bt_clear_kp;
    Button bt_confirm;
    Button bt_finish_test;
    Button bt_print_report;
    Button bt_search;
    EditText editTextNrRej;
    EditText editTextDate;
    EditText editTextTime;
    TextView wyniki; // textView do wyświetlania wyników
    MyApp myApp;
    ContextsHandle contextsHandle;
    /**
     * The text colour bt_confirm had on creation, kept so Change_state can restore it when the
     * fingerprint is not confirmed.
     */
    int oryginal_button_text_color = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Captured by the finish-test listener below, which reads its fields when clicked rather
        // than when the view is created.
        ProcessData processData = StateContainer.getInstance().getProcessData();
        view = inflater.inflate(R.layout.fragment_report, container, false);

        myApp = MyApp.getMyAppInstance();
        contextsHandle = ContextsHandle.getInstance();

        _grup_unx = view.findViewById(R.id._grup_unx);
        _grup_tuz = view.findViewById(R.id._grup_tuz);
        _grup_rh_rob = view.findViewById(R.id._grup_rh_rob);
        _grup_rh_pos = view.findViewById(R.id._grup_rh_pos);
        _grup_rh_awa = view.findViewById(R.id._grup_rh_awa);

        _wyniki_unx = view.findViewById(R.id._wyniki_unx);
        _wyniki_tuz = view.findViewById(R.id._wyniki_tuz);
        _wyniki_rh_rob = view.findViewById(R.id._wyniki_rh_rob);
        _wyniki_rh_pos = view.findViewById(R.id._wyniki_rh_pos);
        _wyniki_rh_awa = view.findViewById(R.id._wyniki_rh_awa);

        bt_clear_kp = view.findViewById(R.id.bt_clear_kp);
        bt_confirm = view.findViewById(R.id.bt_confirm);
        bt_finish_test = view.findViewById(R.id.bt_finish_test);
        bt_print_report = view.findViewById(R.id.bt_print_report);
        bt_search = view.findViewById(R.id.bt_search);

        _grup_st20 = view.findViewById(R.id._grup_st20);
        _wyniki_st = view.findViewById(R.id._wyniki_st);

        wyniki = view.findViewById(R.id.wyniki);

        editTextNrRej = view.findViewById(R.id.editTextNrRej);
        editTextDate = view.findViewById(R.id.editTextDate);
        editTextTime = view.findViewById(R.id.editTextTime);

        spt_wyniki = view.findViewById(R.id._spt_wyniki);

        // Must be read before Change_state runs, because Change_state may already set the
        // confirmed colour; reading it afterwards would store that colour as the original.
        oryginal_button_text_color = bt_confirm.getTextColors().getDefaultColor();

        // Also sends the current fingerprint status to the server each time the view is built, if
        // a vehicle is selected.
        Change_state();

        // Starts with every group hidden; the Standalone block below shows the speed-test part
        // again, and the other groups stay hidden until Kontrola_widocznosci runs.
        Ukryj_wszystkie_pola_z_wynikami();

        // In Standalone only the speed-test group and spt_wyniki are shown here, even if the card
        // holds other measurements.
        if(MobileUtils.getInstance().getDistName().equals(DistName.Standalone)) {
            _grup_st20.setVisibility(View.VISIBLE);
            spt_wyniki.setVisibility(View.VISIBLE);
            Wypisanie_wynikow();
        }

        // The print button exists only in the OTCLan distribution and is removed from the layout
        // elsewhere.
        if (MobileUtils.getInstance().getDistName().equals(DistName.OTCLan)) {
            bt_print_report.setVisibility(View.VISIBLE);
        }
        else {
            bt_print_report.setVisibility(View.GONE);
        }

        bt_clear_kp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the card, then recomputes group visibility from the reset card, then
                // rebuilds the rows. Kontrola_widocznosci always shows the speed-test group, even
                // when it has no row.
                KartaPojazdu.Zerowanie();
                Kontrola_widocznosci();
                Wypisanie_wynikow();
            }
        });

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With authorization required, a scan prompt is opened and the result comes back
                // through Change_state. Otherwise the card is marked confirmed directly, and
                // Change_state recolours the button and reports the status to the server.
                if(MobileUtils.getInstance().isFingerAuthorizationRequired()) {
                    Kontrola_odcisku_palca kontrola_odcisku_palca = new Kontrola_odcisku_palca(contextsHandle.appCompatActivity);
                    kontrola_odcisku_palca.setUpdateEvents(fragment_report.this);
                    kontrola_odcisku_palca.showScan_prompt();
                }
                else {
                    KartaPojazdu.fingerPrint.confirmed = true;
                    Change_state();
                }
            }
        });

        // Hidden in OTCLan, but the listener below is still attached.
        if(MobileUtils.getInstance().getDistName().equals(DistName.OTCLan)) {
            bt_finish_test.setVisibility(View.GONE);
        }
        bt_finish_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Acts only when a vehicle is selected. The queue and changed flags are
                    // cleared in every distribution. The test is stored, the card reset and the
                    // selection cleared only in Standalone and only when the vehicle has a
                    // non-empty identifier.
                    if(processData.aktualnie_wybrany_pojazd!=null) {
                        processData.isVehicleFromQueue = false;
                        processData.vehicleDataChanged = false;
                        if (MobileUtils.getInstance().getDistName().equals(DistName.Standalone)) {
                            System.out.println("ddsfkdfgv");
                            if (!processData.aktualnie_wybrany_pojazd.identyfikator.isEmpty()) {
                                // The speed test is written before the card is reset and the
                                // selection cleared, since both the test and the identifier are
                                // read from that state; the presence info is refreshed last so it
                                // sees no selected vehicle.
                                Logika.getInstance().databaseAdapter.addStTest(KartaPojazdu.speedTest, processData.aktualnie_wybrany_pojazd.identyfikator);
                                KartaPojazdu.Zerowanie();
                                processData.aktualnie_wybrany_pojazd = null;
                                fragment_report.this.contextsHandle.activity.updatePresentsInfo();
                            }
                        }
                    }
            }
        });

        bt_print_report.setOnClickListener(v -> {
            // An empty test time in utacSpmReportData counts as no result, and a toast is shown
            // instead of printing.
            if (KartaPojazdu.utacSpmReportData.getTestTime().isEmpty()) {
                Toast.makeText(ContextsHandle.getInstance().appCompatActivity, "Aucun résultat à imprimer", Toast.LENGTH_LONG).show();
            } else {
                // The report is laid out inside the print_webview_container frame of this
                // fragment's view and handed to the system print service.
                FrameLayout frameLayout = requireView().findViewById(R.id.print_webview_container);
                PdfHelper pdfHelper = new PdfHelper(ContextsHandle.getInstance().appCompatActivity);
                pdfHelper.prepareSptReportToPrint(frameLayout, (PrintManager) requireActivity().getSystemService(Context.PRINT_SERVICE));
            }
        });

        bt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before the search so the results text is not covered.
                InputMethodManager imm = (InputMethodManager) ContextsHandle.getInstance().appCompatActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String nrRejString;
                String dateString;
                String timeString;
                // Each filter field that is empty is passed to getResults as null rather than as
                // an empty string; a field with text is passed as typed.
                if(editTextNrRej.getText().toString().isEmpty()) {
                    nrRejString = null;
                }
                else {
                    nrRejString = editTextNrRej.getText().toString();
                }

                if(editTextDate.getText().toString().isEmpty()) {
                    dateString = null;
                }
                else {
                    dateString = editTextDate.getText().toString();
                }

                if(editTextTime.getText().toString().isEmpty()) {
                    timeString = null;
                }
                else {
                    timeString = editTextTime.getText().toString();
                }

                String resultFromDb = Logika.getInstance().databaseAdapter.getResults(nrRejString, dateString, timeString);
                String stringToSet;
                // An empty query result is shown as the word brak in the results view instead of
                // leaving it blank.
                if(resultFromDb.isEmpty()) {
                    stringToSet = resultFromDb + "brak";
                } else {
                    stringToSet = resultFromDb;
                }
                wyniki.setText(stringToSet);
            }
        });

        // Pobierz aktualną datę
        LocalDateTime now = LocalDateTime.now();
        // The date field starts with today's date in yyyy-MM-dd, the same form the date picker
        // writes.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String currentDate = now.format(formatter);
        // Ustaw aktualną datę w editTextDate
        editTextDate.setText(currentDate);

        editTextDate.setOnClickListener(v -> {
            // The picker always opens at the current calendar date, not at the date already in the
            // field.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(ContextsHandle.getInstance().appCompatActivity, (view1, selectedYear, selectedMonth, selectedDay) -> {
                // Formatowanie dnia i miesiąca do dwóch cyfr z wiodącym zerem
                String formattedDay = String.format("%02d", selectedDay);
                // DatePickerDialog gives zero-based months, so one is added; for example
                // selectedMonth 2 and selectedDay 5 become "03" and "05".
                String formattedMonth = String.format("%02d", selectedMonth + 1);

                // Format YYYY-MM-DD
                String selectedDate = selectedYear + "-" + formattedMonth + "-" + formattedDay;
                editTextDate.setText(selectedDate);
            }, year, month, day);

            datePickerDialog.show();
        });

        // Pobierz aktualny czas
        LocalTime nowTime = LocalTime.now();
        // These are captured once, when the view is created, and the time picker below always
        // opens at this time rather than at the field's current value.
        int hour = nowTime.getHour();
        int minute = nowTime.getMinute();

        // Formatuj czas w formacie hh:mm
        String formattedTime = String.format("%02d:%02d", hour, minute);
        // Prefilled as a zero-padded 24-hour time, so hour 9 and minute 7 become "09:07".
        editTextTime.setText(formattedTime);

        // Ustaw listener na kliknięcie w pole tekstowe
        editTextTime.setOnClickListener(v -> {
            TimePickerDialog timePickerDialog = new TimePickerDialog(
                    ContextsHandle.getInstance().appCompatActivity,
                    (view1, selectedHour, selectedMinute) -> {
                        // The last argument true makes the picker 24-hour, so the value matches
                        // the hh:mm text set above.
                        String time = String.format("%02d:%02d", selectedHour, selectedMinute);
                        editTextTime.setText(time);
                    },
                    hour,
                    minute,
                    true
            );
            timePickerDialog.show();
        });

        // Makes WebView render the whole document rather than only its visible part, which
        // printing needs; Android requires this before any WebView is created.
        WebView.enableSlowWholeDocumentDraw();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Overrides the OdciskPalcaEvent callback. Without an available fingerprint reader the confirm
     * button is hidden, and nothing here shows it again.
     */
    @Override
    public void Change_state() {
        if(!Czy_czytbik_linii_papilarnych_jest_dostepny()) {
            bt_confirm.setVisibility(View.GONE);
        }

        // The button turns ok_text_color while confirmed and goes back to the colour saved in
        // onCreateView otherwise.
        if(KartaPojazdu.fingerPrint.confirmed) {
            bt_confirm.setTextColor(getResources().getColor(R.color.ok_text_color));
        }
        else {
            bt_confirm.setTextColor(oryginal_button_text_color);
        }

        // Reports the status each time the state changes, not only when it becomes confirmed.
        Wyslac_na_serwer_status_odcisku_palca();
    }

    /**
     * Fills the first two entries of each card list with fixed sample values. Each list must
     * already hold at least two entries, or get(1) throws IndexOutOfBoundsException.
     */
    void Wstaw_dane_testowe() {
        KartaPojazdu.listUNX.get(0).byloBadanie = true;
        KartaPojazdu.listUNX.get(0).wynik = "4.2 mm";

        KartaPojazdu.listUNX.get(1).byloBadanie = true;
        KartaPojazdu.listUNX.get(1).wynik = "-1.3 mm";

        KartaPojazdu.listTUZ.get(0).byloBadanie = true;
        KartaPojazdu.listTUZ.get(0).wynikL = "65 %";
        KartaPojazdu.listTUZ.get(0).roznica = "3 %";
        KartaPojazdu.listTUZ.get(0).wynikP = "59 %";

        KartaPojazdu.listTUZ.get(1).byloBadanie = true;
        KartaPojazdu.listTUZ.get(1).wynikL = "55 %";
        KartaPojazdu.listTUZ.get(1).roznica = "5 %";
        KartaPojazdu.listTUZ.get(1).wynikP = "49 %";

        KartaPojazdu.listRhRob.get(0).byloBadanie = true;
        KartaPojazdu.listRhRob.get(0).wynikL = "2.32 kN";
        KartaPojazdu.listRhRob.get(0).roznica = "3 %";
        KartaPojazdu.listRhRob.get(0).wynikP = "2.56 kN";

        KartaPojazdu.listRhRob.get(1).byloBadanie = true;
        KartaPojazdu.listRhRob.get(1).wynikL = "1.76 kN";
        KartaPojazdu.listRhRob.get(1).roznica = "5 %";
        KartaPojazdu.listRhRob.get(1).wynikP = "1.46 kN";

        KartaPojazdu.listRhPos.get(0).byloBadanie = true;
        KartaPojazdu.listRhPos.get(0).wynikL = "2.32 kN";
        KartaPojazdu.listRhPos.get(0).roznica = "3 %";
        KartaPojazdu.listRhPos.get(0).wynikP = "2.56 kN";

        KartaPojazdu.listRhPos.get(1).byloBadanie = true;
        KartaPojazdu.listRhPos.get(1).wynikL = "1.76 kN";
        KartaPojazdu.listRhPos.get(1).roznica = "5 %";
        KartaPojazdu.listRhPos.get(1).wynikP = "1.46 kN";

        KartaPojazdu.listRhAwa.get(0).byloBadanie = true;
        KartaPojazdu.listRhAwa.get(0).wynikL = "2.32 kN";
        KartaPojazdu.listRhAwa.get(0).roznica = "3 %";
        KartaPojazdu.listRhAwa.get(0).wynikP = "2.56 kN";

        KartaPojazdu.listRhAwa.get(1).byloBadanie = true;
        KartaPojazdu.listRhAwa.get(1).wynikL = "1.76 kN";
        KartaPojazdu.listRhAwa.get(1).roznica = "5 %";
        KartaPojazdu.listRhAwa.get(1).wynikP = "1.46 kN";
    }

    /**
     * Hides every result group, including the speed-test group and spt_wyniki.
     */
    void Ukryj_wszystkie_pola_z_wynikami() {
        _grup_unx.setVisibility(View.GONE);
        _grup_tuz.setVisibility(View.GONE);
        _grup_rh_rob.setVisibility(View.GONE);
        _grup_rh_pos.setVisibility(View.GONE);
        _grup_rh_awa.setVisibility(View.GONE);
        _grup_st20.setVisibility(View.GONE);
        spt_wyniki.setVisibility(View.GONE);
    }

    /**
     * Each group is shown only when the card's matching measurement check is true. The speed-test
     * group is shown every time, and spt_wyniki is left as it was.
     */
    void Kontrola_widocznosci() {
        _grup_unx.setVisibility((KartaPojazdu.Czy_byl_pomiar_UNX()) ? View.VISIBLE : View.GONE);
        _grup_tuz.setVisibility((KartaPojazdu.Czy_byl_pomiar_TUZ()) ? View.VISIBLE : View.GONE);
        _grup_rh_rob.setVisibility((KartaPojazdu.Czy_byl_pomiar_RH_rob()) ? View.VISIBLE : View.GONE);
        _grup_rh_pos.setVisibility((KartaPojazdu.Czy_byl_pomiar_RH_pos()) ? View.VISIBLE : View.GONE);
        _grup_rh_awa.setVisibility((KartaPojazdu.Czy_byl_pomiar_RH_awa()) ? View.VISIBLE : View.GONE);
        _grup_st20.setVisibility(View.VISIBLE);
    }

    /**
     * All six containers are emptied first so repeated calls do not add duplicate rows.
     */
    void Wypisanie_wynikow() {
        _wyniki_unx.removeAllViews();
        _wyniki_tuz.removeAllViews();
        _wyniki_rh_rob.removeAllViews();
        _wyniki_rh_pos.removeAllViews();
        _wyniki_rh_awa.removeAllViews();
        _wyniki_st.removeAllViews();
        // Rows are labelled with the 1-based list index and entries without byloBadanie are
        // skipped, so labels can have gaps; if only the second entry was measured, the single row
        // reads "2".
        for(int i = 0; i < KartaPojazdu.listUNX.size(); ++i) {
            cUNX unx = KartaPojazdu.listUNX.get(i);

            if(unx.byloBadanie) {
                // UNX rows fill only the third column, with the value and a " mm" suffix; the left
                // and right columns stay blank.
                Dodaj_os_z_roznica(contextsHandle.appCompatActivity, _wyniki_unx, String.format("%d", i + 1), "", unx.wynik + " mm", "");
            }
        }

        for(int i = 0; i < KartaPojazdu.listTUZ.size(); ++i) {
            cTUZ tuz = KartaPojazdu.listTUZ.get(i);

            if(tuz.byloBadanie) {
                // TUZ values are shown exactly as stored, with no unit added.
                Dodaj_os_z_roznica(contextsHandle.appCompatActivity, _wyniki_tuz, String.format("%d", i + 1), tuz.wynikL, tuz.roznica, tuz.wynikP);
            }
        }

        for(int i = 0; i < KartaPojazdu.listRhRob.size(); ++i) {
            cRH rh = KartaPojazdu.listRhRob.get(i);

            if(rh.byloBadanie) {
                // Each side gets " kN" and, when its poslizg flag is set, a " (P)" marker; wynikL
                // "2.32" with poslizgL true shows "2.32 kN (P)", and the difference gets " %".
                Dodaj_os_z_roznica(contextsHandle.appCompatActivity, _wyniki_rh_rob, String.format("%d", i + 1),
                        rh.wynikL + " kN" + (rh.poslizgL ? " (P)" : ""),
                        rh.roznica + " %",
                        rh.wynikP + " kN" + (rh.poslizgP ? " (P)" : ""));
            }
        }

        for(int i = 0; i < KartaPojazdu.listRhPos.size(); ++i) {
            cRH rh = KartaPojazdu.listRhPos.get(i);

            if(rh.byloBadanie) {
                Dodaj_os_z_roznica(contextsHandle.appCompatActivity, _wyniki_rh_pos, String.format("%d", i + 1),
                        rh.wynikL + " kN" + (rh.poslizgL ? " (P)" : ""),
                        rh.roznica + " %",
                        rh.wynikP + " kN" + (rh.poslizgP ? " (P)" : ""));
            }
        }

        for(int i = 0; i < KartaPojazdu.listRhAwa.size(); ++i) {
            cRH rh = KartaPojazdu.listRhAwa.get(i);

            if(rh.byloBadanie) {
                Dodaj_os_z_roznica(contextsHandle.appCompatActivity, _wyniki_rh_awa, String.format("%d", i + 1),
                        rh.wynikL + " kN" + (rh.poslizgL ? " (P)" : ""),
                        rh.roznica + " %",
                        rh.wynikP + " kN" + (rh.poslizgP ? " (P)" : ""));
            }
        }

        // The speed test gives at most one row, and only when byloBadanie is set.
        if(KartaPojazdu.speedTest.byloBadanie) {
            cST spt = KartaPojazdu.speedTest;
            Dodaj_spt(contextsHandle.appCompatActivity, _wyniki_st, spt.exempted, spt.averageResult, spt.setSpeed);
        }
    }

    /**
     * Builds one row of four centred TextViews and appends it to popatac. LinearLayout is
     * horizontal by default, so the columns sit side by side, and weight 1 on each shares the
     * leftover width equally.
     */
    void Dodaj_os_z_roznica(Context context, LinearLayout popatac, String nr_osi_lub_data, String lewe_kolo, String roznica_procentowa, String prawe_kolo) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        TextView nr_osi = new TextView(context);
        nr_osi.setText(nr_osi_lub_data);
        nr_osi.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nr_osiLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nr_osiLayoutParams.gravity = Gravity.CENTER;
        nr_osiLayoutParams.weight = 1.0f;
        nr_osi.setLayoutParams(nr_osiLayoutParams);
        linearLayout.addView(nr_osi);

        TextView lewy = new TextView(context);
        lewy.setText(lewe_kolo);
        lewy.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lewyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lewyLayoutParams.gravity = Gravity.CENTER;
        lewyLayoutParams.weight = 1.0f;
        lewy.setLayoutParams(lewyLayoutParams);
        linearLayout.addView(lewy);

        TextView roznica = new TextView(context);
        roznica.setText(roznica_procentowa);
        roznica.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams roznicaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        roznicaLayoutParams.gravity = Gravity.CENTER;
        roznicaLayoutParams.weight = 1.0f;
        roznica.setLayoutParams(roznicaLayoutParams);
        linearLayout.addView(roznica);

        TextView prawy = new TextView(context);
        prawy.setText(prawe_kolo);
        prawy.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams prawyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        prawyLayoutParams.gravity = Gravity.CENTER;
        prawyLayoutParams.weight = 1.0f;
        prawy.setLayoutParams(prawyLayoutParams);
        linearLayout.addView(prawy);

        popatac.addView(linearLayout);
    }

    /**
     * Builds a three-column row like Dodaj_os_z_roznica: an EXEMPTED marker or an empty cell, the
     * measured speed, then the set speed.
     */
    void Dodaj_spt(Context context, LinearLayout popatac, boolean exepmd, String measured, String setSpeed) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(linearLayoutParams);

        TextView exe = new TextView(context);
        exe.setText(exepmd ? "EXEMPTED" : "");
        exe.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams nr_osiLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nr_osiLayoutParams.gravity = Gravity.CENTER;
        nr_osiLayoutParams.weight = 1.0f;
        exe.setLayoutParams(nr_osiLayoutParams);
        linearLayout.addView(exe);

        String sorter = "Zmierzona: " + measured + " km/h";
        TextView sorterTextView = new TextView(context);
        sorterTextView.setText(sorter);
        sorterTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lewyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lewyLayoutParams.gravity = Gravity.CENTER;
        lewyLayoutParams.weight = 1.0f;
        sorterTextView.setLayoutParams(lewyLayoutParams);
        linearLayout.addView(sorterTextView);
        String srd = setSpeed;
        // The value MAX is shown as it is, and any other value gets a label and km/h, so "50"
        // becomes "Zadana: 50 km/h". setSpeed must not be null, because equals is called on it.
        srd = !srd.equals("MAX") ? "Zadana: " + srd + " km/h" : srd;

        TextView srdTextView = new TextView(context);
        srdTextView.setText(srd);
        srdTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams srdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        srdLayoutParams.gravity = Gravity.CENTER;
        srdLayoutParams.weight = 1.0f;
        srdTextView.setLayoutParams(srdLayoutParams);
        linearLayout.addView(srdTextView);

        popatac.addView(linearLayout);
    }

    /**
     * Checks SDK support, then hardware, then fingerprint availability; the first check that fails
     * is logged and returns false, so later checks are not run.
     */
    boolean Czy_czytbik_linii_papilarnych_jest_dostepny() {
        if(!BiometricUtils.isSdkVersionSupported()) {
            Log.i("fragment_report", "BiometricUtils.isSdkVersionSupported() == false");
            return false;
        }

        if(!BiometricUtils.isHardwareSupported(contextsHandle.appCompatActivity)) {
            Log.i("fragment_report", "BiometricUtils.isHardwareSupported() == false");
            return false;
        }

        if(!BiometricUtils.isFingerprintAvailable(contextsHandle.appCompatActivity)) {
            Log.i("fragment_report", "BiometricUtils.isFingerprintAvailable() == false");
            return false;
        }

        return true;
    }

    /**
     * Sends nothing without a selected vehicle. The flag goes as "1" or "0", and deviceUnical is
     * packed by Repetytor_IP.pack_komunikat_to_b64 before sending.
     */
    void Wyslac_na_serwer_status_odcisku_palca() {
        ProcessData processData = StateContainer.getInstance().getProcessData();
        if(processData.aktualnie_wybrany_pojazd != null) {
            ServerConnectionHandler.getInstance().serverConnection.sendFingerprintStatus(processData.aktualnie_wybrany_pojazd.idBadania,
                    KartaPojazdu.fingerPrint.confirmed == true ? "1" : "0",
                    Repetytor_IP.pack_komunikat_to_b64(KartaPojazdu.fingerPrint.deviceUnical));
        }
    }

    private void wyslijFinishREST() {
        // Runs only when the server_communication_type preference equals "REST"; an unset
        // preference falls back to the comm_tcp string resource. A vehicle must be selected, since
        // its idBadania is read without a null check.
        if ("REST".equals(ContextsHandle.getInstance().pref.getString("server_communication_type", ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp)))) {
            ServerConnectionHandler.getInstance().serverConnection.finish(StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.idBadania);
        }
    }
}
