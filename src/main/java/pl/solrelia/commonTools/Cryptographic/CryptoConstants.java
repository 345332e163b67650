/*
 * Turns a string into a byte array by mapping each character to one of 80 fixed Base64 strings and
 * decoding it. getBytes walks the key one character at a time, reduces the character code modulo
 * 80, asks getB64 for the matching string, decodes it and copies the bytes into the slot for that
 * position. There is no mutable state: every member is static and every string is final, so the
 * result depends only on the key's characters and their order. The same key therefore always
 * yields the same bytes.
 */
package pl.solrelia.commonTools.Cryptographic;

import java.util.Base64;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class CryptoConstants {

    // Each character of the key selects one of 80 fixed 40-byte blocks; the blocks are concatenated.
    public static byte[] getBytes(String key){
        // Sized for 40 bytes per character. An empty key gives an empty array because the loop
        // never runs, and a null key throws NullPointerException here. Above 53,687,091 characters
        // the int product overflows, so the size goes negative and NegativeArraySizeException is
        // thrown.
        byte[] out = new byte[key.length()*40];
        // Position i fills bytes i*40 through i*40+39, so the order of characters in the key
        // decides the order of blocks in the result.
        for (int i=0;i<key.length();i++){
            String item = getB64(key.charAt(i%key.length())%80);
            // The basic decoder throws IllegalArgumentException on malformed text. Each constant
            // is 56 characters ending in two padding signs, which decodes to exactly 40 bytes.
            byte[] b = Base64.getDecoder().decode(item);
            // Copies b.length bytes rather than a fixed 40. It relies on every block decoding to
            // exactly 40 bytes, so that blocks neither overlap nor leave zero gaps in the output.
            // For example, key "Ab" yields 80 bytes: b64_65 first, then b64_18, because 'b' is 98
            // and 98 % 80 = 18.
            System.arraycopy(b,0,out,i*40,b.length);
        }
        // The array is new on each call, so callers may modify it without affecting later results.
        return out;
    }

    /**
     * Returns the string whose suffix equals index for 1 to 79. Every other int, including 0,
     * negatives and 80 or more, falls to the default. getBytes only ever passes 0 to 79, so from
     * there the default is reached only for a remainder of 0.
     */
    public static String getB64 (int index){
        // Suffixes match case labels one for one. Swapping two cases or two constants changes the
        // bytes produced for every key that uses those characters.
        switch (index){
            // Reached from getBytes by character code 1 or 81, for example 'Q'.
            case 1: return b64_1;
            case 2: return b64_2;
            case 3: return b64_3;
            case 4: return b64_4;
            case 5: return b64_5;
            case 6: return b64_6;
            case 7: return b64_7;
            case 8: return b64_8;
            case 9: return b64_9;
            case 10: return b64_10;
            case 11: return b64_11;
            case 12: return b64_12;
            case 13: return b64_13;
            case 14: return b64_14;
            case 15: return b64_15;
            case 16: return b64_16;
            case 17: return b64_17;
            case 18: return b64_18;
            case 19: return b64_19;
            case 20: return b64_20;
            case 21: return b64_21;
            case 22: return b64_22;
            case 23: return b64_23;
            case 24: return b64_24;
            case 25: return b64_25;
            case 26: return b64_26;
            case 27: return b64_27;
            case 28: return b64_28;
            case 29: return b64_29;
            case 30: return b64_30;
            case 31: return b64_31;
            case 32: return b64_32;
            case 33: return b64_33;
            case 34: return b64_34;
            case 35: return b64_35;
            case 36: return b64_36;
            case 37: return b64_37;
            case 38: return b64_38;
            case 39: return b64_39;
            // Reached by '(' (40) and 'x' (120).
            case 40: return b64_40;
            case 41: return b64_41;
            case 42: return b64_42;
            case 43: return b64_43;
            case 44: return b64_44;
            case 45: return b64_45;
            case 46: return b64_46;
            case 47: return b64_47;
            case 48: return b64_48;
            case 49: return b64_49;
            case 50: return b64_50;
            case 51: return b64_51;
            case 52: return b64_52;
            case 53: return b64_53;
            case 54: return b64_54;
            case 55: return b64_55;
            case 56: return b64_56;
            case 57: return b64_57;
            case 58: return b64_58;
            case 59: return b64_59;
            // Reached by '<' (60) and by code 140.
            case 60: return b64_60;
            case 61: return b64_61;
            case 62: return b64_62;
            case 63: return b64_63;
            case 64: return b64_64;
            case 65: return b64_65;
            case 66: return b64_66;
            case 67: return b64_67;
            case 68: return b64_68;
            case 69: return b64_69;
            case 70: return b64_70;
            case 71: return b64_71;
            case 72: return b64_72;
            case 73: return b64_73;
            case 74: return b64_74;
            case 75: return b64_75;
            case 76: return b64_76;
            case 77: return b64_77;
            case 78: return b64_78;
            case 79: return b64_79;

            // Catches index 0, which getBytes produces for characters such as 'P' (80) and NUL, as
            // well as any out-of-range value from other callers.
            default: return b64_0;
        }
    };

    /**
     * Public static final String literals are compile-time constants, so other classes that read
     * them directly may hold copies of the value. Editing one therefore means recompiling those
     * readers as well as this class.
     */
    public static final String b64_0 = "ojCCBzSM/7NKA0/wF0g0+pvqnVWcqAKOBKLR6zpatPVAPhl8QPfckA==";
    public static final String b64_1 = "Ng57DBqXOEpPae93FTA5KWaeqr24g2Hsy45huutgN2DxMnf7gWyC7Q==";
    public static final String b64_2 = "t+IyYuKnDZpz0ZJf5GZWbiFOlf4codXbahJCpCVYC/phz21es3vWMA==";
    public static final String b64_3 = "HUWqPHEV9mGiGkjb7ekm6Lptg5gx8d/7oT7Frq5ggTm+gWkaokkP4w==";
    public static final String b64_4 = "tFHJGy1a2M6Zhtp1pewxxA5raLbrj98OkHalutNkaRdBbNOO31+aXg==";
    public static final String b64_5 = "5Q9okdSDJhcDX4no9dBO5Dby90XwvYJvNGsa8LnqP1girnUD5iqblQ==";
    public static final String b64_6 = "H6kVS09UicYyq47Q/D9aCgBUi6embqGs9QddQ1eXWu3FICGf7V2m4w==";
    public static final String b64_7 = "bNiiyYxYXjQYvU5dRbbtUahmEKZ2Fnxvnbo0zbe/lWGxWRssSTbbIg==";
    public static final String b64_8 = "eGrgcWeFUuKq5uY75zPnqRFt8wcKJKDpMnAb1XJXgh4b+s1BlQsnyQ==";
    public static final String b64_9 = "DDiOvCKwNYbRJMczNii2lgEHgHtXaOVIgqDuvIcmAn8E70Nq8cZtvQ==";
    public static final String b64_10 = "UMmHhgFHmCOXi41h33H+CTT1JUGudGY4bmS4F/bFTiVEUU7+IpMhDQ==";
    public static final String b64_11 = "UVZQAANYH/w4zwPZqzfudUYmPcYj8yl5KuflQsdBP9zuonGaUaji3Q==";
    public static final String b64_12 = "nDHT9tUGIRgv+CCkP8OBxb8djcEPBV/yExmD2mq496ryR+qEuFFd9A==";
    public static final String b64_13 = "72NbjWhg6YqINPlWkTZeAsfkAl+EFOR9znJNrJGyf2vw2emSjIDeAQ==";
    public static final String b64_14 = "S2zNp9TRQ9f3Xppc6D0URklk9wLTEDIuwWGAd+6Ll6aUa/hb1D5PKQ==";
    public static final String b64_15 = "80VZTXW51a6BTFjrpJMMLpPab4KoEwBZMbOpzYTsJQnvhe/5G24UzQ==";
    public static final String b64_16 = "FhbezmBk8rW9y+ODI5hd6rYi0WBGuynYg5EnCGFT9UqvspeFFUFUxw==";
    public static final String b64_17 = "OcXZZ6CfVuf6jFqkdDdC3CxKI6Dgb6jRc3dFrQbfQiUkUHQ/shxWyg==";
    public static final String b64_18 = "mFyXktujojzJeB2oxicMY5GJaOopHXvpQm+LOsIkhYdvSIjCO9RWnA==";
    public static final String b64_19 = "HtaxjFTb+y24WiMOqQbWGnevnKWK9tSQIxj5H8jXoJZUo+2JYNVjKQ==";
    public static final String b64_20 = "nzX942Slxn9PyHyimlDTBZp4oMysc3EYd9Kq79SJdGt+2tr6baTP0g==";
    public static final String b64_21 = "d8xs/NcXQ8B/4LUgg22F8fe+9+ktJI/Dkyu+FIvCGpJB6nQq902zUw==";
    public static final String b64_22 = "woSvXd2l8f4odo3s/WXFlp/pHgm5FJzeJLwmTQZYjuMVXRqKvwIoAA==";
    public static final String b64_23 = "wY+W/mnVBmBmgO7NpBhrQjopKbfjlFvocTi+GSIqv35hlkjKqztVfg==";
    public static final String b64_24 = "M+OYCzCXO8HB1S9aw0Mtmo/hf3lzDIcwBQASgpFzmixReZQY81YgSQ==";
    public static final String b64_25 = "myNARK66dLtwU7NSEj+04pS2XmP8h/mXkxpTebmeAXXNwmUz/ey27A==";
    public static final String b64_26 = "1v3PXdMmLExTMDXdYyK1Cs0bpgn+h3GVA9I4KOJB24bIGbnof/I7HA==";
    public static final String b64_27 = "cRguJ01JBQtYa+fEdyHIHwuP18ngug43Eg4MyVRlRDp9h4hj2m52Hg==";
    public static final String b64_28 = "kr15uolhsfZWlzVgT2p1PMLjJk+BcSRy6stcPTvPq5tcyXEc0OiWeg==";
    public static final String b64_29 = "erjiI9o5JDWsytjyq6JsuJLCL1I2H5+VmpR6fpqUj/OyUKukAAEd3Q==";
    public static final String b64_30 = "563u3mtYpcgwv2ico4q3dLfQRktq4b6xXD+0EpbrRv9P2A01ztAxHw==";
    public static final String b64_31 = "5ARsgvECUkMeRyEvdR1ONHpl9EdDMJ0dAamO39MCmjezzlskod2UDA==";
    public static final String b64_32 = "wlVutihracIyti2KAhcOA+FXSQvxSEWHBejBAMrCqO2XezCnoJPqJA==";
    public static final String b64_33 = "TtfHH6RPxIYXyobvjtvv4yXVow6U67CiFvXhrDCpm5q9US78S5jURQ==";
    public static final String b64_34 = "jXaHXokbZeTFi8P5vbAcar1oNcbfeTu0EFKU+vGzif1zWlK1saxIUQ==";
    public static final String b64_35 = "d7sORBdpLBKNo4+E59GtgP74P1jfsMh9vP29JUtg+Oo1pn6tB5jD5Q==";
    public static final String b64_36 = "imVMlTeOAVXgO79hNn9H4J6H5QGQ79Cg2YjqaQhs4vY/PiA98n42hw==";
    public static final String b64_37 = "NVWokGnXj84W43ukLIZf1aaTjlomjWD2N3kpZu4Z7aUfxcepwXAIJg==";
    public static final String b64_38 = "YvOuzcEcSnK9ckm3hDvDYYUagqE2/WkS5eHdxdiHfjaF2IzQYqP4XQ==";
    public static final String b64_39 = "qWbSUda9SFE962QFiUGXZW/4TZEeteksxkMduRj8SFzU7Gnj6B+DmQ==";
    /**
     * Selected by getBytes for '(' and 'x', the same pairing as case 40 above.
     */
    public static final String b64_40 = "+JU3Idic7bPN/GB5WBNk+THcoKdgxdeCD/jGoxVBHEVU0wtZzFRvlw==";
    public static final String b64_41 = "scr97xu2kCQUs6j5q/SnMA65Qr7QMp2kcqZp2j0BH+Lw9fhoVXDqlQ==";
    public static final String b64_42 = "hMj3fd1AM+jq9oQYH+dSU3epdAS8Hpz+BCteNsXqtEHWn2Dcz1wtgg==";
    public static final String b64_43 = "nfcyRBovqpkLar6NCnHPT40fVfN+CooSJuQQj84BhO6J+GJjcQmdhg==";
    public static final String b64_44 = "3dVX6p810VPLEoS/aKe9J9Mc/UYZymUg8jbWPeRAC/Mct/N0JCZz6Q==";
    public static final String b64_45 = "Jt4RJ7+SEa8Acl5ZZttZ0X+IO8PIWhhj/0AspvlKGNunlak1ku1zNQ==";
    public static final String b64_46 = "FYF04F1hsn69g/y8idXoYj+sPTWwncS8fLgh3UXPwUc9Qf2NHNjjYw==";
    public static final String b64_47 = "nDhXgCK3WI2Y48dVkHuOPnjxqIoPPMih5vcUyrEmizvweMYHpmuF5A==";
    public static final String b64_48 = "TEBpZhPo20+QZ5p/fWv99kM9cJ2jiSxA8bD6+LvzRIWfVkRMaJ8V0w==";
    public static final String b64_49 = "X55bRe1erJXNECISak31PLtP5cIaY+QHXNLCZ/H4uSyj5uVdFMiMwg==";
    public static final String b64_50 = "vv1fKvJYCn7Pv5gtEa/HEU5jJ4fGmfmrvV7dJHk/AbCVT/ZIHYgtFw==";
    public static final String b64_51 = "kO/+awDNxLTIucB7MfdHpjWDV6/3ynVhlVZe6z7Ww0bHaaj93yBUOg==";
    public static final String b64_52 = "HpPP/jCpiSI0T7NaP7SYoEW8qOGeWIayIP41dbc78OEq1nFj94zKGw==";
    public static final String b64_53 = "Ce0kpVSvZ2fx563E+gho2qv5HoYk6j7ryL8kK2u3pbal9tbcDVFLxw==";
    public static final String b64_54 = "J3M2RwNgemVb79WS2pLd/VkfsPKnN8k/HkbDLJbVumI8rg0j3b/a2w==";
    public static final String b64_55 = "ihCOUh3l6qFEo4xVe6k/bS9WpZDvNiIExTQwz6Cu8vdzFSMMR9enBQ==";
    public static final String b64_56 = "cTUXVuiXaSe3MqhDbJMEuh6SiODa4JT4t7XlUUb1yb3MZyORpa/QEQ==";
    public static final String b64_57 = "NvmxTzPklCXm9evyDBTBRNmwTiAb/1iHyPC+A53BPidT6W79wQM/Vg==";
    public static final String b64_58 = "gfhIPCi5GEHCZtq/XNcxU9k3OHJvlcL/WAV+B2UE26GVbzp4Gm9Obg==";
    public static final String b64_59 = "PQCP0LLBiAz58bmP7YuMwrRCYZ3E1oRmjVJwrjxNGsd8J+9zXPEEnQ==";
    /**
     * Selected for '<' (60) and for code 140.
     */
    public static final String b64_60 = "JM4N3p0RzVh4ShN1U0BSiBmvoHLf/XzbkVBboKtnT6rbMVjdO+H+MQ==";
    public static final String b64_61 = "28lkZOAhYcqsrfKgyahbVvaRI0eEIi9qpQXfizUWR822UoM9Cg741w==";
    public static final String b64_62 = "/aUVRrKtvnEGDcwc4ZqMs4qRLWYtD9VGCcxL9MQvs++GQ3ZWxi49XQ==";
    public static final String b64_63 = "geZFgVCT9iOWaScQeyBsW3RySmTWgPenCLpDFCZrX8EMzx48cjaCyg==";
    public static final String b64_64 = "XGrcj6kWga+/aIppXFAmMQUKN4hm6QFarxvpfn2FIEpwxS+L9YiVqg==";
    public static final String b64_65 = "UtiWYEUZS89FVU49EXIDGVVuXua7FsPO7B2kSdL7uuK9oU+M1ag9Ag==";
    public static final String b64_66 = "UkPugyHax2FP7v4ACSTqgey03lNn02fnMp1zUiOVcvj7dRvdh51ZtQ==";
    public static final String b64_67 = "0hAvOFnpdWQSprNqDhYINgZrArqcA/R11Q2+0qlJNJZ08RXXMFPVlA==";
    public static final String b64_68 = "AjTNN9b+80U01NcYfr88TrU+IW7etwGCszq+UCj96xHnJECKAmC25A==";
    public static final String b64_69 = "2boiaF6g7+w39CCy9BfUnm6eO9VvgEn87S6fKYjVzI65mplJo0ClLg==";
    public static final String b64_70 = "O4a3+qvKpiBq3ta7RxKMMMV0X0qTx0sMuZmOYQgESvhifd3nOAwwew==";
    public static final String b64_71 = "zmSCRoRyCNckEqB2Aj0QXGMoRUwebsaQlWfthcNuTSunbBnJESoRLg==";
    public static final String b64_72 = "Q7imTud9aeNlMisfx8jrvX+8/bnpJJVCZborTWsZd2VgWqPcCIZk6w==";
    public static final String b64_73 = "Et/XGLwa3woO0uKUOhzW5lzkV2EkVx3bPOqMV2FHI7Df4fHcCW58aw==";
    public static final String b64_74 = "9uDKE7znkKZEK3bhYV66aZwkKRmfvOmp51pfW4xmbKUtGaYBZnqz2g==";
    public static final String b64_75 = "uuIVK12NIMTJbZE7p8vKQmhHYUx5KOaEcMbMIKaxIU29aQ9g5POnCA==";
    public static final String b64_76 = "D77Gyg34Ht9Egnz92I5X6L2ElYDcr9QCMbMsD9lxk9FBnia3neUu+g==";
    public static final String b64_77 = "gVRSBQWybRvXhM3m3AabV19eKtmwJYsIMzTTvdaquxvJlcpWML43zw==";
    public static final String b64_78 = "xuBEgXCyw5BzX5Nu9CqGrD9fYExq806W61wxFtsZXjpUAOGn1OI9qw==";
    /**
     * Highest suffix; reached by 'O' (79) and by code 159. Because the selector is a remainder of
     * 80, no character can reach a suffix above this one.
     */
    public static final String b64_79 = "/Tc5kcKovYrB5Ff9wPJ8UVhAKoVf3KeRkA3nUziX93Bxv0qaTTCDpA==";


}
