/*
 * Converts between raw text frames and usable data. getChars reads one chunk of characters from a
 * BufferedReader, and readBuffer wraps it as a String. parseCommands strips the STX and ETX
 * characters from a frame and splits it into key=value pairs. makeCommandReadable renders the
 * control characters as visible tags for logs. A caller can read with readBuffer and pass the
 * result to parseCommands.
 */
package pl.solrelia.commonTools.tcpClients;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.solrelia.commonValues.utils.StringPair;

public class TcpTools {
    public static String makeCommandReadable(String command){
        // Each STX, ETX and ETB becomes a bracketed tag and every comma becomes a dot, so A0=12,5
        // followed by ETB prints as A0=12.5[ETB].
        return command
                .replace(String.valueOf((char)02),"[STX]")
                .replace(String.valueOf((char)03),"[ETX]")
                .replace(String.valueOf((char)0x17),"[ETB]")
                .replace(",",".");
    }

    public static List<StringPair> parseCommands(String command, String split){
        List<StringPair> commandsList = new ArrayList<>();

        // Only STX and ETX are removed, so any other separator, such as ETB, must be passed as
        // split.
        command = command
                    .replace(String.valueOf((char)02),"")
                    .replace(String.valueOf((char)03),"");
        // String.split treats split as a regular expression and drops trailing empty pieces. An
        // empty command still yields one piece, which becomes a pair with an empty key and an
        // empty value.
        String[] commandSplit = command.split(split);
        for (String s : commandSplit) {
            String[] commandPair = s.split("=");
            // A piece with no '=' gets an empty value, so "NL" becomes the pair NL and "".
            commandsList.add(new StringPair(commandPair[0],commandPair.length == 1? "" : commandPair[1]));
        }
        return commandsList;
    }

    public static String readBuffer(BufferedReader br) throws IOException {
        char[] chars = getChars(br);
        return new String(chars);

    }

    public static char[] getChars(BufferedReader br) throws IOException {
        int amountRead;
        // The read fills at most length-1 slots, so the last slot of this buffer always stays
        // unused.
        char[] readInput = new char[10000];

        do {
            // Repeats until a read returns at least one char or the stream ends, so the result is never empty; one
            // pass takes at most 9999 chars.
            amountRead = br.read(readInput, 0, readInput.length-1);
        } while(amountRead == 0);
        // A read result of -1 means the stream has ended, and it becomes an EOFException rather
        // than an empty result.
        if (amountRead < 0) {
            throw new EOFException("End of stream reached");
        }
        // The copy trims the buffer to exactly the characters read, so the caller never sees
        // leftover slots.
        char[] returnContents = new char[amountRead];
        System.arraycopy(readInput, 0, returnContents, 0, amountRead);
        return returnContents;
    }
}
