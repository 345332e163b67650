/*
 * Feeds hand-built analyser result XML to Pomiar_GasETS.Analiza_results_xml and checks both the
 * values it parses into cot_gas or cot_opa and which result call reaches the server. The
 * constructor wires the instance with dynamic proxies and lambdas: the ServerConnection proxy
 * records the name of each sendResult method called into sentKinds, and the lambda that receives a
 * CompletOfTestOpa stores it in opaShown, which the supplier passed after it hands back. xml()
 * wraps a body in the result envelope, and gasBlock() builds one measurement block in which only
 * the CO value varies. JUnit creates a fresh instance per test method, so sentKinds starts empty
 * in each test.
 */
package pl.solrelia.commonTools.inspectionLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.solrelia.commonTools.communication.RestClient;
import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.interfaces.ServerConnection;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspection.VehicleInfo;
import pl.solrelia.mcv.inspectionData.CompletOfTestOpa;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

/** The analyser's result XML as Pomiar_GasETS reads it, and what it then sends. */
public class GasResultXmlTest {
    /**
     * Method names in call order; the tests compare the whole list, so an extra, missing or
     * different send fails them.
     */
    final List<String> sentKinds = new ArrayList<>();
    CompletOfTestOpa opaShown;
    final Pomiar_GasETS gas;

    public GasResultXmlTest() {
        ProcessData pd = new ProcessData();
        pd.curr_device = new Device("GAS", "127.0.0.8", "127.0.0.1", "", "");
        pd.aktualnie_wybrany_pojazd = new VehicleInfo();
        ServerConnection server = (ServerConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ServerConnection.class}, (p, m, a) -> {
                    if (m.getName().startsWith("sendResult")) sentKinds.add(m.getName());
                    // Boolean methods must get false, because a proxy handler that returns null
                    // for a primitive boolean return type makes the call throw a
                    // NullPointerException.
                    return m.getReturnType() == boolean.class ? false : null;
                });
        // Methods returning String get an empty string; every other call returns null.
        RepetiteurSenderI rep = (RepetiteurSenderI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RepetiteurSenderI.class}, (p, m, a) -> m.getReturnType() == String.class ? "" : null);
        // The supplier returns whatever the CompletOfTestOpa lambda last stored, which is null
        // until it is first called.
        gas = new Pomiar_GasETS(new BadanieOcena(), pd, rep,
                new MainDriver(22178, new InputState(), new OutputState(), s -> { }),
                server, new HashMap<>(), s -> { }, new RestClient(),
                opa -> opaShown = opa, g -> { }, () -> opaShown, rc3 -> { }, () -> true);
    }

    /**
     * The envelope always reports overall pass and ctg_enabled false; only the content of data
     * changes between tests.
     */
    static String xml(String body) {
        return "<result><overall>pass</overall><data><ctg_enabled>false</ctg_enabled>" + body + "</data></result>";
    }

    /**
     * Fixed readings are co2 14.9, hc 60, o2 0.3, nox 80, lambda 1.0 and rpm 820, so the CO
     * assertions can be told apart from the other fields.
     */
    static String gasBlock(String tag, String co) {
        return "<" + tag + "><measures><co2><value>14.9</value></co2><co><value>" + co + "</value></co>"
                + "<hc><value>60</value></hc><o2><value>0.3</value></o2><nox><value>80</value></nox>"
                + "<lambda><value>1.0</value></lambda></measures>"
                + "<values><rpm><value>820</value></rpm></values></" + tag + ">";
    }

    @Test
    public void zeroCoReadsAsPointOneAndGasIsSent() {
        // Zero is written two ways, "0" for idle and "0.00" for fastIdle; both are expected to be
        // stored as 0.1.
        assertTrue(gas.Analiza_results_xml(xml(gasBlock("idle", "0") + gasBlock("fastIdle", "0.00"))));
        assertEquals(0.1, gas.cot_gas.getIdle().getCo(), 1e-9);
        assertEquals(0.1, gas.cot_gas.getFastIdle().getCo(), 1e-9);
        // CO2 and rpm come through unchanged (14.9 from measures, 820 from the values block), so
        // only a zero CO is replaced.
        assertEquals(14.9, gas.cot_gas.getIdle().getCo2(), 1e-9);
        assertEquals(820, gas.cot_gas.getIdle().getRpm(), 1e-9);
        // Exactly one sendResultGas call, and no opacity send, is expected for a gas-only result.
        assertEquals(List.of("sendResultGas"), sentKinds);
    }

    @Test
    public void zeroKReadsAsPointZeroOneAndOpacityIsSent() {
        // kMax is written with a decimal comma, "0,85", and is expected to read as 0.85; the zero
        // kAvg and kMin are expected to read as 0.01.
        assertTrue(gas.Analiza_results_xml(xml("<accelerations><values><basic><kAvg>0</kAvg></basic></values>"
                + "<acceleration><kMin>0</kMin><kMax>0,85</kMax><NMin>1</NMin><NMax>30</NMax><riseTime>0.7</riseTime>"
                + "<rpmMin>800</rpmMin><rpmMax>4500</rpmMax></acceleration></accelerations>")));
        assertEquals(0.01, gas.cot_opa.kAvg, 1e-9);
        assertEquals(0.01, gas.cot_opa.Accelerations.get(0).kMin, 1e-9);
        assertEquals(0.85, gas.cot_opa.Accelerations.get(0).kMax, 1e-9);
        assertFalse(gas.cot_opa.shouldBeRepeated);
        assertEquals(List.of("sendResultOpa"), sentKinds);
    }

    @Test
    public void missingKAvgAsksForRepeatAndSendsNothing() {
        // The basic element has no kAvg, although one acceleration element is present.
        assertTrue(gas.Analiza_results_xml(xml("<accelerations><values><basic></basic></values>"
                + "<acceleration><kMin>0.05</kMin><kMax>0.9</kMax><NMin>2.1</NMin><NMax>32.0</NMax></acceleration>"
                + "</accelerations>")));
        // A missing kAvg marks the result for repetition, leaves Accelerations empty despite the
        // acceleration element, and sends nothing.
        assertTrue(gas.cot_opa.shouldBeRepeated);
        assertTrue(gas.cot_opa.Accelerations.isEmpty());
        // Reference comparison: the object handed to the display lambda must be cot_opa itself,
        // not a copy.
        assertTrue(opaShown == gas.cot_opa);
        assertEquals(List.of(), sentKinds);
    }
}
