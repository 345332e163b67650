/*
 * Builds CRLF-separated "key=>value" text frames and sends each one as a single UDP datagram to a
 * repeater address on port 22101. The measurement frames are UNX, TUZ, RH and ST20. Each combines
 * the passed values with nrOsi, read from StateContainer's driver, and with the instance's current
 * message text and colour. The checklist frame carries Base64 JSON of the checklist groups. Every
 * Send hands its payload to a new Thread_wysylanie. All these threads share one static
 * DatagramSocket under the class lock; it is created on first use and dropped after an IO error so
 * that a later send reopens it. getRepetytor allows at most one new instance per 200 ms.
 */
package pl.solrelia.multilinesystem.common_tools;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.solrelia.mcv.inspectionData.ProcessData;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.repetytorValues.RH_rep;
import pl.solrelia.mcv.repetytorValues.ST20_rep;
import pl.solrelia.mcv.repetytorValues.TUZ_rep;
import pl.solrelia.mcv.repetytorValues.UNX_rep;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class Repetytor_IP {

    /**
     * Shared by all instances: the time in ms when getRepetytor last returned an instance. It
     * starts at 0, so the first call with a non-empty IP passes the time check.
     */
    private static long lastSent = 0;

    String repetytor_IP = "";
    /**
     * Destination port used by every Send; nothing in this class changes it.
     */
    int port_udp_repetytora = 22101;
    boolean is_running = false;
    String akt_komunikat = "";
    /**
     * -1 is formatted by %08X as #FFFFFFFF until a colour is set.
     */
    int akt_kolor = -1;

    public Repetytor_IP(RepetiteurInfoData data) {
        System.out.println("Repetytor_IPCreating Repetytor_IP with IP: " + data.ipRepetytora + " and message: " + data.komunikat);
        repetytor_IP = data.ipRepetytora;
        akt_komunikat = data.komunikat;
        akt_kolor = data.komunikatKolor;
    }

    /**
     * Message stays "" and colour -1 until Set_komunikat is called.
     */
    public Repetytor_IP(String ip) {
        repetytor_IP = ip;
    }

    // Ogranicza tworzenie nadajnika do jednego na 200 ms
    public static Repetytor_IP getRepetytor(RepetiteurInfoData data) {
        // Example: lastSent=1000 and a call at 1150 gives 1200<1150, which is false, so the method
        // returns null. A call at 1201 passes. A call at exactly 1200 still fails because the test
        // is strict. An empty IP returns null and leaves lastSent unchanged.
        long currentTime = System.currentTimeMillis();
        if (lastSent + 200 < currentTime && data.ipRepetytora.length() > 0) {
            lastSent = currentTime;
            return new Repetytor_IP(data);
        } else
            return null;
    }


    /**
     * The stored text and colour go into every later Send, including sends to a repeater that is
     * already showing them.
     */
    public void Set_komunikat(String komunikat, int kolor) {
        akt_komunikat = komunikat;
        akt_kolor = kolor;
    }

    /**
     * Frame order is header line, mode, visibility flag 0, nrOsi, unx_w/min/max, message, colour,
     * then an empty line, so the payload ends with CRLF CRLF.
     */
    public void Send(UNX_rep data) {
        int nrOsi = StateContainer.getInstance().driver.nrOsi;
        String text_header = String.format("Multiline Android\r\n");
        String tryb = String.format("app_tryb=>RP_TRYB_UNX\r\n");
        String nr_osi_visible = String.format("app_nr_osi_visible=>0\r\n");
        String nr_osi_string = String.format("app_nr_osi=>%d\r\n", nrOsi);
        String unx_w_string = String.format("unx_w=>%s\r\n", data.unx_w);
        String unx_min_string = String.format("unx_min=>%s\r\n", data.unx_min);
        String unx_max_string = String.format("unx_max=>%s\r\n", data.unx_max);
        // %s writes null fields as "null"; the message is sent as Base64 of UTF-16LE, produced by
        // pack_komunikat_to_b64.
        String app_komunikat_string = String.format("app_komunikat=>%s\r\n", pack_komunikat_to_b64(akt_komunikat));
        // Colour as eight uppercase hex digits, for example -65536 (0xFFFF0000) becomes #FFFF0000.
        String app_komunikat_color_string = String.format("app_komunikat_color=>#%08X\r\n", akt_kolor);
        String text_end = String.format("\r\n");

        // A new thread per frame keeps the caller from blocking on DNS lookup or on the socket
        // lock in run.
        Thread_wysylanie t = new Thread_wysylanie(repetytor_IP, port_udp_repetytora);
        t.dane = text_header + tryb + nr_osi_visible + nr_osi_string + unx_w_string + unx_min_string + unx_max_string + app_komunikat_string + app_komunikat_color_string + text_end;
        t.start();
    }

    /**
     * Same layout as the UNX frame, with nine tuz fields whose keys end in _L or _P.
     */
    public void Send(TUZ_rep data) {
        int nrOsi = StateContainer.getInstance().driver.nrOsi;
        String text_header = String.format("Multiline Android\r\n");
        String tryb = String.format("app_tryb=>RP_TRYB_TUZ\r\n");
        String nr_osi_visible = String.format("app_nr_osi_visible=>0\r\n");
        String nr_osi_string = String.format("app_nr_osi=>%d\r\n", nrOsi);
        String tuz_l_string = String.format("tuz_L=>%s\r\n", data.tuz_l);
        String tuz_p_string = String.format("tuz_P=>%s\r\n", data.tuz_p);
        String tuz_rozn_string = String.format("tuz_rozn=>%s\r\n", data.tuz_rozn);
        String tuz_pom_l_string = String.format("tuz_pom_L=>%s\r\n", data.tuz_pom_l);
        String tuz_pom_p_string = String.format("tuz_pom_P=>%s\r\n", data.tuz_pom_p);
        String tuz_nac_l_string = String.format("tuz_nac_L=>%s\r\n", data.tuz_nac_l);
        String tuz_nac_p_string = String.format("tuz_nac_P=>%s\r\n", data.tuz_nac_p);
        String tuz_poz_l_string = String.format("tuz_poz_L=>%s\r\n", data.tuz_poz_l);
        String tuz_poz_p_string = String.format("tuz_poz_P=>%s\r\n", data.tuz_poz_p);
        String app_komunikat_string = String.format("app_komunikat=>%s\r\n", pack_komunikat_to_b64(akt_komunikat));
        String app_komunikat_color_string = String.format("app_komunikat_color=>#%08X\r\n", akt_kolor);
        String text_end = String.format("\r\n");

        Thread_wysylanie t = new Thread_wysylanie(repetytor_IP, port_udp_repetytora);
        t.dane = text_header + tryb + nr_osi_visible + nr_osi_string + tuz_l_string + tuz_p_string + tuz_rozn_string + tuz_pom_l_string + tuz_pom_p_string + tuz_nac_l_string + tuz_nac_p_string + tuz_poz_l_string + tuz_poz_p_string + app_komunikat_string + app_komunikat_color_string + text_end;
        t.start();
    }

    /**
     * The RH frame is the only one that sends app_nr_osi_visible=>1; the others send 0.
     */
    public void Send(RH_rep data) {
        int nrOsi = StateContainer.getInstance().driver.nrOsi;
        String text_header = String.format("Multiline Android\r\n");
        String tryb = String.format("app_tryb=>RP_TRYB_RH\r\n");
        String nr_osi_visible = String.format("app_nr_osi_visible=>1\r\n");
        String nr_osi_string = String.format("app_nr_osi=>%d\r\n", nrOsi);
        String rh_zak_string = String.format("rh_zakres=>%s\r\n", data.rh_zakres);
        String rh_l_string = String.format("rh_L=>%s\r\n", data.rh_L);
        String rh_p_string = String.format("rh_P=>%s\r\n", data.rh_P);
        String rh_lp_string = String.format("rh_Lp=>%s\r\n", data.rh_Lp);
        String rh_pp_string = String.format("rh_Pp=>%s\r\n", data.rh_Pp);
        String rh_rozn_string = String.format("rh_rozn=>%s\r\n", data.rh_rozn);
        String rh_nac_string = String.format("rh_nacisk=>%s\r\n", data.rh_nacisk);
        String rh_cisn_string = String.format("rh_cisn=>%s\r\n", data.rh_cisn);
        String rh_waga_string = String.format("rh_waga=>%s\r\n", data.rh_waga);
        String rh_zad_f_l_min_string = String.format("rh_zad_FL_min=>%s\r\n", data.rh_zad_FL_min);
        String rh_zad_f_l_max_string = String.format("rh_zad_FL_max=>%s\r\n", data.rh_zad_FL_max);
        String rh_zad_f_p_min_string = String.format("rh_zad_FP_min=>%s\r\n", data.rh_zad_FP_min);
        String rh_zad_f_p_max_string = String.format("rh_zad_FP_max=>%s\r\n", data.rh_zad_FP_max);
        String app_komunikat_string = String.format("app_komunikat=>%s\r\n", pack_komunikat_to_b64(akt_komunikat));
        String app_komunikat_color_string = String.format("app_komunikat_color=>#%08X\r\n", akt_kolor);
        String text_end = String.format("\r\n");

        Thread_wysylanie t = new Thread_wysylanie(repetytor_IP, port_udp_repetytora);
        t.dane = text_header + tryb + nr_osi_visible + nr_osi_string + rh_zak_string + rh_l_string + rh_p_string + rh_lp_string + rh_pp_string + rh_rozn_string + rh_nac_string + rh_cisn_string + rh_waga_string + rh_zad_f_l_min_string + rh_zad_f_l_max_string + rh_zad_f_p_min_string + rh_zad_f_p_max_string + app_komunikat_string + app_komunikat_color_string + text_end;
        t.start();
    }

    /**
     * Same layout with five st20 fields; the println calls only log to stdout and do not change
     * the payload.
     */
    public void Send(ST20_rep data) {
        int nrOsi = StateContainer.getInstance().driver.nrOsi;
        String text_header = String.format("Multiline Android\r\n");
        String tryb = String.format("app_tryb=>RP_TRYB_ST20\r\n");
        String nr_osi_visible = String.format("app_nr_osi_visible=>0\r\n");
        String nr_osi_string = String.format("app_nr_osi=>%d\r\n", nrOsi);
        System.out.println("Repetytor_IPSending ST20_rep to repetytor: " + data + " " + data.st20_progress + " " + data.st20_current_speed + " " + data.st20_zadana_max);
        String st20_current_speed_string = String.format("st20_current_speed=>%s\r\n", data.st20_current_speed);
        String st20_zadana_min_string = String.format("st20_zadana_min=>%s\r\n", data.st20_zadana_min);
        String st20_zadana_max_string = String.format("st20_zadana_max=>%s\r\n", data.st20_zadana_max);
        String st20_progress_string = String.format("st20_progress=>%s\r\n", data.st20_progress);
        String st20_zakres_max_string = String.format("st20_zakres_max=>%s\r\n", data.st20_zakres_max);
        System.out.println("Repetytor_IPSending message: " + akt_komunikat + " with color: " + String.format("#%08X", akt_kolor));
        String app_komunikat_string = String.format("app_komunikat=>%s\r\n", pack_komunikat_to_b64(akt_komunikat));
        String app_komunikat_color_string = String.format("app_komunikat_color=>#%08X\r\n", akt_kolor);
        String text_end = String.format("\r\n");

        System.out.println("Repetytor_IPPreparing to send data to repetytor: " + repetytor_IP + " on port: " + port_udp_repetytora);
        Thread_wysylanie t = new Thread_wysylanie(repetytor_IP, port_udp_repetytora);
        t.dane = text_header + tryb + nr_osi_visible + nr_osi_string + st20_current_speed_string + st20_zadana_min_string + st20_zadana_max_string + st20_progress_string + st20_zakres_max_string + app_komunikat_string + app_komunikat_color_string + text_end;
        t.start();

    }

    /**
     * Inner non-static class, so creating one needs an enclosing Repetytor_IP instance (outer.new
     * Checklist()). Each group starts empty.
     */
    public class Checklist {
        public Group above;
        public Group under;
        public Group others;
        public Group mc;

        public Checklist() {
            above = new Group();
            under = new Group();
            others = new Group();
            mc = new Group();
        }



        /**
         * Dumps the above, under and others groups to stdout, one "description result" line per
         * item.
         */
        public void print() {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!ABOVE");
            for (Pozycja p : above.list) {
                System.out.println(p.description + " " + p.result);
            }
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!UNDER");
            for (Pozycja p : under.list) {
                System.out.println(p.description + " " + p.result);
            }
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!OTHER");
            for (Pozycja p : others.list) {
                System.out.println(p.description + " " + p.result);
            }
        }
    }

    /**
     * Also an inner class, so it needs an enclosing instance; group_name starts as "" and list
     * starts empty.
     */
    public class Group {
        public String group_name;
        public List<Pozycja> list;

        public Group() {
            group_name = "";
            list = new ArrayList<Pozycja>();
        }

    }

    /**
     * Static nested class, so items can be created without a Repetytor_IP instance.
     */
    public static class Pozycja {
        public String description;
        public String result;

        public Pozycja() {
            description = "";
            result = "";
        }
    }

    /**
     * Serializes each group with Gson to a JSON object holding group_name and list, then builds a
     * JSON array according to the selected vehicle's rodzajPojazdu.
     */
    public void Send(Checklist data) {

        Gson gson = new Gson();

        String jsonAbove = gson.toJson(data.above);
        String jsonUnder = gson.toJson(data.under);
        String jsonOthers = gson.toJson(data.others);
        String jsonMC = gson.toJson(data.mc);

        ProcessData processData = StateContainer.getInstance().getProcessData();

        String jsonData = "";
        // "O" or "CAR" gives [above,under,others]; "M" or "MC" gives [mc,others]. With no vehicle
        // or any other type, jsonData stays "", so chklist_data is the Base64 of zero bytes.
        if(processData.aktualnie_wybrany_pojazd != null) {
            if (processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("O") || processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("CAR"))
                jsonData = "[" + jsonAbove + "," + jsonUnder + "," + jsonOthers + "]";
            else if (processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("M") || processData.aktualnie_wybrany_pojazd.rodzajPojazdu.equals("MC"))
                jsonData = "[" + jsonMC + "," + jsonOthers + "]";
        }

        // UTF-8 is always supported, so the catch branch only keeps this empty array.
        byte[] bytesToEncode = new byte[0];
        try {
            bytesToEncode = jsonData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Flag 0 is the same value as Base64.DEFAULT.
        String encodedText = Base64.encodeToString(bytesToEncode, 0);

        StringBuilder builder = new StringBuilder();

        // Unlike the measurement frames, this frame has no "Multiline Android" header and no
        // closing empty line.
        builder.append(String.format("app_tryb=>RP_TRYB_SCHK\r\n"));
        builder.append(String.format("chklist_data=>%s\r\n", encodedText));

        System.out.println(builder.toString());
        Thread_wysylanie t = new Thread_wysylanie(repetytor_IP, port_udp_repetytora);
        t.dane = builder.toString();
        t.start();
    }

    /**
     * UTF-16LE uses two bytes per char with no byte-order mark. For example "A" becomes bytes 41
     * 00, encoded as "QQA=". The catch branch is not reached in practice, because every Java
     * platform supports UTF-16LE.
     */
    public static String pack_komunikat_to_b64(String input) {
        try {
            return Base64.encodeToString(input.getBytes("UTF-16LE"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * dane must be assigned before start(); run reads it once, while holding the class lock.
     */
    class Thread_wysylanie extends Thread {
        public String dane;
        public String IP_target;
        public int Port_target;

        public Thread_wysylanie(String IP, int Port) {
            IP_target = IP;
            Port_target = Port;
        }

        @Override
        public void run() {



            // Locking on the class object serializes sends from all instances and threads, because
            // they share the static udpSocket.
            synchronized (Repetytor_IP.class) {
            try {

                if (udpSocket == null) {

                    Log.i("repetytorip", "Open port");
                    System.out.println("repetytorip Open port");
                    // Created unbound; the first send binds it to an ephemeral local port.
                    udpSocket = new DatagramSocket(null);
                }

                // A name may trigger a DNS lookup. An unknown host throws UnknownHostException, an
                // IOException, so it also resets the socket.
                InetAddress addr = InetAddress.getByName(IP_target);
                // Characters outside ASCII become '?'; the message text is already Base64 and so
                // survives unchanged.
                byte[] msgOut = dane.getBytes(StandardCharsets.US_ASCII);
                DatagramPacket packet = new DatagramPacket(msgOut, msgOut.length, addr, Port_target);

                udpSocket.send(packet);


            } catch (IOException ex) {
                Log.e("repetytorip", "IO Error:", ex);
                System.out.println("repetytorip IO Error:" + ex);
                // Closing and nulling the socket makes the next send create a fresh one instead of
                // reusing a failed one.
                if (udpSocket != null) {
                    udpSocket.close();
                }
                udpSocket = null;
            }
            }


        }
    }

    /**
     * Opened on first use and touched only inside the synchronized block in run.
     */
    static DatagramSocket udpSocket;
}
