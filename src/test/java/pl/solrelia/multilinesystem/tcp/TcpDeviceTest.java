/*
 * Checks line-1 device selection with a second phone connected to the same station. A device held
 * elsewhere is drawn orange and ignores clicks. A free device only opens its screen after the
 * server's ok.
 */
package pl.solrelia.multilinesystem.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import pl.solrelia.multilinesystem.R;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_home;
import pl.solrelia.multilinesystem.mobileUI.fragmenty.fragment_unx;

/** A device button waits for the server's ok; a device busy on another phone is orange. */
public class TcpDeviceTest extends TcpAppTest {
    @Test
    public void deviceWaitsForOkAndBusyDeviceIsOrange() throws Exception {
        startTcp();
        loginJan();
        pickLine("1");
        OtherPhone phoneB = new OtherPhone(StationStandIn.HOST, "phone-b");
        closeLater.add(phoneB);
        phoneB.holdDevice("1", "TUZ");
        awaitEvent("lock 1 TUZ phone-b");

        waitUntil("TUZ orange", 5000, () -> backgroundRes(activity.findViewById(R.id._button_dev_tuz)) == R.drawable.bg_dev_select_orange);
        assertEquals(R.drawable.bg_dev_select, backgroundRes(activity.findViewById(R.id._button_dev_unx)));
        // A busy device must neither change the screen nor set waiting_for_response.
        click(R.id._button_dev_tuz);                    // busy: nothing happens
        idle(1500);
        assertTrue(content() instanceof fragment_home);
        assertFalse(activity.selectorDev.waiting_for_response);

        activity.findViewById(R.id._button_dev_unx).performClick();
        // After the click the app waits for the reply and stays on fragment_home until the ok
        // arrives.
        assertTrue("waits for the server", activity.selectorDev.waiting_for_response);
        assertTrue("not switched before the ok", content() instanceof fragment_home);
        waitUntil("UNX screen after the server's ok", 5000, () -> content() instanceof fragment_unx);
        assertEquals(R.drawable.bg_dev_select_green, backgroundRes(activity.findViewById(R.id._button_dev_unx)));
        // A later tick reports this phone's UNO lock, and TUZ stays orange through it.
        awaitEvent("lock 1 UNO " + PHONE);              // the next tick names the device
        assertEquals(R.drawable.bg_dev_select_orange, backgroundRes(activity.findViewById(R.id._button_dev_tuz)));
        assertStandInHadNoErrors();
    }
}
