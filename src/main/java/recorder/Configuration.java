/*
 * Holds static, mutable defaults for sample rate, channel count and boost amount.
 */
package recorder;

public class Configuration {
    public static int sampleRate = 44100;
    public static int noChannels = 1;
    public static double boostAmount = 20.0;
}
