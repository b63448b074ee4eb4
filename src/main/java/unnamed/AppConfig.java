/*
 * Holds the application's global state as static fields: shared screen and menu objects, race
 * timing, the race phase, a fixed car table, a track table and the store settings. load reads the
 * upsell, demo and credit settings from the MIDlet's application properties and falls back to 0 or
 * false when they are missing or invalid.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppConfig {

    public static Midlet midlet;

    public static GameMenu menu;

    public static RaceScreen race;

    public static Feedback feedback;

    public static ParticleFactory particleFactory = new ParticleFactory();

    public static long currentTime;
    public static long frameTime;
    public static long startTime;
    public static long countdownEnd;
    public static long countdownLeft;
    public static long time;
    public static long bestLapTime;
    public static int racePhase;

    public static int[] settings;


    /**
     * Seven rows of five byte values each.
     */
    public static final byte[][] carInfo = {

        {35, 25, 70, 60, 0},
        {35, 30, 65, 60, 0},
        {45, 55, 60, 40, 1},
        {55, 50, 55, 40, 1},
        {70, 75, 35, 70, 2},
        {75, 75, 30, 80, 2},
        {90, 90, 90, 90, 2}

    };

    /**
     * Nine pairs of ints laid out one after another in a flat array.
     */
    public static final int[] trackNames = new int[]{
        0, 91,
        1, 92,
        2, 93,
        3, 94,
        4, 95,
        5, 96,
        6, 97,
        7, 98,
        8, 99
        };

    public static String[] saveKeys = new String[] { "SRGA", "SRST"};

    public static String demoUrl;
    public static String upSellUrl;
    public static int upSell = 0;
    public static int demoMode = 0;

    public static boolean soundOn;

    public static boolean devCreditDisabled = false;

	public static final void load(MIDlet app)
	{
        String disableCredit;
        // The comparison ignores case, and an absent property leaves the default false.
        if ((disableCredit = app.getAppProperty("DevCreditDisable")) != null) {
            devCreditDisabled = disableCredit.toLowerCase().equals("true");
        }

        String upSellProp;
        // Non-numeric values and values above 2 become 0, while negative values are kept; example:
        // "3" becomes 0.
        if ((upSellProp = app.getAppProperty("ms-upSell")) != null) {
            try {
                upSell = Integer.parseInt(upSellProp);
            } catch (NumberFormatException e) {
                upSell = 0;
            }
            if (upSell > 2) {
                upSell = 0;
            }
        }
        upSellUrl = app.getAppProperty("ms-upSellUrl");
        // A missing URL turns upsell off even when the mode parsed as valid.
        if (upSellUrl == null) {
            upSell = 0;
        }

        String demoProp;
        if ((demoProp = app.getAppProperty("ms-demoMode")) != null) {
            try {
                demoMode = Integer.parseInt(demoProp);
            } catch (NumberFormatException e) {
                demoMode = 0;
            }
            if (demoMode > 2) {
                demoMode = 0;
            }
        }
        demoUrl = app.getAppProperty("ms-demoUrl");
        // As with upsell, a demo mode without its URL is reset to 0.
        if (demoUrl == null) {
            demoMode = 0;
        }

	}
    
}
