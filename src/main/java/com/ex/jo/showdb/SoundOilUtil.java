/*
 * Holds two static helpers. One turns a block of 16-bit samples into a whole-dB level relative to
 * full scale. The other checks a country code against a fixed list.
 */
package com.ex.jo.showdb;

import android.util.Log;

public class SoundOilUtil {
    // Power of the mean-removed signal relative to 16-bit full scale, in dB.
    public static int computeDecibel(short[] buf, int start, int len) {
        // Sums are kept as doubles. Each product buf*buf is computed in int, which holds even
        // 32768 squared, 2^30.
        double sumOfSquares = 0.0D;
        double sum = 0.0D;

        for (int ii = 0; ii < len; ++ii) {
            sum += buf[start + ii];
            sumOfSquares += buf[start + ii] * buf[start + ii];
        }

        // Mean square minus squared mean, that is the variance, so a constant offset contributes
        // nothing. For {1000, -1000}: sum 0, sum of squares 2,000,000, result 1,000,000. A len of
        // 0 gives NaN throughout, and the final int cast turns NaN into 0.
        double average = (sumOfSquares - sum * sum / len) / len;
        // Scaling by 2^30, which is 32768 squared, makes full scale 0 dB. 1,000,000 becomes about
        // 0.000931.
        average /= 1073741824.0D;
        // Continuing the example, 10*log10 gives about -30.31. Adding 0.6 gives -29.71, and the
        // int cast truncates toward zero to -29.
        average = 10.0D * Math.log10(average);
        // Zero power (silence or a constant buffer) has no finite level; -1000 stands for it, far
        // below any real reading, so that adding the caller's offsets cannot overflow it.
        return (int) Math.max(average + 0.6F, -1000.0D);
    }

    public static boolean isGooglePayCountry(String country) {
        boolean ret = true;
        if (country != null) {
            // Upper-casing makes the match case-insensitive, so "us" matches "US".
            String supportedCountry = country.toUpperCase();
            // True when the code is in none of the listed entries. Those cases fall through with
            // ret still true.
            if (supportedCountry.compareTo("GR") != 0 &&
                    supportedCountry.compareTo("NL") != 0 &&
                    supportedCountry.compareTo("NO") != 0 &&
                    supportedCountry.compareTo("NZ") != 0 &&
                    supportedCountry.compareTo("GL") != 0 &&
                    supportedCountry.compareTo("DE") != 0 &&
                    supportedCountry.compareTo("LV") != 0 &&
                    supportedCountry.compareTo("RO") != 0 &&
                    supportedCountry.compareTo("LU") != 0 &&
                    supportedCountry.compareTo("LT") != 0 &&
                    supportedCountry.compareTo("MX") != 0 &&
                    supportedCountry.compareTo("MA") != 0 &&
                    supportedCountry.compareTo("MT") != 0 &&
                    supportedCountry.compareTo("US") != 0 &&
                    supportedCountry.compareTo("BE") != 0 &&
                    supportedCountry.compareTo("BG") != 0 &&
                    supportedCountry.compareTo("BR") != 0 &&
                    supportedCountry.compareTo("SE") != 0 &&
                    supportedCountry.compareTo("CH") != 0 &&
                    supportedCountry.compareTo("ES") != 0 &&
                    supportedCountry.compareTo("SK") != 0 &&
                    supportedCountry.compareTo("SI") != 0 &&
                    supportedCountry.compareTo("SG") != 0 &&
                    supportedCountry.compareTo("IE") != 0 &&
                    supportedCountry.compareTo("AL") != 0 &&
                    supportedCountry.compareTo("EE") != 0 &&
                    supportedCountry.compareTo("GB") != 0 &&
                    supportedCountry.compareTo("AU") != 0 &&
                    supportedCountry.compareTo("AT") != 0 &&
                    supportedCountry.compareTo("IL") != 0 &&
                    supportedCountry.compareTo("IT") != 0 &&
                    supportedCountry.compareTo("CZ") != 0 &&
                    supportedCountry.compareTo("HR") != 0 &&
                    supportedCountry.compareTo("PT") != 0 &&
                    supportedCountry.compareTo("PL") != 0 &&
                    supportedCountry.compareTo("FR") != 0 &&
                    supportedCountry.compareTo("FI") != 0 &&
                    supportedCountry.compareTo("HU") != 0) {
                // KR also returns true; every other unlisted code returns false.
                if (supportedCountry.compareTo("KR") == 0) {
                    Log.i("SoundOilUtil", "KKKorea");
                } else {
                    ret = false;
                }
            }

            Log.e("SoundOilUtil", "isGooglePayCountry() - " + supportedCountry + ", " + ret);
        } else {
            // A null country returns false and is logged as such.
            Log.e("SoundOilUtil", "isGooglePayCountry() - null, " + false);
            ret = false;
        }

        return ret;
    }
}
