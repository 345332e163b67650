/*
 * Drives the ST20 speed-test screen: a dial shows driver.st20Speed on a scale up to st20MaxSpeed,
 * and a Handler tick every 200 ms refreshes it, the limit label and a lamp tied to st20IsDown.
 * When the server_communication_type preference selects the OTC mode, the dial and label give way
 * to a battery icon, and the tick watches KartaPojazdu.utacSpmReportData. Once its test result is
 * non-empty, the tick fills the result panel, hands the HTML report to PdfHelper once per view,
 * and shows the print, end and resend controls. onStart and onStop start and halt the tick through
 * the stop flag, while the buttons write into the shared driver and KartaPojazdu state.
 */
package pl.solrelia.multilinesystem.mobileUI.fragmenty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import pl.solrelia.commonTools.reports.utacHtml.SpeedReport;
import pl.solrelia.mcv.inspectionData.KartaPojazdu;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.ViewGuageRH;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.logika.PdfHelper;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class fragment_st20 extends Fragment {

    public fragment_st20() {
        // Required empty public constructor
    }

    View view;

    ViewGuageRH _zegar_speed;
    TextView _stType;
    ImageView _lampka, imgBattery;
    boolean stop=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fragment_st20, container, false);

        // Both are reset for each new view: an empty test result keeps the OTC result panel hidden
        // until a new result arrives, and reportSaved lets the tick build the report exactly once
        // for that result.
        reportSaved=false;
        KartaPojazdu.utacSpmReportData.setTestResult("");

        _lampka=view.findViewById(R.id._lampka);

        _zegar_speed=view.findViewById(R.id._zegar_speed);
        _zegar_speed.wartosc_str="000";
        // With FlagaST the placeholder has one decimal, matching the %.1f format the tick chooses
        // whenever FlagaST is set.
        if(StateContainer.getInstance().driver.FlagaST){
            _zegar_speed.wartosc_str="00,0";
        }
        _zegar_speed.jednostki_str="km/h";
        _zegar_speed.zakres_max=(float)StateContainer.getInstance().driver.st20MaxSpeed;
        _stType=view.findViewById(R.id._stType);

        _zegar_speed.czcionka_warosc_size=.07f;


        otc_lan_result_ll=view.findViewById(R.id.otc_lan_result_ll);

        tw_max_corr=view.findViewById(R.id.tw_max_corr);
        tw_retenue=view.findViewById(R.id.tw_retenue);
        tw_test_result=view.findViewById(R.id.tw_test_result);
        ll_finish_print=view.findViewById(R.id.ll_finish_print);
        ll_finish_print.setVisibility(View.GONE);
        otc_lan_result_ll.setVisibility(View.GONE);
        btn_stop_test=view.findViewById(R.id.bt_stop_test);
        bt_prnt_report=view.findViewById(R.id.bt_prnt_report);
        bt_end_test=view.findViewById(R.id.bt_end_test);
        bt_send_result_again=view.findViewById(R.id.bt_send_result_again);
        btn_stop_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the driver to stop the test; nacisnietoStopOTCLAN makes the tick keep this
                // button hidden while no result is present.
                StateContainer.getInstance().driver.stopSpeedTest=true;
                nacisnietoStopOTCLAN=true;
            }
        });

        bt_end_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the vehicle card data and the selected vehicle before switching home, so
                // the next screen starts without the previous test.
                KartaPojazdu.Zerowanie();
                StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd=null;
                ServerConnectionHandler.getInstance().getToHomeSwitcher().run();
            }
        });
        bt_send_result_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that no OTC save is being attempted; the tick reads this flag and hides
                // this button until another attempt is flagged.
                KartaPojazdu.utacSpmReportData.setTryToSaveOTC(false);
                int wynik=0;
                // Empty strings count as 0, and any other non-numeric text makes parseDouble throw
                // NumberFormatException. Example: averageResult "52.4" with setSpeed "" sends 52.4
                // and 0, always with wynik 0.
                double predkoscMax= KartaPojazdu.speedTest.averageResult.isEmpty()?0:Double.parseDouble( KartaPojazdu.speedTest.averageResult);
                double predkoscKorekcja= !KartaPojazdu.speedTest.setSpeed.isEmpty()?Double.parseDouble(KartaPojazdu.speedTest.setSpeed):0;

                ServerConnectionHandler.getInstance().serverConnection.sendResultST20(wynik,KartaPojazdu.speedTest.exempted, predkoscMax,predkoscKorekcja);
            }
        });
        bt_prnt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty test time means no test has finished, so a toast is shown and printing
                // is skipped.
                if(KartaPojazdu.utacSpmReportData.getTestTime().isEmpty()){
                    Toast.makeText(ContextsHandle.getInstance().appCompatActivity,"Aucun résultat à imprimer", Toast.LENGTH_LONG ).show();
                    return;
                }
                FrameLayout printWebViewCont = view.findViewById(R.id.print_webview_container);
                PrintManager printManager = (PrintManager) requireActivity().getSystemService(Context.PRINT_SERVICE);
                new PdfHelper(ContextsHandle.getInstance().appCompatActivity).prepareSptReportToPrint(printWebViewCont,printManager);
            }
        });

        // OTC mode is the only place imgBattery is looked up, and the tick touches it only under
        // this same check; here the stop-button flag is also reset and the dial is hidden.
        if(ContextsHandle.getInstance().pref.getString("server_communication_type",ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp) ).equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_otc))){
            imgBattery = view.findViewById(R.id.imgBattery);
            imgBattery.setVisibility(View.VISIBLE);
            imgBattery.setImageLevel((int)StateContainer.getInstance().inputState.stanBateriiSPTM);
            _stType.setVisibility(View.INVISIBLE);
            nacisnietoStopOTCLAN=false;
            _zegar_speed.setVisibility(View.GONE);
        }

        // The tick loop starts in onStart, which follows.
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        stop=true;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        stop=true;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        stop=false;
        handler.removeCallbacks(tick_handler);
        handler.postDelayed(tick_handler,200);
    }

    @Override
    public void onStop() {
        // stop is set in onStop, onDetach and onDestroy, and onStart sets it back to false.
        stop=true;
        super.onStop();
    }

    /**
     * Bound to the creating thread's Looper; onDestroy drops every callback and message queued on
     * it.
     */
    private Handler handler=new Handler();
    TextView tw_max_corr,tw_retenue, tw_test_result;
    LinearLayout otc_lan_result_ll;
    LinearLayout  ll_finish_print;
    Button btn_stop_test, bt_prnt_report,bt_end_test,bt_send_result_again;
    boolean nacisnietoStopOTCLAN=false;
    boolean reportSaved=false;
    private Runnable tick_handler = new Runnable() {
        @Override
        public void run() {
            Boolean stanMrugania=(System.currentTimeMillis()%1000>400);
            // The limit label is refreshed on every tick, before the stop check.
            _stType.setText(MobileUtils.getInstance().getCurrentSpeedTestLimit().label);
            if(!stop) {
                _lampka.setVisibility( StateContainer.getInstance().inputState.st20IsDown?View.VISIBLE:View.GONE);

                // A whole-number format is used only when FlagaST is off and the mode is not
                // Standalone; every other case gets one decimal. The comm_tcp string is the
                // default when the preference is unset.
                if(!StateContainer.getInstance().driver.FlagaST && !(ContextsHandle.getInstance().pref.getString("server_communication_type",getString(R.string.comm_tcp)).equals("Standalone"))){
                    _zegar_speed.SetDigitalFormat("%.0f");
                }
                else{
                    _zegar_speed.SetDigitalFormat("%.1f");
                }

                _zegar_speed.SetValue((float)StateContainer.getInstance().driver.st20Speed);

                if(ContextsHandle.getInstance().pref.getString("server_communication_type",ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_tcp) ).equals(ContextsHandle.getInstance().appCompatActivity.getString(R.string.comm_otc))) {
                    imgBattery.setImageLevel((int) StateContainer.getInstance().inputState.stanBateriiSPTM);

                    // No result yet: the panel stays hidden, and the stop button shows unless stop
                    // was pressed or the sensor reports an error.
                    if ("".equals(KartaPojazdu.utacSpmReportData.getTestResult())) {
                       otc_lan_result_ll.setVisibility(View.GONE);
                        btn_stop_test.setVisibility(nacisnietoStopOTCLAN || KartaPojazdu.utacSpmReportData.isSensorError() ? View.GONE : View.VISIBLE);
                    } else {

                        tw_max_corr.setText(KartaPojazdu.utacSpmReportData.getCorrectedSpeed() + " km/h");
                        tw_retenue.setText(KartaPojazdu.utacSpmReportData.getRetenueSpeed() + " km/h");
                        tw_test_result.setText(KartaPojazdu.utacSpmReportData.getTestResult());
                        otc_lan_result_ll.setVisibility(View.VISIBLE);
                        btn_stop_test.setVisibility(View.GONE);
                        ll_finish_print.setVisibility(View.VISIBLE);
                        // reportSaved keeps the report from being rebuilt on every 200 ms tick
                        // while the result stays set; the report carries the selected vehicle's
                        // registration number.
                        if (!reportSaved) {
                            String report = SpeedReport.getUtacSpmHtml(false);
                            FrameLayout webViewcont = view.findViewById(R.id.print_webview_container);
                            new PdfHelper(ContextsHandle.getInstance().appCompatActivity).prepareSptReport(report, webViewcont, StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd.nrRejestracyjny);
                            reportSaved = true;
                        }
                        // Resend is offered only when an OTC save was attempted and did not
                        // succeed.
                        if(KartaPojazdu.utacSpmReportData.isOtcSaveingSucces() ||  !KartaPojazdu.utacSpmReportData.isTryToSaveOTC()) {
                            bt_send_result_again.setVisibility(View.GONE);
                        }else{
                            bt_send_result_again.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
            // Not posting again once stop is set ends the loop until onStart posts it again.
            if(!stop) {
                handler.postDelayed(tick_handler, 200);
            }
        }
    };
}
