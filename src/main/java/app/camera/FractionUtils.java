/*
 * String conversions between decimal notation and reduced "numerator/denominator" fractions, both
 * directions.
 */
package app.camera;

import java.text.DecimalFormat;

public class FractionUtils {

    /**
     * Example: "0.125" gives whole "0" and fraction "125", denom 1000 and numer parseLong("0125")
     * = 125. The Euclid loop finds gcd 125, giving "1/8". "2.50" becomes 250/100, which reduces by
     * 50 to "5/2". "-0.5" becomes "-1/2". Input without a dot is returned unchanged.
     */
    public static String toFraction(String str) {
        if (!str.contains(".")) {
            return str;
        }
        String wholePart = str.substring(0, str.indexOf("."));
        String floatPart = str.substring(str.indexOf(".") + 1);

        int decimalPlaces = floatPart.length();

        long denom = 1;
        for (int i = 0; i < decimalPlaces; i++) {
            denom *= 10;
        }

        long numer = Long.parseLong(wholePart + floatPart);

        // find the gcd
        long largestDenom = Math.abs(numer);
        long rest = denom;
        while (rest != 0) {
            long t = largestDenom % rest;
            largestDenom = rest;
            rest = t;
        }

        numer /= largestDenom;
        denom /= largestDenom;

        return String.valueOf(numer) + "/" + String.valueOf(denom);
    }

    /**
     * Example: "1/8" gives 0.125 and returns "0.125"; "1/3" returns "0.333". The division is in
     * float, and DecimalFormat rounds to three places.
     */
    public static String fractionToDecimal(String str) {
        if (!str.contains("/")) {
            return str;
        }
        String[] parts = str.split("/");
        long numerator = Long.parseLong(parts[0]);
        long denominator = Long.parseLong(parts[1]);
        float decimal = (float) numerator / (float) denominator;
        return new DecimalFormat("0.000").format(decimal);
    }
}
