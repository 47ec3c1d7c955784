/*
 * Stand-in for the update installer's token finder (IBM's installer framework, not to be had):
 * tells whether a token stands in any of the lines, as a whole word or anywhere.
 */
package com.ibm.wsam.update.utils;

import java.util.List;
import java.util.regex.Pattern;

public class TokenFinder {
    public static boolean isTokenAvailable(String token, List lines, boolean wholeWord) {
        Pattern pattern = Pattern.compile(wholeWord ? "(?<!\\w)" + Pattern.quote(token) + "(?!\\w)" : Pattern.quote(token));
        for (Object line : lines) {
            if (pattern.matcher(String.valueOf(line)).find()) {
                return true;
            }
        }
        return false;
    }
}
