/*
 * Checks, without parsing, whether a string has the shape of a Java floating-point literal after
 * trimming chars at or below space and one optional sign. Decimal text needs integer or fraction
 * digits, then may take an e exponent or a final f or d; hex text after 0x needs hex digits and a
 * p exponent; NaN and Infinity must match exactly. Each stage moves startIndex past what it
 * accepted, or sets it to -1 to fail.
 */
package kotlin.text;

public abstract class FloatParser extends StringsKt__StringBuilderKt {
    // Checks whether the trimmed string is a decimal or hexadecimal floating-point literal, NaN or Infinity
    public static final boolean isValidFloat(String str) {
        int startIndex = 0;
        int endIndex = str.length() - 1;

        // Passes that see a leading blank only advance startIndex; the first non-blank pass always
        // returns or breaks, so empty or all-blank text is false.
        while (startIndex <= endIndex) {
            if (str.charAt(startIndex) <= ' ') {
                startIndex++;
                continue;
            }

            while (endIndex > startIndex && str.charAt(endIndex) <= ' ') {
                endIndex--;
            }

            if (str.charAt(startIndex) == '+' || str.charAt(startIndex) == '-') {
                startIndex++;
            }

            if (startIndex > endIndex) {
                break;
            }

            boolean isHex = false;

            // A lone 0, as in -0, is valid at once; a 0 not followed by x is rescanned below as a
            // decimal digit.
            if (str.charAt(startIndex) == '0') {
                int nextIndex = startIndex + 1;
                if (nextIndex > endIndex) {
                    return true;
                }

                // OR with 32 lowercases an ASCII letter, so 0x and 0X both open the hex branch.
                if ((str.charAt(nextIndex) | 32) == 120) {
                    startIndex += 2;

                    int digitEndIndex;
                    for (digitEndIndex = startIndex; digitEndIndex <= endIndex; digitEndIndex++) {
                        char ch = str.charAt(digitEndIndex);
                        // Masking the difference to 16 bits makes chars below the digit 0 wrap
                        // high, so one unsigned compare tests each range; the scan stops at
                        // anything not 0-9 or a-f in either case.
                        if ((ch - 48 & '\uffff') >= 10 && ((ch | 32) - 97 & '\uffff') >= 6) {
                            break;
                        }
                    }

                    boolean hasHexDigits = startIndex != digitEndIndex;

                    if (digitEndIndex <= endIndex) {
                        boolean hasFractionDigits;
                        if (str.charAt(digitEndIndex) == '.') {
                            int fractionStartIndex = digitEndIndex + 1;
                            for (startIndex = fractionStartIndex; startIndex <= endIndex; startIndex++) {
                                char ch = str.charAt(startIndex);
                                if ((ch - 48 & '\uffff') >= 10 && ((ch | 32) - 97 & '\uffff') >= 6) {
                                    break;
                                }
                            }
                            hasFractionDigits = fractionStartIndex != startIndex;
                        } else {
                            startIndex = digitEndIndex;
                            hasFractionDigits = false;
                        }

                        // Hex needs a digit on at least one side of the point, so 0x. fails.
                        if (!hasHexDigits && !hasFractionDigits) {
                            startIndex = -1;
                        }
                    } else {
                        startIndex = -1;
                    }

                    // Running out of text means no p exponent, so 0x1 and 0x1.8 are false while
                    // 0x1p3 goes on.
                    if (startIndex == -1 || startIndex > endIndex) {
                        return false;
                    }

                    isHex = true;
                }
            }

            if (!isHex) {
                int digitEndIndex;
                for (digitEndIndex = startIndex;
                     digitEndIndex <= endIndex && (str.charAt(digitEndIndex) - 48 & '\uffff') < 10;
                     digitEndIndex++) {
                }

                boolean sawIntegerDigits = startIndex != digitEndIndex;

                // Digits to the end, as in 123, return true just below.
                if (digitEndIndex > endIndex) {
                    startIndex = digitEndIndex;
                } else {
                    boolean sawFractionDigits;
                    if (str.charAt(digitEndIndex) == '.') {
                        int fractionStartIndex = digitEndIndex + 1;
                        for (startIndex = fractionStartIndex;
                             startIndex <= endIndex && (str.charAt(startIndex) - 48 & '\uffff') < 10;
                             startIndex++) {
                        }
                        sawFractionDigits = fractionStartIndex != startIndex;
                    } else {
                        startIndex = digitEndIndex;
                        sawFractionDigits = false;
                    }

                    if (!sawIntegerDigits && !sawFractionDigits) {
                        String keyword;
                        // With no digits, only exactly NaN or Infinity can fill the rest, told
                        // apart by its length.
                        if (endIndex == startIndex + 2) {
                            keyword = "NaN";
                        } else if (endIndex == startIndex + 7) {
                            keyword = "Infinity";
                        } else {
                            keyword = null;
                        }

                        if (keyword != null && StringsKt.indexOf(str, keyword, startIndex, false) == startIndex) {
                            startIndex = endIndex + 1;
                        } else {
                            startIndex = -1;
                        }
                    }
                }

                if (startIndex == -1) {
                    return false;
                }

                if (startIndex > endIndex) {
                    return true;
                }
            }

            int exponentIndex = startIndex + 1;
            int expChar = str.charAt(startIndex) | 32;

            // Decimal takes e and hex takes p, in either case; 1.5E+10 passes the sign, reads 10
            // to the end and is true, while 1e and 1e- fail.
            if (expChar == (isHex ? 112 : 101)) {
                if (exponentIndex <= endIndex) {
                    if (str.charAt(exponentIndex) == '+' || str.charAt(exponentIndex) == '-') {
                        exponentIndex = startIndex + 2;
                        if (exponentIndex > endIndex) {
                            return false;
                        }
                    }

                    int exponentDigitsStart = exponentIndex;
                    while (exponentIndex <= endIndex) {
                        if ((str.charAt(exponentIndex) - 48 & '\uffff') < 10) {
                            exponentIndex++;
                            continue;
                        }

                        // A non-digit is allowed only as the last char after at least one exponent
                        // digit, and only f or d, as in 2e3f.
                        if (exponentIndex == endIndex && exponentIndex > exponentDigitsStart) {
                            int suffixChar = str.charAt(exponentIndex) | 32;
                            return suffixChar == 102 || suffixChar == 100;
                        }

                        return false;
                    }
                    return true;
                }
                return false;
            }

            // With no exponent only a decimal ending in one f or d, like 1.5f, is valid.
            return !isHex && (expChar == 102 || expChar == 100) && exponentIndex > endIndex;
        }
        return false;
    }
}
