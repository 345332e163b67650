/*
 * Holds one shared set of inspection-line state: the device driver, the input and output state it
 * reads and writes, vehicle and result objects, and signalling flags. getInstance creates the
 * single instance on its first call. The constructor builds the state objects before choosing a
 * driver, because each driver is given those same inputState and outputState references. setDriver
 * picks the driver type from the "server_communication_type" preference and, when an SPTMDriver is
 * chosen, routes setDiameter calls to it.
 */
package pl.solrelia.multilinesystem.singletons;

import android.content.SharedPreferences;

import java.util.function.Consumer;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.drivers.SPTMDriver;
import pl.solrelia.commonValues.domainObjects.Vehicle;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Gasbox;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.results.ResultHlt;
import pl.solrelia.multilinesystem.logika.Logika;

public class StateContainer {
    public MainDriver driver;

    public Vehicle vehicle;

    public InputState inputState;
    public OutputState outputState;

    public RepetiteurInfoData repetiteurInfoData;

    public byte hltLastState = 0;
    public ResultHlt hltResultsToSend = null;

    public Gasbox cotGas = null;
    public CompletOfTestOpa cotOpa = null;

    /**
     * Starts as a no-op so setDiameter is harmless until setDriver binds a real target; setDriver
     * replaces it on every call.
     */
    private Consumer<Integer> diameterListener = integer -> {
    };

    /**
     * volatile so a value written on one thread is seen by reads on another without further
     * locking.
     */
    volatile boolean rc3ToSend, rc3Received;

    private final BadanieOcena badanieOcena;
    private final ProcessData processData;


    private StateContainer() {
        inputState = new InputState();
        outputState = new OutputState();
        repetiteurInfoData = new RepetiteurInfoData();

        badanieOcena = new BadanieOcena();
        processData = new ProcessData();

        SharedPreferences pref = ContextsHandle.getInstance().pref;
        setDriver();
    }


    /**
     * The preference default "comm_tcp", and any value other than "Standalone" or "OTCLan",
     * selects MainDriver. The two named values build identical SPTMDriver setups. Every branch
     * uses port 22178. The debug preference is checked inside the callback on each delivery, so
     * changing it takes effect without rebuilding the driver. Calling this again replaces both the
     * driver and the listener.
     */
    public void setDriver() {
        if ("Standalone".equals(ContextsHandle.getInstance().pref.getString("server_communication_type", "comm_tcp"))) {
            SPTMDriver sptmDriver = new SPTMDriver(22178, inputState, outputState, (last_out_data) -> {
                if (ContextsHandle.getInstance().pref.getBoolean("debug_incoming_data", false)) {
                    Logika.getInstance().last_out_data = last_out_data;
                }
            }, 10_000);

            this.diameterListener = sptmDriver::setDiameter;
            this.driver = sptmDriver;
        } else if ("OTCLan".equals(ContextsHandle.getInstance().pref.getString("server_communication_type", "comm_tcp"))) {
            SPTMDriver sptmDriver = new SPTMDriver(22178, inputState, outputState, (last_out_data) -> {
                if (ContextsHandle.getInstance().pref.getBoolean("debug_incoming_data", false)) {
                    Logika.getInstance().last_out_data = last_out_data;
                }
            }, 10_000);

            this.diameterListener = sptmDriver::setDiameter;
            this.driver = sptmDriver;
        } else {
            this.driver = new MainDriver(22178, inputState, outputState, (last_out_data) -> {
                if (ContextsHandle.getInstance().pref.getBoolean("debug_incoming_data", false)) {
                    Logika.getInstance().last_out_data = last_out_data;
                }
            });
            // MainDriver gets no diameter hook, so any earlier SPTMDriver binding is dropped and
            // setDiameter becomes a no-op.
            this.diameterListener = integer -> {
            };
        }
    }

    private static StateContainer instance = null;

    public static StateContainer getInstance() {
        if (instance == null) {
            instance = new StateContainer();
        }
        return instance;
    }

    public Gasbox getCotGas() {
        return cotGas;
    }

    public void setCotGas(Gasbox cotGas) {
        this.cotGas = cotGas;
    }

    public CompletOfTestOpa getCotOpa() {
        return cotOpa;
    }

    public void setCotOpa(CompletOfTestOpa cotOpa) {
        this.cotOpa = cotOpa;
    }

    public boolean isRc3ToSend() {
        return rc3ToSend;
    }

    public void setRc3ToSend(boolean rc3ToSend) {
        this.rc3ToSend = rc3ToSend;
    }

    public boolean isRc3Received() {
        return rc3Received;
    }

    public void setRc3Received(boolean rc3Received) {
        this.rc3Received = rc3Received;
    }

    public ProcessData getProcessData() {
        return this.processData;
    }

    public BadanieOcena getBadanieOcena() {
        return badanieOcena;
    }

    public void setHltLastState(byte hltLastState) {
        this.hltLastState = hltLastState;
    }

    public void setHltResultsToSend(ResultHlt hltResultsToSend) {
        this.hltResultsToSend = hltResultsToSend;
    }

    /**
     * Forwards to whatever setDriver last bound, so the effect depends on the selected driver
     * type.
     */
    public void setDiameter(int diameter) {
        this.diameterListener.accept(diameter);
    }

    /**
     * Clears both completion-of-test results together; the getters then return null until new
     * results are set.
     */
    public void clearTexa() {
        cotGas = null;
        cotOpa = null;
    }
}
