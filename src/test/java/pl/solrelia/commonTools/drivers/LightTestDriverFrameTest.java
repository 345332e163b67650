/*
 * Feeds made-up headlight tester frames one byte at a time into
 * LightTestDriver.Analiza_odebranych_danych. The parsed values are read from the shared ResultHlt
 * and from driver.wyniki_all. The frame number byte decides where a frame's values go, and the
 * 31-character payload is split into fixed-width fields. A byte outside any frame is passed to the
 * states callback, and the loggers do nothing.
 */
package pl.solrelia.commonTools.drivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.results.ResultHlt;

/** The headlight tester's result frames as LightTestDriver reads them, byte by byte. */
public class LightTestDriverFrameTest {
    /**
     * The result object the driver fills; the assertions read its Do_wyslania_L and Do_wyslania_P
     * sides.
     */
    final ResultHlt sent = new ResultHlt();
    /**
     * Receives every byte the driver hands to its state callback, in order.
     */
    final List<Byte> states = new ArrayList<>();
    final LightTestDriver driver = new LightTestDriver(sent, states::add, DistName.Standard,
            new Logger() {
                public void logInfo(String m) { }
                public void error(String t, String m) { }
            },
            new TwoStringLogger() {
                public void e(String a, String b) { }
                public void w(String a, String b) { }
                public void i(String a, String b) { }
                public void d(String a, String b) { }
            });

    /** 0x01, NO, the 31 characters, 0xFF. */
    void frame(int no, String text) {
        // The payload must be exactly 31 characters, the sum of the field widths 5+5+4+3+5+5+4.
        assertEquals(31, text.length());
        driver.Analiza_odebranych_danych((byte) 0x01);
        driver.Analiza_odebranych_danych((byte) no);
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) driver.Analiza_odebranych_danych(b);
        driver.Analiza_odebranych_danych((byte) 0xFF);
    }

    @Test
    public void fieldPositionsAndSidesWithPlusReadAsSpace() {
        //     high H  high V  cd    h    low H   low V  target
        frame(0x21, "+02.0" + "-03.0" + "0320" + "065" + "+04.0" + "-12.0" + "  53");
        // As the assertions below show, frame 0x21 fills Do_wyslania_L and frame 0x11 fills
        // Do_wyslania_P.
        frame(0x11, "-01.5" + "-02.5" + "0305" + "064" + "+03.5" + "-11.5" + "  52");
        // "+02.0" reads as 2.0, so a plus sign is accepted like a space.
        assertEquals(2.0, sent.Do_wyslania_L.Drogowe_H, 1e-9);
        assertEquals(-3.0, sent.Do_wyslania_L.Drogowe_V, 1e-9);
        // The 4-digit field 0320 reads as 32000, a factor of 100 on the digits.
        assertEquals(32000, sent.Do_wyslania_L.Drogowe_cd, 1e-9);
        assertEquals(65, sent.Do_wyslania_L.Mijania_wysokosc, 1e-9);
        assertEquals(4.0, sent.Do_wyslania_L.Mijania_H, 1e-9);
        assertEquals(-12.0, sent.Do_wyslania_L.Mijania_V, 1e-9);
        // "  53", padded with leading spaces, parses as 53.
        assertEquals(53, sent.Do_wyslania_L.Wysokosc_cel_to_lampa, 1e-9);
        assertEquals(-1.5, sent.Do_wyslania_P.Drogowe_H, 1e-9);
        assertEquals(-11.5, sent.Do_wyslania_P.Mijania_V, 1e-9);
        assertEquals(30500, sent.Do_wyslania_P.Drogowe_cd, 1e-9);
    }

    @Test
    public void leadingZeroLeavesFieldUnmeasured() {
        // The all-zero low-beam and target fields come out as NaN rather than 0, while the
        // high-beam fields in the same frame are read.
        frame(0x91, "+02.0" + "-03.0" + "0320" + "065" + "00000" + "00000" + "0000");
        assertEquals(2.0, sent.Do_wyslania_L.Drogowe_H, 1e-9);
        assertTrue(Double.isNaN(sent.Do_wyslania_L.Mijania_H));
        assertTrue(Double.isNaN(sent.Do_wyslania_L.Mijania_V));
        assertTrue(Double.isNaN(sent.Do_wyslania_L.Wysokosc_cel_to_lampa));
        // No frame filled the P side in this test, and its Drogowe_H is NaN as well.
        assertTrue(Double.isNaN(sent.Do_wyslania_P.Drogowe_H));
    }

    @Test
    public void auxLampKeptApartFromResultsAndStatusBytePassedOn() {
        frame(0x21, "+02.0" + "-03.0" + "0320" + "065" + "+04.0" + "-12.0" + "  53");
        // Frame 0x51 lands in wyniki_all.Reflektor_przedni_L and must not overwrite the 2.0 that
        // frame 0x21 put into Do_wyslania_L.
        frame(0x51, "+01.0" + "-02.0" + "0280" + "058" + "00000" + "00000" + "0000");
        // A lone byte outside any frame is taken as a status byte and handed to the callback.
        driver.Analiza_odebranych_danych((byte) 'R');
        assertEquals(2.0, sent.Do_wyslania_L.Drogowe_H, 1e-9);
        assertEquals(1.0, driver.wyniki_all.Reflektor_przedni_L.Drogowe_H, 1e-9);
        // Only 'R' is reported; none of the frame bytes reached the state callback.
        assertEquals(List.of((byte) 'R'), states);
    }
}
