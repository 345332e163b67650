/*
 * Pulls STX…ETX framed messages out of a stream of text chunks and splits each message body into
 * blocks on a one-character separator. The buffer sb persists between noweDane calls, so a frame
 * split across two chunks is still joined.
 */
package pl.solrelia.multilinesystem.common_tools;

import java.util.ArrayList;

import pl.solrelia.mcv.Constants;

public class InterpreterStxEtx {

    public final String znakSeparacjiBloku;
    public static char CR = 0x0D;
    public static char LF = 0x0A;
    StringBuilder sb = new StringBuilder();
    boolean wyczyscicPrzeanalizowane = false;
    ArrayList<String> re = new ArrayList<>();

    // Domyślny separator bloków
    public InterpreterStxEtx(String znakSeparacjiBloku) {
        // Any separator that is not exactly one character long falls back to ETB.
        this.znakSeparacjiBloku = znakSeparacjiBloku.length() == 1 ? znakSeparacjiBloku : String.valueOf(Constants.ETB);
    }

    // Metoda przetwarzająca dane
    public ArrayList<String> noweDane(StringBuilder sb, int rozmiar) {
        String input = sb.toString().substring(0, rozmiar).replace(String.valueOf(CR), "").replace(String.valueOf(LF), "");
        // The same list object is returned each time, so the next call clears and overwrites the
        // previous result.
        re.clear();

        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == Constants.STX) {
                this.sb.setLength(0);
            } else if (input.charAt(i) == Constants.ETX) {
                // With separator ';', the input STX A;B ETX adds "A" and "B". split drops trailing
                // empty blocks, and the buffer is not reset at ETX, so any text after it
                // accumulates until the next STX.
                String[] blok = this.sb.toString().split(znakSeparacjiBloku);
                for (int b = 0; b < blok.length; b++) {
                    re.add(blok[b]);
                }
            } else {
                this.sb.append(input.charAt(i));
            }
        }
        return re;
    }

    public void clearAnalized() {
        wyczyscicPrzeanalizowane = true;
    }
}
