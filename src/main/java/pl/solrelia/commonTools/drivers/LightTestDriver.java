/*
 * Decodes a headlight tester's serial output one byte at a time. Analiza_odebranych_danych keeps a
 * frame-open flag and a byte buffer, sends lone bytes outside a frame to the status consumer, and
 * passes each finished frame to Dekodowanie_ramki_z_wynikami. That method checks the 34-byte
 * frame, turns bytes 2–32 into ASCII text and, depending on the measurement number and distName,
 * parses it with one of three fixed-column parsers into an HltResultsIn. The result then goes to
 * Ostatnio_zbadane, to a left or right slot of the ResultHlt sink, and to a wyniki_all slot chosen
 * by the number. Bytes must arrive in stream order, since the flag and buffer carry over between
 * calls.
 */
package pl.solrelia.commonTools.drivers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import pl.solrelia.commonTools.Logger;
import pl.solrelia.commonTools.MathTools;
import pl.solrelia.commonTools.interfaces.TwoStringLogger;
import pl.solrelia.mcv.enums.DistName;
import pl.solrelia.mcv.results.HltResultAll;
import pl.solrelia.mcv.results.HltResultsIn;
import pl.solrelia.mcv.results.ResultHlt;

/**
 * Start ramki to bajt 0x01 (1) oraz koniec ramki bajt 0xff (255)
 */
public class LightTestDriver implements DriverOnDemandCommunication {

    /**
     * True from a 0x01 start byte until the frame ends or overflows. It decides whether each
     * incoming byte is buffered or treated as a status code.
     */
    boolean ramka_wynikow_otwarta=false;
    /**
     * Bytes of the current frame, start byte included; cleared when a new frame starts.
     */
    List<Byte> ramka_wyniki=new ArrayList<>();

    /**
     * Latest decoded result of any measurement number; null until the first valid frame is
     * decoded.
     */
    public HltResultsIn Ostatnio_zbadane=null;
    public HltResultAll wyniki_all=new HltResultAll();

    /**
     * Receives left or right results for measurement numbers outside the front-reflector set.
     */
    private ResultHlt hltResultsToSend;
    /**
     * Called with each byte that arrives outside a frame and is neither the start nor the end
     * marker.
     */
    private final Consumer<Byte> setHltStatus;
    /**
     * Picks degree or meter output in the converting branch of the decoder.
     */
    private final DistName distName;
    private final TwoStringLogger log;
    private final Logger logger;

    public LightTestDriver(ResultHlt hltResultsToSend, Consumer<Byte> consumer, DistName distName, Logger logger, TwoStringLogger logger2) {
        this.hltResultsToSend = hltResultsToSend;
        this.setHltStatus = consumer;
        this.distName = distName;
        this.log = logger2;
        this.logger = logger;
    }

    @Override
    public void Analiza_odebranych_danych(byte value) {
        log.i("info2",String.valueOf(ramka_wynikow_otwarta));
        if(ramka_wynikow_otwarta) //odebrano dane z pomiaru Wysylane sa kolejno kody ASCII wyników
        {
            // Bytes are signed, so the 0xFF end marker compares as -1.
            if(value == -1) //end frame
            {
                // The end marker is kept, so a complete frame is 34 bytes: the start byte, the
                // number, 31 ASCII characters and the end byte.
                ramka_wyniki.add(value);
                StringBuilder msg=new StringBuilder();
                StringBuilder chars_to_msg=new StringBuilder();
                for(int i=0;i<ramka_wyniki.size();i++)
                {
                    msg.append(String.format("",ramka_wyniki.get(i)));
                    byte znak_kod=ramka_wyniki.get(i);
                    if(znak_kod>=32 && znak_kod<128)
                        chars_to_msg.append((char) znak_kod);
                    else
                        chars_to_msg.append(String.format("",ramka_wyniki.get(i)));
                }
                byte[] bajty=new byte[ramka_wyniki.size()];
                for(int i=0;i<ramka_wyniki.size();i++)
                    bajty[i]=ramka_wyniki.get(i);
                log.i("analiza odebranych danych", ramka_wyniki.toString());
                // Decoded while the flag is still set; clearing it right after makes the next byte
                // be handled outside a frame.
                Dekodowanie_ramki_z_wynikami(ramka_wyniki);
                ramka_wynikow_otwarta=false;
            }
            else
            {
                ramka_wyniki.add(value);
            }
            // A frame that grows past 34 bytes without an end marker is dropped. Later bytes go to
            // the status branch until another 0x01 arrives and clears the buffer.
            if(ramka_wyniki.size()>34) ramka_wynikow_otwarta=false;
        }
        else
        {
            // An end marker with no open frame is only logged.
            if(value==-1) //end frame
            {
                log.i("info", "HLT data end");
                ramka_wynikow_otwarta = false;
            }
            else //Brak rozpoczetej ramki
                if(value==1) {
                    log.i("info:", "HLT data start");
                    ramka_wynikow_otwarta = true;
                    ramka_wyniki.clear();
                    ramka_wyniki.add(value);
                }
                else
                {
                    // Any other byte outside a frame is a status code and is handed to
                    // setHltStatus.
                    String komunikat= Opis_komenty_od_urzadzenia_po_wartosci(value);
                    log.i("info", ""+String.format("",value,komunikat));
                    setHltStatus.accept(value);
                }
        }
    }


    /**
     * Ignores any frame that is not exactly 34 bytes with 0x01 first and 0xFF last. Otherwise it
     * spreads the parsed result over the result holders.
     */
    void Dekodowanie_ramki_z_wynikami(java.util.List<Byte> lista ) //ramka wyników
    {
        log.i("","Dekodowanie ramki d\u0142ugo\u015b\u0107:"+lista.size());
        int ile=lista.size();
        if(lista==null || ile!=34 || lista.get(0)!=1 || lista.get(33)!=(byte)0xff) return;
        HltResultsIn wyniki=new HltResultsIn();
        // Byte 1 is the measurement number. It selects the parser and the destination slots.
        wyniki.NO=lista.get(1);
        // Holds frame indices 2 to 32, that is 31 characters, without the start, number and end
        // bytes.
        byte[] bufor=new byte[lista.size()-3];
        for(int i=2;i<lista.size()-1;i++)
            bufor[i-2]=lista.get(i);
        String str;
        try {
            // Two leading spaces and one trailing space make the text 34 characters long, with
            // each character at its frame index. So the parsers can use frame positions: frame
            // byte 2 becomes text index 2.
            str="  "+(new String(bufor,"ASCII"))+" ";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // With an empty string the parsers' substring call throws; the parser catches it and
            // sets no field.
            str="";
        }
        // The converting branch is taken only when NO appears in the given array; otherwise
        // dataInMeters stores the values as received.
        if(NO_exist_in_table(wyniki.NO,new byte[]{}))
        {
            if(distName.equals(DistName.Indonesia)) {
                dataInDegrees(wyniki, str);
            }
            else
            {
                dataFromDegreesToMeters(wyniki,str);
            }
        }
        else
            dataInMeters(wyniki,str);

        // Left-side numbers; any other number counts as right.
        boolean jest_lewe_reflektor=NO_exist_in_table(wyniki.NO,new byte[]{(byte)0x91,(byte)0x92,0x21,0x22,0x51,0x52});
        // Front-reflector numbers are not written to hltResultsToSend.
        boolean jest_reflektor=NO_exist_in_table(wyniki.NO,new byte[]{0x41,0x42,0x51,0x52});
        if(!jest_reflektor)
        {
            try {
                if(jest_lewe_reflektor)
                    hltResultsToSend.Do_wyslania_L = (HltResultsIn) wyniki.clone();
                else
                    hltResultsToSend.Do_wyslania_P = (HltResultsIn) wyniki.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Ostatnio_zbadane=(HltResultsIn)(wyniki.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        try {
            // Numbers come in pairs that map to one slot in wyniki_all. A number outside these
            // pairs is kept only in Ostatnio_zbadane and, unless it is a reflector number, in
            // hltResultsToSend.
            switch(wyniki.NO)
            {
                case (byte)0x81:
                case (byte)0x82: wyniki_all.Swiatlo_drogowe_P=(HltResultsIn)(wyniki.clone());
                    break; //Swiatlo drogowe prawy
                case (byte)0x91:
                case (byte)0x92:
                    wyniki_all.Swiatlo_drogowe_L=(HltResultsIn)(wyniki.clone());
                    break;
                case (byte)0x11:
                case (byte)0x12:
                    wyniki_all.Lampa_P=(HltResultsIn)(wyniki.clone());
                    break;
                case (byte)0x21:
                case (byte)0x22:
                    wyniki_all.Lampa_L=(HltResultsIn)(wyniki.clone());
                    break;
                case (byte)0x31:
                case (byte)0x32:
                    wyniki_all.Aktualne_wskazania=(HltResultsIn)(wyniki.clone());
                    break;
                case (byte)0x41:
                case (byte)0x42:
                    wyniki_all.Reflektor_przedni_P=(HltResultsIn)(wyniki.clone());
                    break;
                case (byte)0x51:
                case (byte)0x52:
                    wyniki_all.Reflektor_przedni_L=(HltResultsIn)(wyniki.clone());
                    break;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search; an empty table always yields false.
     */
    boolean NO_exist_in_table(byte NO, byte[] tablica)
    {
        for(int i=0;i<tablica.length;i++)
            if(tablica[i]==NO) return true;
        return false;
    }

    /**
     * Parses the fixed columns and converts the H and V angles with MathTools.degreesToMeters. The
     * candela value goes through MathTools.hcdToCd, and the heights are stored unconverted.
     */
    void dataFromDegreesToMeters(HltResultsIn wyn, String str)
    {
        //opis Pól w tablicy str:
        //[2-6]=wskazanie drogowe H
        //[7-11]=wskazanie drogowe V
        //[12-15]=wskazanie drogowe cd
        //(16-18)=wysokosc reflektora
        //[19-23]=wskazanie mijania H
        //[24-28]=wskazanie mijania V
        //[29-32]= wysokosc celu wg urzadzenia testujacego
        try
        {
            // '+' signs become spaces, which Double.parseDouble ignores at either end. For
            // example, text indices 2 to 6 holding "+1.25" become " 1.25" and give 1.25.
            String text=str.substring(0,34).replace('+',' ');
            // A field whose first character is '0' is skipped and keeps its previous value.
            if(text.charAt(2)!='0')
            {
                System.out.println("Drogowe H: "+Double.parseDouble(text.substring(2,7)));
                wyn.Drogowe_H = MathTools.degreesToMeters(Double.parseDouble(text.substring(2,7)));
            }

            if(text.charAt(7)!='0')
            {
                System.out.println("Drogowe V: "+Double.parseDouble(text.substring(7,12)));
                wyn.Drogowe_V = MathTools.degreesToMeters(Double.parseDouble(text.substring(7,12)));
            }

            // Candela and headlamp height are parsed every time; a height of 0 leaves
            // Mijania_wysokosc unchanged.
            wyn.Drogowe_cd=MathTools.hcdToCd(Double.parseDouble(text.substring(12,16)));
            double wys=Double.parseDouble(text.substring(16,19));
            if(wys!=0)
                wyn.Mijania_wysokosc=wys;

            if(text.charAt(19)!='0')
            {
                System.out.println("Mijana H: "+Double.parseDouble(text.substring(19,24)));
                wyn.Mijania_H=MathTools.degreesToMeters(Double.parseDouble(text.substring(19,24)));
            }

            if(text.charAt(24)!='0')
            {
                System.out.println("Mijania V: "+Double.parseDouble(text.substring(24,29)));
                wyn.Mijania_V=MathTools.degreesToMeters(Double.parseDouble(text.substring(24,29)));
            }
            // The target height is read from indices 29 to 32 when the character at index 30 is
            // not '0'.
            if(text.charAt(30)!='0')
                wyn.Wysokosc_cel_to_lampa = Double.parseDouble(text.substring(29,33));
        }
        catch(Exception ex)
        {
            // Any parse or index failure stops parsing. Fields set before it stay set, and later
            // ones keep their previous values.
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same columns and rules as dataFromDegreesToMeters, but stores the H and V angles as
     * read, without conversion.
     */
    void dataInDegrees(HltResultsIn wyn, String str)
    {
        //opis Pól w tablicy str:
        //[2-6]=wskazanie drogowe H
        //[7-11]=wskazanie drogowe V
        //[12-15]=wskazanie drogowe cd
        //(16-18)=wysokosc reflektora
        //[19-23]=wskazanie mijania H
        //[24-28]=wskazanie mijania V
        //[29-32]= wysokosc celu wg urzadzenia testujacego
        try
        {
            String text=str.substring(0,34).replace('+',' ');
            if(text.charAt(2)!='0')
            {
                System.out.println("Drogowe H: "+Double.parseDouble(text.substring(2,7)));
                wyn.Drogowe_H = Double.parseDouble(text.substring(2,7));
            }

            if(text.charAt(7)!='0')
            {
                System.out.println("Drogowe V: "+Double.parseDouble(text.substring(7,12)));
                wyn.Drogowe_V = Double.parseDouble(text.substring(7,12));
            }

            wyn.Drogowe_cd=MathTools.hcdToCd(Double.parseDouble(text.substring(12,16)));
            double wys=Double.parseDouble(text.substring(16,19));
            if(wys!=0)
                wyn.Mijania_wysokosc=wys;

            if(text.charAt(19)!='0')
            {
                System.out.println("Mijana H: "+Double.parseDouble(text.substring(19,24)));
                wyn.Mijania_H=Double.parseDouble(text.substring(19,24));
            }

            if(text.charAt(24)!='0')
            {
                System.out.println("Mijania V: "+Double.parseDouble(text.substring(24,29)));
                wyn.Mijania_V=Double.parseDouble(text.substring(24,29));
            }
            if(text.charAt(30)!='0')
                wyn.Wysokosc_cel_to_lampa = Double.parseDouble(text.substring(29,33));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same columns and rules again, without console output; the H and V values are stored
     * as received.
     */
    void dataInMeters(HltResultsIn wyn, String str)
    {
        //opis Pól w tablicy str:
        //[2-6]=wskazanie drogowe H
        //[7-11]=wskazanie drogowe V
        //[12-15]=wskazanie drogowe cd
        //(16-18)=wysokosc reflektora
        //[19-23]=wskazanie mijania H
        //[24-28]=wskazanie mijania V
        //[29-32]= wysokosc celu wg urzadzenia testujacego
        try
        {
            String text=str.substring(0,34).replace('+',' ');
            if(text.charAt(2)!='0')
                wyn.Drogowe_H = Double.parseDouble(text.substring(2,7));

            if(text.charAt(7)!='0')
                wyn.Drogowe_V = Double.parseDouble(text.substring(7,12));

            wyn.Drogowe_cd=MathTools.hcdToCd(Double.parseDouble(text.substring(12,16)));
            double wys=Double.parseDouble(text.substring(16,19));
            if(wys!=0)
                wyn.Mijania_wysokosc=wys;

            if(text.charAt(19)!='0')
                wyn.Mijania_H=Double.parseDouble(text.substring(19,24));

            if(text.charAt(24)!='0')
                wyn.Mijania_V=Double.parseDouble(text.substring(24,29));
            if(text.charAt(30)!='0')
                wyn.Wysokosc_cel_to_lampa = Double.parseDouble(text.substring(29,33));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Maps a status byte to a Polish description for logging; unknown codes and 71 give an empty
     * string.
     */
    String Opis_komenty_od_urzadzenia_po_wartosci(byte kod) //Dekodowanie kodu ASCII otrzymanego
    {
        String komunikat="";
        switch(kod)
        {
            case 6: komunikat="Respond OK.";
                break;
            case 21: komunikat="Urzadzenie jest zajete lub komunikat jest niepoprawny.";
                break;
            case 71: komunikat="";
                break;
            case 72: komunikat= "Pomiar świateł drogowych lewego pomocniczego reflektora.";
                break;
            case 73: komunikat="Pomiar świateł drogowych lewego głównego reflektora.";
                break;
            case 74: komunikat= "Pomiar świateł mijania lewego głównego reflektora.";
                break;
            case 79: komunikat= "Dane pomiarowe gotowe.";
                break;
            case 82:komunikat= "Resetowanie urządzenia. Powrót do pozycji wyjściowej.";
                break;
            case 83: komunikat= "Wyjście ze stanu regulacji reflektorów.";
                break;
            case 85:komunikat="Pomiar świateł drogowych prawego pomocniczego reflektora.";
                break;
            case 86:komunikat="Pomiar świateł drogowych prawego głównego reflektora.";
                break;
            case 88: komunikat="Pomiar świateł mijania prawego głównego reflektora.";
                break;
            case 89:komunikat="Automatyczny pomiar strony prawej.";
                break;
            case 90:komunikat="Automatyczny pomiar strony lewej.";
                break;
            case 97: komunikat="Wprowadź stan regulacji świateł drogowych lewego reflektora dodatkowego.";
                break;
            case 98:komunikat="Wprowadź stan regulacji świateł drogowych lewego reflektora głównego."; break;
            case 99: komunikat="Wprowadź stan regulacji świateł mijania lewego reflektora głównego."; break;
            case 100: komunikat="Wprowadź stan regulacji świateł drogowych prawego reflektora dodatkowego.";
                break;
            case 101: komunikat= "Wprowadź stan regulacji świateł drogowych prawego reflektora głównego."; break;
            case 102:komunikat="Wprowadź stan regulacji świateł mijania prawego reflektora głównego."; break;
        }
        return komunikat;
    }
}
