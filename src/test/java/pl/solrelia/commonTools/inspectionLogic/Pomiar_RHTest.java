/*
 * Checks that Pomiar_RH keeps the axle brake inspection in the Nie_wybrano_pojazdu stage when no
 * vehicle has been picked. The instance is built with a fresh ProcessData, a line holding one RHO
 * device, a RepetiteurSenderI proxy whose every call returns null, and no-op callbacks. The test
 * sends each of the four swipe gestures in turn, follows each with a state update at a later clock
 * value, and then reads the stage.
 */
package pl.solrelia.commonTools.inspectionLogic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.HashMap;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.commonTools.testUtils.PcTwoStringScreenLogger;
import pl.solrelia.commonTools.testUtils.SimpleTestServerConnection;
import pl.solrelia.mcv.configurationData.Line;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.enums.EventGest;
import pl.solrelia.mcv.enums.RhSurveyStage;
import pl.solrelia.mcv.inspection.BadanieOcena;
import pl.solrelia.mcv.inspectionData.Device;
import pl.solrelia.mcv.inspectionData.InputState;
import pl.solrelia.mcv.inspectionData.OutputState;
import pl.solrelia.mcv.inspectionData.ProcessData;

/** Roller brakes opened before a vehicle is picked: every swipe keeps the "no vehicle" stage. */
public class Pomiar_RHTest {
    @Test
    public void swipesWithNoVehicleSelected() {
        Line line = new Line("1");
        line.listDevices.add(new Device("RHO", "127.0.0.4", "127.0.0.1", "", ""));
        RepetiteurSenderI rep = (RepetiteurSenderI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RepetiteurSenderI.class}, (p, m, a) -> null);
        Pomiar_RH rh = new Pomiar_RH(new MainDriver(0, new InputState(), new OutputState(), s -> { }), new BadanieOcena(),
                new ProcessData(), rep, new HashMap<>(), DistName.Standard, new SimpleTestServerConnection(), (a, b) -> { },
                s -> { }, line, new PcTwoStringScreenLogger(), "3", 0);
        long t = 100;
        // The gesture uses the current t; the update after it is given t + 100, so each update
        // sees time move on.
        for (EventGest gest : new EventGest[]{EventGest.LEFT, EventGest.RIGHT, EventGest.UP, EventGest.DOWN}) {
            rh.eventGest(gest, t);
            rh.aktualizacjaStanuPomiaru(t += 100);
            // The gesture name is the assertion message, so a failure reports which swipe changed
            // the stage.
            assertEquals(gest.name(), RhSurveyStage.Nie_wybrano_pojazdu, rh.getAxleBrakeInspection().getStan_pomiaru());
        }
    }
}
