/*
 * Converts between linear gain and decibels, and between a 0 to 1 position and an attenuation
 * curve, clamping each input; two tables are filled once at class load.
 */
package app.util.codec;

public class GainMath {
    private static float[] curveTable = new float[1000];
    private static float[] complementTable = new float[1000];

    static {
        initTables();
    }

    private static void initTables() {
        complementTable[0] = 0;
        complementTable[999] = 1;
        curveTable[0] = 0;
        curveTable[999] = 1;
        for (int i = 1; i < 999; i++) {
            double x = ((double) i) / 1000;
            // For i = 100, x = 0.1 gives y of about 0.417, so complementTable[100] is about 0.583
            // and curveTable[899] about 0.417; the ends are set apart since log10 of 0 is
            // undefined.
            double y = Math.min(1.0d, Math.log10(x * x) * -0.20833333333333334d);
            complementTable[i] = (float) (1.0d - y);
            curveTable[999 - i] = (float) y;
        }
    }

    public static double attenuationCurve(double x) {
        // x = 1/3 gives 0.9, and x = 1 gives 0.999.
        return Math.min(Math.max(1.0d - Math.pow(10.0d, -3.0d * Math.min(Math.max(x, 0.0d), 1.0d)), 0.0d), 1.0d);
    }

    public static double inverseCurve(double x) {
        // Inverts attenuationCurve: 0.9 maps back to 1/3, and the 0.9999999 cap keeps log10 away
        // from 0.
        return Math.min(Math.max(Math.log10(1.0d - Math.min(Math.max(x, 0.0d), 0.9999999d)) * -0.3333333333333333d, 0.0d), 1.0d);
    }

    public static double dbToGain(double valueInDb) {
        // 0 dB gives 1, and -20 dB gives 0.1.
        return Math.pow(10.0d, Math.max(-60.0d, Math.min(24.0d, valueInDb)) / 20.0d);
    }

    public static double gainToDb(double gain) {
        return 20.0d * Math.log10(Math.max(2.0E-10d, Math.min(16.0d, gain)));
    }
}
