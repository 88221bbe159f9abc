/*
 * Checks SoundOilUtil's decibel value for a window of samples and its pay-country test.
 */
package com.ex.jo.showdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SoundOilUtilTest {
    @Test
    public void decibelOfAToneSilenceAndAConstantOffset() {
        short[] tone = MainActivityTest.tone(3000, 1000);
        assertEquals(-23, SoundOilUtil.computeDecibel(tone, 0, tone.length));
        // Only the samples from offset for length count: the same tone placed after 500 samples of
        // 30000 still reads -23.
        short[] shifted = new short[1500];
        Arrays.fill(shifted, (short) 30000);
        System.arraycopy(tone, 0, shifted, 500, tone.length);
        assertEquals(-23, SoundOilUtil.computeDecibel(shifted, 500, tone.length));
        short[] constant = new short[1000];
        Arrays.fill(constant, (short) 1000);
        // Silence and a constant 1000 both give -1000, so a steady offset carries no level.
        assertEquals(-1000, SoundOilUtil.computeDecibel(new short[1000], 0, 1000));
        assertEquals(-1000, SoundOilUtil.computeDecibel(constant, 0, 1000));
    }

    @Test
    public void payCountriesAreTheListedOnesAndKorea() {
        assertTrue(SoundOilUtil.isGooglePayCountry("us"));
        // Upper-case "KR" passes, and null gives false instead of throwing.
        assertTrue(SoundOilUtil.isGooglePayCountry("KR"));
        assertFalse(SoundOilUtil.isGooglePayCountry("jp"));
        assertFalse(SoundOilUtil.isGooglePayCountry(null));
    }
}
