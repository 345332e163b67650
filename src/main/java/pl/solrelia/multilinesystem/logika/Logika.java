/*
 * Singleton controller that switches the station between measurement modes by name and routes
 * device traffic to the active measurement. ustawNowyStan closes the previous measurement and
 * device links, then builds the matching Pomiar_* object from shared StateContainer and
 * ContextsHandle data. It also opens a link to the device found in the current line configuration
 * and records the repeater IP. Incoming frames pass through noweDaneOdTCP, which applies roller
 * stop flags, replies with the driver frame and feeds the frame to the driver before advancing the
 * measurement. For GAS and HLT a ticker thread also advances it every 500 ms.
 */
package pl.solrelia.multilinesystem.logika;

import android.util.Log;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import pl.solrelia.commonTools.OTCLan.CorrectedClock;
import pl.solrelia.commonTools.drivers.LightTestDriver;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_GasETS;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_HLT;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_RH;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_SLM;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_ST20;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_TUZ;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_UNX;
import pl.solrelia.commonTools.inspectionLogic.UtacSpmCertServiceInspection;
import pl.solrelia.commonTools.interfaces.CallableNewData;
import pl.solrelia.commonTools.interfaces.FilesQueueAndSaver;
import pl.solrelia.commonTools.interfaces.Interface_LogikaDev;
import pl.solrelia.commonTools.interfaces.NewDataI;
import pl.solrelia.commonTools.interfaces.StringSender;
import pl.solrelia.commonTools.tcpClients.TCPClient;
import pl.solrelia.commonTools.tcpClients.TCP_hlt;
import pl.solrelia.mcv.Constants;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.RollerType;
import pl.solrelia.mcv.enums.SPTProcedure;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.Diagnostyka;
import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.common_tools.LineConfigurationManager;
import pl.solrelia.multilinesystem.common_tools.MultilineAndroidLogLog;
import pl.solrelia.multilinesystem.common_tools.netContextMenager.MobileRepetiteurSender;
import pl.solrelia.multilinesystem.common_tools.netContextMenager.NetContextManager;
import pl.solrelia.multilinesystem.communication.LauncherCommunication;
import pl.solrelia.multilinesystem.communication.ServerConnectionHandler;
import pl.solrelia.multilinesystem.mobileUI.MobileUtils;
import pl.solrelia.multilinesystem.restLogger.RestLogger;
import pl.solrelia.multilinesystem.singletons.BaseLogic;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;
import pl.solrelia.multilinesystem.tools.TCPSlm;
import pl.solrelia.multilinesystem.tools.UDP_Q3_1;

public class Logika implements NewDataI, CallableNewData, BaseLogic {

    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile Logika instance = null;
    /**
     * Set by startUtacSpmCalibration; the SPT_OTCLAN_CALIB branch calls accept on it with no null
     * check, so it must be set before that state is entered.
     */
    Consumer<UtacSpmCertServiceInspection> utacSpmCertServiceInspectionConsumer;
    /**
     * Public and assigned from outside this class; several branches of ustawNowyStan call logInfo
     * on it and pass it into the connections they create.
     */
    public RestLogger logger;
    StateContainer stateContainer;
    RepetiteurInfoData rid;
    Diagnostyka diagnostyka;

    /**
     * Read only when the ST20 saver and counter lambdas run, not when they are built, so it must
     * be set by the time the measurement uses them.
     */
    public DatabaseAdapter databaseAdapter;

    /**
     * Lazy creation: the unlocked check skips the lock once the instance exists, and the second
     * check inside the lock stops two threads from both constructing.
     */
    public static Logika getInstance() {
        if (instance == null) {
            synchronized (Logika.class) {
                if (instance == null) {
                    instance = new Logika();
                }
            }
        }
        return instance;
    }


    public FilesQueueAndSaver queue = null;
    /**
     * Holds the same StringBuilder object last passed to noweDaneOdTCP, not a copy.
     */
    public StringBuilder last_data = null;
    public String last_out_data = "";
    /**
     * volatile because network callbacks and the ticker thread read it while ustawNowyStan
     * replaces it on another thread.
     */
    public volatile Interface_LogikaDev aktualnyPomiarLogika = null;


    /**
     * Loop condition for the ticker thread. ustawNowyStan clears it on every state change,
     * startTickerThread sets it, and the HLT measurement can clear it through its callback.
     */
    private volatile boolean keepAliveThickerThread = false;
    /**
     * Identity of the current ticker; a thread that is no longer referenced here leaves its loop.
     */
    private volatile Thread tickerThread = null;


    public UDP_Q3_1 devConnectionQ31;
    public TCPClient devConnection =null;
    public TCP_hlt devConnectionHlt;
    public TCPSlm devConnectionSlm;

    public App_state appState = App_state.HOME;



    /**
     * Field initializers have run by now, so aktualnyPomiarLogika is still null and
     * closePomiarIfNotNull does nothing here.
     */
    private Logika() {
        stateContainer = StateContainer.getInstance();
        rid = stateContainer.repetiteurInfoData;
        diagnostyka = ContextsHandle.getInstance().diagnostyka;
        closePomiarIfNotNull();
    }


    /**
     * The consumer is stored first because the SPT_OTCLAN_CALIB branch hands it the inspection
     * object it creates.
     */
    public void startUtacSpmCalibration(Consumer<UtacSpmCertServiceInspection> utacSpmCertServiceInspection ) {
        this.utacSpmCertServiceInspectionConsumer = utacSpmCertServiceInspection;
        ustawNowyStan("SPT_OTCLAN_CALIB");
    }


    /**
     * Any state name works: names no branch matches only close device links. Every call first
     * closes the current measurement and stops the ticker. In SETTINGS, HOME, SZCHK and unknown
     * states no measurement is created, so the final update step is skipped.
     */
    @Override
    public void ustawNowyStan(String nazwaStanu) {

        LineConfigurationManager lineConfigurationManager = LineConfigurationManager.getInstance();
        Line l = lineConfigurationManager.currentLineConfiguration;

        Pomiar_ST20 sptPomiar;
        UtacSpmCertServiceInspection utacInspection;
        Pomiar_UNX unxPomiar;
        // The old measurement must be closed before a new one is assigned. Clearing the keep-alive
        // flag ends any running ticker, and GAS and HLT start a fresh one.
        closePomiarIfNotNull();
        keepAliveThickerThread = false;

        if( nazwaStanu.equals("SETTINGS")){
            closeDevConnection();

        }else if( nazwaStanu.equals("SPT20T")
                ||  nazwaStanu.equals("ST20TW")
                ||  nazwaStanu.equals("SPM-1000")
                || nazwaStanu.equals("ST20")

        ){

            // Uses the French OTC procedure only when the server_communication_type preference
            // equals OTCLan. An unset preference defaults to comm_tcp and keeps STANDARD.
            SPTProcedure sptProcedure = SPTProcedure.STANDARD;
            if("OTCLan".equals(ContextsHandle.getInstance().pref
                    .getString("server_communication_type", "comm_tcp"))){
               // if comm with otc lan then test should be conducted according to it
               sptProcedure = SPTProcedure.FRENCH_OTC;
            }

            // The plate is captured once here. With no vehicle selected it is null and the saver
            // below records nothing.
            VehicleInfo wybranyPojazd = StateContainer.getInstance().getProcessData().aktualnie_wybrany_pojazd;
            String nrRejestracyjny = wybranyPojazd != null ? wybranyPojazd.nrRejestracyjny : null;
            // the test is recorded for the vehicle selected when the measurement started
            Consumer<String> otcLanTestSaver = ignored -> {
                if(nrRejestracyjny != null){
                    databaseAdapter.addStOtcLanTest(nrRejestracyjny);
                }
            };
            // The plate is supplied by the measurement at call time, not captured here.
            Function<String, Integer> testCounter = plate -> databaseAdapter.testyWykonaneWCiaguPolGodziny(plate);

            sptPomiar = new Pomiar_ST20(StateContainer.getInstance().driver,
                    StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(),
                    LineConfigurationManager.getInstance().currentLineConfiguration,
                    MobileUtils.getInstance(),
                    new MobileRepetiteurSender(),
                    ContextsHandle.getInstance().getStLangPack(),
                    MobileUtils.getInstance().getDistName(),
                    ServerConnectionHandler.getInstance().serverConnection,
                    LauncherCommunication::postDemoInfo,
                    LauncherCommunication::postDemoDevice,
                    MultilineAndroidLogLog.getInstance(),
                    logger,
                    System.currentTimeMillis(),
                    sptProcedure,
                    otcLanTestSaver,
                    testCounter

            );

            aktualnyPomiarLogika = sptPomiar;
            // Runs after the new measurement is assigned. closeDevConnection still uses the old
            // link to send the stop frame before dropping it.
            closeDevConnection();
            Device tempd=null;
            if(l != null) {
                // Any of the four station types matches, so SPT20T, ST20TW, SPM-1000 and ST20
                // states all reach the same configured device.
                tempd = l.getDeviceByType(new String[]{"ST20", "SPT20T", "ST20TW", "SPM-1000"});
                setRhDevType(l);

            }

            // An empty protocol selects the TCP link on port 22178 and q3_1 selects the UDP link.
            // Any other protocol value leaves the measurement without a device link.
            if(tempd != null && tempd.protokol.equals("")){
                logger.logInfo("Logika ustawNowyStan ST20");
                devConnection = new TCPClient(tempd.addressIP, 22178, NetContextManager.getInstance().getNetContext(), logger, MultilineAndroidLogLog.getInstance());
                devConnection.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }
            if( tempd != null && tempd.protokol.equals("q3_1")){
                devConnectionQ31 = new UDP_Q3_1(ContextsHandle.getInstance().appCompatActivity.getApplicationContext(), tempd.addressIP,0 );
                devConnectionQ31.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }


        } else if( nazwaStanu.equals("GAS")){

            aktualnyPomiarLogika =  new Pomiar_GasETS(StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(),
                    new MobileRepetiteurSender(),
                    StateContainer.getInstance().driver,
                    ServerConnectionHandler.getInstance().serverConnection,
                    ContextsHandle.getInstance().getGasLangPack(),
                    LauncherCommunication::postMessageGas,
                    ContextsHandle.getInstance().restClient,
                    opa -> StateContainer.getInstance().setCotOpa(opa),
                    gasbox -> StateContainer.getInstance().setCotGas(gasbox),
                    () -> StateContainer.getInstance().getCotOpa(),
                    rc3 -> {
                        StateContainer.getInstance().setRc3ToSend(rc3);
                        StateContainer.getInstance().setRc3Received(rc3);
                    },
                    () -> StateContainer.getInstance().isRc3ToSend()
            );

            // GAS opens no device link of its own; its measurement is advanced only by this 500 ms
            // ticker.
            startTickerThread(500);

        } else if( nazwaStanu.equals("HLT")){

            // These lambdas route the HLT driver's last state and results through StateContainer,
            // so the measurement and the driver share them without holding each other.
            Consumer<Byte> lastStateConsumer = lastsState -> StateContainer.getInstance().setHltLastState(lastsState);
            Consumer<ResultHlt> resultHltConsumer =  (result) -> { StateContainer.getInstance().setHltResultsToSend(result);};
            Supplier<Byte> lastStateSupplier = () -> StateContainer.getInstance().hltLastState;


            // The callback passed before the log instance clears the keep-alive flag, letting the
            // measurement stop the ticker itself.
            Pomiar_HLT ph =  new Pomiar_HLT(
                    StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(),
                    new MobileRepetiteurSender(),
                    resultHltConsumer,
                    lastStateSupplier,
                    ServerConnectionHandler.getInstance().serverConnection,
                    ContextsHandle.getInstance().getHltLangPack(),
                    LauncherCommunication::postMessageHLT,
                    LauncherCommunication::postInfoHLT,
                    () -> keepAliveThickerThread = false,
                    MultilineAndroidLogLog.getInstance()
            );

            aktualnyPomiarLogika = ph;


            startTickerThread(500);


            closeDevConnection();
            if(l != null){
                Device tempd = l.getDeviceByType(new String[]{"HLT"});
                if(tempd != null){
                    logger.logInfo("Logika ustawNowyStan HLT");
                    Boolean free = true;
                    // Params are semicolon-separated key=value pairs. For example,
                    // "port=5000;mode=x" sets port 5000 and free to false, so the link uses 5000.
                    // Without a port key, free stays true and Constants.TCP_HLT_PORT is used.
                    String[] params = tempd.params.split(";");
                    int port = Constants.TCP_HLT_PORT;
                    for(String param: params){
                        String[] keyValue = param.split("=");
                        if("port".equals(keyValue[0])){
                            port = Integer.parseInt(keyValue[1]);
                            free = false;
                        }
                    }

                    devConnectionHlt = new TCP_hlt(tempd.addressIP, free?Constants.TCP_HLT_PORT:port ,
                           logger, MultilineAndroidLogLog.getInstance());
                    devConnectionHlt.SetInterfejsOdbiorcy(this);
                    // The connection gets a LightTestDriver that writes into StateContainer's
                    // hltResultsToSend and last-state consumer. ph.setDriver then links the
                    // measurement to this connection.
                    devConnectionHlt.setDriver( new LightTestDriver(
                                    StateContainer.getInstance().hltResultsToSend,
                                    lastStateConsumer,
                                    MobileUtils.getInstance().getDistName(),
                                    logger,
                                    MultilineAndroidLogLog.getInstance()
                            ));
                    ph.setDriver(devConnectionHlt);
                    rid.ipRepetytora = tempd.repetytorIP;

                }

            }

        } else if( nazwaStanu.equals("UNC") || nazwaStanu.equals("UNO")){

        // The UNX measurement gets the configured UNO/UNC device directly, or null when no line is
        // configured.
        unxPomiar = new Pomiar_UNX(StateContainer.getInstance().driver, StateContainer.getInstance().getBadanieOcena(),
                StateContainer.getInstance().getProcessData(),
                new MobileRepetiteurSender(),
                l != null ? l.getDeviceByType(new String[]{"UNO","UNC"}) : null,
                ServerConnectionHandler.getInstance().serverConnection,
                ContextsHandle.getInstance().getUnxLangPack(),
                LauncherCommunication::postDemoInfo
        );
            aktualnyPomiarLogika = unxPomiar;
            closeDevConnection();
            Device tempd=null;
            if(l != null) {
                tempd = l.getDeviceByType(new String[]{"UNO","UNC"});
            }


            if(tempd != null){
                logger.logInfo("Logika ustawNowyStan UN");
                System.out.println("Logika ustawNowyStan UN "+tempd.addressIP);
                devConnection = new TCPClient(tempd.addressIP, 22178, NetContextManager.getInstance().getNetContext(), logger, MultilineAndroidLogLog.getInstance());
                devConnection.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }

        // Posts the device name through postDemoDevice on every entry to this state.
        postDeviceIfDemo("UN");
        } else if( nazwaStanu.equals("TUZ")){

            aktualnyPomiarLogika = new Pomiar_TUZ(StateContainer.getInstance().driver, StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(), new MobileRepetiteurSender(), diagnostyka.listaTUZ,
                    ServerConnectionHandler.getInstance().serverConnection, ContextsHandle.getInstance().getTuzLangPack(), LauncherCommunication::postDemoInfo);
            closeDevConnection();
            Device tempd=null;
            if(l != null)
                tempd = l.getDeviceByType("TUZ");

            if(tempd != null){
                logger.logInfo("Logika ustawNowyStan TUZ");
                devConnection = new TCPClient(tempd.addressIP, 22178, NetContextManager.getInstance().getNetContext(), logger, MultilineAndroidLogLog.getInstance());
                devConnection.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }

            postDeviceIfDemo("TUZ");


        }else if(nazwaStanu.equals("SPT_OTCLAN_CALIB")) {
             // Built from the driver's input state and started at the current wall-clock time; no
             // line device is passed in.
             utacInspection = new UtacSpmCertServiceInspection(
                    StateContainer.getInstance().driver.getInputState(),

                    new MobileRepetiteurSender(),
                    ContextsHandle.getInstance().getSptOtcLangPack(),
                    System.currentTimeMillis()
            );
            aktualnyPomiarLogika = utacInspection;
            utacSpmCertServiceInspectionConsumer.accept(utacInspection);
            closeDevConnection();
            Device tempd=null;
            if(l != null){
                // Only an SPM-1000 device is looked up here, and only an empty protocol gets a TCP
                // link.
                tempd = l.getDeviceByType(new String[]{"SPM-1000"});
                setRhDevType(l);

            }
            if(tempd != null && tempd.protokol.equals("")){
                logger.logInfo("Logika ustawNowyStan ST20");
                devConnection = new TCPClient(tempd.addressIP, 22178, NetContextManager.getInstance().getNetContext(), logger, MultilineAndroidLogLog.getInstance());
                devConnection.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }


        }
        else if (nazwaStanu.equals("RHC") ||
                    nazwaStanu.equals("RHE") ||
                    nazwaStanu.equals("RHO") ||
                    nazwaStanu.equals("RHS") ||
                    nazwaStanu.equals("RHT")
                ){

            // The second-roller switch-on delay is passed as the raw preference string and
            // defaults to "3".
            aktualnyPomiarLogika = new Pomiar_RH(StateContainer.getInstance().driver, StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(), new MobileRepetiteurSender(),
                    ContextsHandle.getInstance().getRhLangPack(),
                    MobileUtils.getInstance().getDistName(), ServerConnectionHandler.getInstance().serverConnection,
                    LauncherCommunication::postDemoInfo,
                    LauncherCommunication::postDemoDevice,
                   lineConfigurationManager.currentLineConfiguration,
                    MultilineAndroidLogLog.getInstance(),
                    ContextsHandle.getInstance().pref.getString("rh_czas_zalaczenia_drugiej_rolki", "3"),
                    System.currentTimeMillis()

            );
            closeDevConnection();
            Device tempd= null;
            if(l != null)
                tempd = l.getDeviceByType(new String[]{"RHO","RHC","RHE","RHS","RHT"});

                // With no line or no RH device the driver's roller type is reset to NotSet.
                // Otherwise it is taken from the configured device before the link opens.
                if(tempd == null){
                    stateContainer.driver.rhSetDevType(RollerType.NotSet);
                }else{
                        logger.logInfo("Logika ustawNowyStan RH");
                        setRhDevType(l);
                        devConnection = new TCPClient(tempd.addressIP, 22178, NetContextManager.getInstance().getNetContext(), logger, MultilineAndroidLogLog.getInstance());
                        devConnection.SetInterfejsOdbiorcy(this);
                        rid.ipRepetytora = tempd.repetytorIP;
                }

        } else if (nazwaStanu.equals("SLM")){
            aktualnyPomiarLogika = new Pomiar_SLM(StateContainer.getInstance().driver, StateContainer.getInstance().getBadanieOcena(),
                    StateContainer.getInstance().getProcessData(), new MobileRepetiteurSender(),
                    ServerConnectionHandler.getInstance().serverConnection, ContextsHandle.getInstance().getSlmLangPack(),
                    LauncherCommunication::postInitSLM,
                    LauncherCommunication::postInfoSLM);
            closeDevConnection();
            Device tempd=null;
            if(l != null)
                tempd = l.getDeviceByType(new String[]{"SLM"});
            if(tempd != null){
                logger.logInfo("Logika ustawNowyStan SLM");
                // SLM uses its own TCPSlm link built from stateContainer.inputState, unlike the
                // shared TCPClient used by the other branches.
                devConnectionSlm = new TCPSlm(stateContainer.inputState, tempd.addressIP,0);
                devConnectionSlm.SetInterfejsOdbiorcy(this);
                rid.ipRepetytora = tempd.repetytorIP;
            }


        }else if(nazwaStanu.equals("HOME")){
            // Shows the choose-a-measurement prompt on the repeater; no measurement or device link
            // remains in this state.
            stateContainer.repetiteurInfoData.setKomunikat(ContextsHandle.getInstance().appCompatActivity.getResources().getString(R.string.prosze_wybrac_pomiar), -1);
            closeDevConnection();
            postDeviceIfDemo("HOME");


        }else if( nazwaStanu.equals("SZCHK")){
            // SZCHK only records the repeater IP of a configured SZCHK device and opens no link.
            closeDevConnection();
            Device tempd=null;
            if(l != null)
                tempd = l.getDeviceByType("SZCHK");
            if(tempd != null){
                stateContainer.repetiteurInfoData.ipRepetytora = tempd.repetytorIP;
            }
        }else {

            // inny
            closeDevConnection();
        }

        // Runs the first update immediately so the new measurement does not wait for device data
        // or the ticker.
        if(aktualnyPomiarLogika != null){
            aktualnyPomiarLogika.aktualizacjaStanuPomiaru(System.currentTimeMillis());
        }


    }

    /**
     * Copies the configured RH device type into the driver and leaves it unchanged when no RH
     * device is configured. Called from the station branches as well, so the roller type follows
     * the line configuration.
     */
    private void setRhDevType(Line l) {
        Device deviceByType = null;
        if(l != null)
            deviceByType = l.getDeviceByType(new String[]{"RHO","RHC","RHE","RHS","RHT"});
        if(deviceByType != null){
            stateContainer.driver.rhSetDevType(deviceByType.Type);
        }

    }


    /**
     * Before closing the shared TCP link, the driver is put into a stop state: TUZ and rollers
     * stopped, LED and UBR off, platform down. That frame is sent so the device receives it as the
     * last command. The other links are only closed. Each field is nulled so a second call does
     * nothing.
     */
    void closeDevConnection(){
        if(devConnection != null){
             MainDriver tempDriver = stateContainer.driver;
             tempDriver.tuzAllStop();
             tempDriver.rhStopAll();

             tempDriver.getOutputState().LED = false;
             tempDriver.getOutputState().UBR = false;
             tempDriver.st20MovePlatformDown = true;

            devConnection.Send_async(tempDriver.buildFrame());
            devConnection.Close();
            devConnection = null;
        }

        if( devConnectionQ31 != null){
            devConnectionQ31.Close();
            devConnectionQ31 = null;
        }

        if( devConnectionSlm != null){
            devConnectionSlm.Close();
            devConnectionSlm = null;
        }

        if(devConnectionHlt != null){
            devConnectionHlt.Close();
            devConnectionHlt = null;
        }

    }

    /**
     * Closes the active measurement and clears the field, so later calls are no-ops until a new
     * one is assigned.
     */
    void closePomiarIfNotNull(){
        if(aktualnyPomiarLogika != null){
            aktualnyPomiarLogika.close();
            aktualnyPomiarLogika= null;
        }

    }


    /**
     * Each single-character flag after PL= and PP= signals a roller range overrun. Both markers
     * must occur after index 0. For example, in "A;PL=1;PP=0" pl is "1". On RHS only the left
     * roller stops; otherwise either flag stops both. The stops run before buildFrame, so the
     * reply to the sender already carries them. The frame is then analysed and the measurement
     * advanced.
     */
    @Override
    public void noweDaneOdTCP(StringSender tcp_connection, StringBuilder data, int r){
        String autal = data.toString();
        int temp1_1 = autal.indexOf("PL=");
        int temp1_2 = autal.indexOf("PP=");


        if( (temp1_1>0)&&(temp1_2>0)){
            String pl = autal.substring(temp1_1+3,temp1_1+3+1);
            String pp = autal.substring(temp1_2+3,temp1_2+3+1);

            if(stateContainer.outputState.rhTyp == RollerType.RHS){ // RHS wymaga tylko zatrzymania lewej rolki po przekroczeniu zakresu
                if(pl.equals("1")) {
                    stateContainer.driver.rhLStop();
                }
            }else {
                if (pl.equals("1") || pp.equals("1")) {
                    stateContainer.driver.rhStopAll();
                }
            }
        }

        if(tcp_connection != null) tcp_connection.Send(stateContainer.driver.buildFrame());
        this.last_data = data;
        stateContainer.driver.analyzeFrame(data);
        callNewData();
    }



    /**
     * Each new thread replaces this.tickerThread, so an older thread sees the mismatch and exits
     * after its current sleep. The second check stops it from calling callNewData once replaced or
     * stopped. An interrupt is printed and the loop continues.
     */
    private void startTickerThread(long interval) {
        keepAliveThickerThread = true;
        Thread tickerThread = new Thread( () -> {
            while( keepAliveThickerThread && this.tickerThread == Thread.currentThread()){
                try {

                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if( keepAliveThickerThread && this.tickerThread == Thread.currentThread()){
                    callNewData();
                }
            }
        });
        this.tickerThread = tickerThread;
        tickerThread.start();
    }

    /**
     * The volatile field is read once into a local, so a concurrent switch to null between the
     * check and the call cannot break it. Time comes from CorrectedClock, unlike the
     * System.currentTimeMillis update in ustawNowyStan.
     */
    @Override
    public void callNewData()
    {

            Interface_LogikaDev pomiar = aktualnyPomiarLogika;
            if(pomiar != null) {

                long currentTime = CorrectedClock.getInstance().getCuttentTimeMilliseconds();

                pomiar.aktualizacjaStanuPomiaru(currentTime);
            }
    }

    private void postDeviceIfDemo(String deviceName) {

        LauncherCommunication.postDemoDevice(deviceName);

    }



    /**
     * "X" maps to the sentinel -99999. Commas become dots, so "12,5" gives 12.5. An unparseable
     * value such as "" or "abc" logs a warning and returns 0.
     */
    double seaftyFromStringToDouble(String string_with_uncnown_format){
        double result = 0;

       if(string_with_uncnown_format.equals("X")){
           return -99999;
       }

        try {
            string_with_uncnown_format = string_with_uncnown_format.replace(',','.');
            result = Double.parseDouble(string_with_uncnown_format);

        }catch (Exception e){
            Log.w("Logika", "Błąd w rozkodowywaniu wartości '"+string_with_uncnown_format+"' na double ");
            result = 0;
        }
        return result;
    }





    /**
     * Non-static inner class, so an instance needs an enclosing Logika.
     */
    public class Adress{
        public String IP;
        public int port;
    }



    /**
     * appState starts as HOME.
     */
    public enum App_state {
        HOME,
        UNX,
        TUZ,
        RH,
        SETTING
    }

}
