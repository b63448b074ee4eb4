/*
 * Drives the game's menu front end from the static screens table. Each row holds a screen id, a
 * title, soft key labels and actions, a content layout, a menu layout and then one (text, action,
 * value) triple per item. handleAction turns a chosen action into race setup, settings changes,
 * saves and screen changes. paintScreen and drawMenuItems draw a screen by its layout numbers, and
 * drawSoftKeys adds the title and the key labels. The static itemLocked flag is set while painting
 * and read by handleAction and drawSoftKeys, so a locked entry can't be chosen. loadFonts has to
 * run before initLayout, which reads the font line heights.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Row layout of screens, as the code reads it: 0 is the id and 2 the title string. 3 and 4 are the
 * left key label and action, 5 and 6 the right key label and action. 7 matches paintScreen's
 * layout cases, 8 is the item count and 9 is drawMenuItems' layout. Items start at 11 as text,
 * action and value. Row 1 lists seven items, such as (32, -2) and (30, 4). Negative actions match
 * handleAction cases, and positive ones match screen ids in the table.
 */
public abstract class GameScreen extends MenuBase
{
    // Top margin for captions
    public static int margin = 40;

    // Marks menu entries that carry no option value
    private static int noValue = -1;

    // '#' placeholder that is replaced inside text blocks
    public static byte[] hashSign = {35};

    // Screen table: id, title, soft keys, item count, layout, then (text, action, value) per item
    public static int[][] screens =
    {
        {
            1, 1, 27, 5, 0, 0, 0, 1, 7, 7, 1, 32, - 2, noValue, 33, - 3, noValue, 34, 
            - 4, noValue, 30, 4, noValue, 28, - 72, noValue, 144, 3, noValue, 4, 
            - 63, noValue
        },
        {
            83, 1, 27, 5, 0, 0, 0, 1, 5, 7, 1, 164, 84, noValue, 30, 4, noValue, 28, 
            - 72, noValue, 144, 3, noValue, 4, - 63, noValue
        },
        {
            85, 1, 27, 5, 0, 0, 0, 1, 6, 7, 1, 167, - 81, noValue, 164, 84, noValue, 
            30, 4, noValue, 28, - 72, noValue, 144, 3, noValue, 4, - 63, noValue
        },
        {
            82, 1, 27, 5, 0, 0, 0, 1, 8, 7, 1, 32, - 2, noValue, 160, - 80, noValue, 33, 
            - 3, noValue, 34, - 4, noValue, 30, 4, noValue, 28, - 72, noValue, 
            144, 3, noValue, 4, - 63, noValue
        },
        {
            80, 5, 0, 0, 0, 3, 82, 60, 0, 7, 1
        },
        {
            81, 5, 165, 169, - 81, 27, - 20, 61, 0, 7, 1
        },
        {
            86, 5, 165, 169, - 81, 4, - 62, 61, 0, 7, 1
        },
        {
            84, 5, 165, 172, - 14, 3, - 20, 62, 0, 7, 1
        },
        {
            30, 1, 54, 5, - 31, 3, - 20, 21, 7, 6, 2, 100, - 31, 0, 101, - 31, 1, 102, 
            - 31, 2, 103, - 31, 3, 104, - 31, 4, 105, - 31, 5, 106, - 31, 6
        },
        {
            31, 1, 81, 5, - 35, 3, 30, 0, 3, 7, 1, 66, - 35, 0, 67, - 35, 1, 68, 
            - 35, 2
        },
        {
            40, 1, 0, 5, 0, 3, - 20, 0, 2, 7, 1, 58, - 48, noValue, 59, 41, noValue
        },
        {
            41, 5, 59, 5, 0, 3, 40, 51, 2, 7, 1, 2, 40, noValue, 1, - 43, noValue
        },
        {
            42, 1, 55, 5, - 46, 3, - 20, 22, 3, 10, 2, 82, - 46, 0, 83, - 46, 1, 84, 
            - 46, 2
        },
        {
            48, 1, 56, 5, - 44, 3, 42, 23, 3, 10, 2, 107, - 44, 0, 108, - 44, 1, 109, 
            - 44, 2
        },
        {
            49, 1, 56, 5, - 44, 3, 42, 23, 5, 10, 2, 110, - 44, 0, 111, - 44, 1, 112, 
            - 44, 2, 113, - 44, 3, 114, - 44, 4
        },
        {
            50, 1, 56, 5, - 44, 3, 42, 23, 7, 10, 2, 115, - 44, 0, 116, - 44, 1, 117, 
            - 44, 2, 118, - 44, 3, 119, - 44, 4, 120, - 44, 5, 121, - 44, 6
        },
        {
            44, 1, 54, 5, - 33, 3, - 47, 21, 7, 6, 2, 100, - 33, 0, 101, - 33, 1, 102, 
            - 33, 2, 103, - 33, 3, 104, - 33, 4, 105, - 33, 5, 106, - 33, 6
        },
        {
            45, 1, 81, 5, - 45, 3, 44, 0, 3, 7, 1, 66, - 45, 0, 67, - 45, 1, 68, 
            - 45, 2
        },
        {
            46, 1, 0, 140, - 11, 63, 47, 11, 0, 7, 1
        },
        {
            51, 1, 24, 6, - 49, 0, 0, 24, 0, 7, 1
        },
        {
            47, 5, 64, 5, 0, 3, 46, 50, 2, 7, 1, 2, 46, noValue, 1, - 47, noValue
        },
        {
            52, 1, 0, 5, 0, 3, - 47, 25, 2, 7, 1, 60, - 65, noValue, 61, - 66, noValue
        },
        {
            60, 1, 52, 5, - 41, 3, - 20, 0, 3, 7, 1, 88, - 41, 0, 89, - 41, 1, 90, 
            - 41, 2
        },
        {
            61, 1, 53, 5, - 30, 3, - 85, 20, 3, 5, 2, 91, - 30, 0, 92, - 30, 1, 93, 
            - 30, 2
        },
        {
            62, 1, 53, 5, - 30, 3, - 85, 20, 3, 5, 2, 94, - 30, 3, 95, - 30, 4, 96, 
            - 30, 5
        },
        {
            63, 1, 53, 5, - 30, 3, - 85, 20, 3, 5, 2, 97, - 30, 6, 98, - 30, 7, 99, 
            - 30, 8
        },
        {
            64, 1, 54, 5, - 32, 3, - 42, 21, 7, 6, 2, 100, - 32, 0, 101, - 32, 1, 102, 
            - 32, 2, 103, - 32, 3, 104, - 32, 4, 105, - 32, 5, 106, - 32, 6
        },
        {
            65, 1, 127, 5, - 34, 3, 64, 0, 5, 7, 1, 129, - 34, 1, 130, - 34, 2, 131, 
            - 34, 3, 132, - 34, 4, 133, - 34, 5
        },
        {
            70, 1, 20, 6, 0, 0, 0, 40, 0, 0, 1
        },
        {
            72, 1, 0, 140, - 99, 3, - 99, 42, 0, 0, 1
        },
        {
            75, 1, 69, 6, - 39, 0, 0, 34, 0, 0, 1
        },
        {
            76, 1, 70, 6, - 40, 0, 0, 35, 0, 0, 1
        },
        {
            78, 1, 71, 6, - 58, 0, 0, 36, 0, 0, 1
        },
        {
            2, 1, 28, 5, 0, 3, - 20, 2, 7, 8, 1, 45, - 50, 0, 44, - 51, 1, 43, 
            - 52, 2, 46, - 53, 3, 76, - 54, 4, 73, - 55, 13, 31, 13, noValue
        },
        {
            77, 1, 28, 5, 0, 3, - 20, 2, 6, 8, 1, 45, - 50, 0, 44, - 51, 1, 43, 
            - 52, 2, 76, - 54, 4, 73, - 55, 13, 31, 13, noValue
        },
        {
            4, 1, 30, 5, 0, 3, - 20, 0, 5, 7, 1, 150, - 70, noValue, 32, - 70, noValue, 33, 
            - 70, noValue, 34, - 70, noValue, 151, - 70, noValue
        },
        {
            5, 1, 30, 0, 0, 3, 4, 4, 0, 0, 1
        },
        {
            3, 1, 144, 0, 0, 3, - 20, 3, 0, 0, 1
        },
        {
            21, 5, 8, 5, 0, 0, 0, 0, 1, 7, 1, 10, - 61, noValue
        },
        {
            20, 5, 8, 5, 0, 0, 0, 2, 8, 8, 1, 10, - 60, noValue, 11, 12, noValue, 44, - 51, 1, 43, - 52, 2, 
            46, - 53, 3, 76, - 54, 4, 73, - 55, 13, 12, 11, noValue
        },
        {
            22, 5, 8, 5, 0, 0, 0, 2, 7, 8, 1, 10, - 60, noValue, 11, 12, noValue, 44, - 51, 1, 43, - 52, 2, 
            76, - 54, 4, 73, - 55, 13, 12, 11, noValue
        },
        {
            10, 5, 4, 5, 0, 0, 0, 50, 2, 7, 1, 2, - 61, noValue, 1, - 62, noValue
        },
        {
            11, 5, 12, 5, 0, 0, 0, 50, 2, 7, 1, 2, - 73, noValue, 1, - 71, noValue
        },
        {
            14, 5, 170, 5, 0, 0, 0, 50, 2, 7, 1, 2, - 73, noValue, 1, - 71, noValue
        },
        {
            12, 5, 11, 5, 0, 0, 0, 50, 2, 7, 1, 2, - 73, noValue, 1, - 64, noValue
        },
        {
            13, 5, 31, 5, 0, 0, 0, 50, 2, 7, 1, 2, - 72, noValue, 1, - 57, noValue
        }
    };

    /**
     * Index of the help entry chosen on screen 4; paintScreen layout 4 shows string 152 plus this
     * index.
     */
    private static int helpTopic;

    // Key codes that must be typed in order on the name screen
    private int[] cheatSequence = new int[]
    {
        50, 55, 54, 50, 51, 55
    };
    /**
     * Count of cheatSequence codes matched so far. It drops back to 0 on a wrong key or once the
     * whole sequence has been typed.
     */
    private int cheatProgress = 0;
    /**
     * Set once the full sequence has been typed on the credits screen. Nothing in this class
     * clears it.
     */
    public static boolean cheatComplete = false;
    /**
     * Wrap width handed to drawWrapped for most centred text.
     */
    public static int wrapWidth = 300;
    /**
     * Time at which the current screen was entered. Case -60 uses it to push the countdown end
     * forward by the time spent in the menu.
     */
    private long pausedAt;

    // Shape outline, relative to its minimum corner
    public int[] vertices;
    /**
     * Track whose outline is held in vertices. The starting -1 forces the first setShape call to
     * parse its outline.
     */
    public int shapeId = -1;
    /**
     * Minimum corner subtracted by parseShape, in scaled units.
     */
    public int minX;
    public int minY;
    /**
     * Divisor that turns raw shape coordinates into pixels; invScale holds its reciprocal as a
     * float.
     */
    public static int scale = 25;
    public static float invScale = 1.0F / scale;
    /**
     * Line heights copied from the fonts by initLayout; they stay 0 until it runs.
     */
    private static int fontHeight = 0;
    private static int largeFontHeight = 0;
    /**
     * Font slot used for the selected entry and for highlighted numbers; loadFonts fills slot 2.
     */
    public static int highlightFontIndex = 2;

    /**
     * Ensures the player name is written into credits string 145 only once, because the replace
     * consumes the placeholder.
     */
    private static boolean playerNameInserted = false;
    /**
     * Set while painting when the entry on screen is locked. The select actions for groups, cups,
     * cars and tracks check it, and drawSoftKeys hides the left key label while it is set.
     */
    private static boolean itemLocked = false;
    /**
     * Whether the car shown in cup mode is the rival; it is reset at the start of each
     * paintScreen.
     */
    private static boolean rivalShown = false;
    /**
     * Scroll offsets of the backdrop. drawBackdrop advances them every call and wraps them at one
     * pattern period.
     */
    public static int bgOffsetX = 0;
    public static int bgOffsetY = 0;
    public static int logoOffsetX = 0;
    public static int logoOffsetY = 0;

    // Three-line colour sets for the separator bands
    public static int[][] paletteSets = 
    {
        {6908265, 16711422, 10329501},
        {5577226, 13383959, 8069903}
    };

    // Colours of the language and audio prompts
    private static int textColor = 0;
    /**
     * Colours used by the platform-font language and audio prompts, which are drawn before the
     * bitmap fonts are used.
     */
    private static int highlightColor = 16776960;
    private static int backgroundColor = 16777215;
    private static int panelColor = 16777215;
    private static int innerPanelColor = 22708;
    private static int borderColor = 5263440;

    /**
     * Called after the menu state is saved at the end of case -71, when a race is left.
     */
    public abstract void leaveRace();

    /**
     * Supplies the raw outline data for a track id; parseShape reads it.
     */
    public abstract ByteRange loadShape(byte shapeId);

    /**
     * Sets the base colours and the text area limits, then picks the first screen.
     * chooseStartScreen comes last so that it runs with the table and colours already in place.
     */
    public void init(GameCore core, int screenCount, int[][] table)
    {
        super.init(core, screenCount, table, 20);
        colors[0] = 16777215;
        colors[1] = 0;
        colors[2] = 0;
        colors[8] = 14540253;
        colors[9] = 5592575;
        colors[3] = 0;
        // The later assignment of 30 is the minY value that remains; maxY keeps text 16 px above
        // the bottom edge.
        BitmapFont.minY = 25;
        BitmapFont.maxY = core.getHeight() - 16;
        BitmapFont.minY = 30;
        // Holds the three vertical anchors that initLayout fills in (top, bottom, gap).
        yOffsets = new int[3];
        chooseStartScreen();
    }
    
    public final void update()
    {
        super.update();
    }

    /**
     * The switch tests the screen currently shown, not the requested id. While on screen 10, 11,
     * 20, 21 or 22 only the time is recorded, and the requested screen is not shown.
     */
    public final void enterScreen(int screenId)
    {
        switch (screenId())
        {
        case 10:
        case 11:
        case 20:
        case 21:
        case 22:
            pausedAt = System.currentTimeMillis();
            break;

        default:
            showScreen(screenId);
            // In demo mode, every screen except 21 gets its last triple rewritten in the shared
            // table: text 170 and action 14, the id of a screen row. The change stays in the table
            // for later visits.
            if (AppConfig.demoMode != 0 && screenId != 21)
            {
                screens[screenIndex][screens[screenIndex].length - 3] = 170;
                screens[screenIndex][screens[screenIndex].length - 2] = 14;
            }
            pausedAt = System.currentTimeMillis();
            break;
        }
        // Clears the last key so that the key press which opened the screen is not handled again
        // on the new one.
        GameCore.lastKey = 0;
    }

    /**
     * Handles navigation and game actions from menu selections.
     * 
     * @param action the action constant to handle
     */
    public void handleAction(int action)
    {
        // race is the same object as AppConfig.race; the code uses both names for it.
        RaceScreen race = AppConfig.race;
        // idx is the selected entry at the moment the action fires; case -70 uses it as the help
        // topic.
        int idx = selectedIndex;
        switch (action)
        {
        // Back from a track list: the lock flag is cleared so that the region list can be chosen
        // from, and screen 60 is shown.
        case -85:
            itemLocked = false;
            goTo(60);
            return;

        // Opens the platform request for the demo link, except in demo mode 1. Any exception is
        // swallowed, and the menu stays as it was.
        case -81:
            if (AppConfig.demoMode == 1)
                return;
            try
            {
                ((MIDlet) Midlet.instance).platformRequest(AppConfig.demoUrl);
                // nextState 1 is set only after platformRequest returns without throwing.
                GameCore.nextState = 1;
                return;
            }
            catch (Exception e)
            {
                return;
            }

        // With upSell 2 the up-sell link is opened; in any other case screen 80 is shown instead.
        case -80:
            if (AppConfig.upSell == 2)
            {
                try
                {
                    ((MIDlet) Midlet.instance).platformRequest(AppConfig.upSellUrl);
                    GameCore.nextState = 1;
                    return;
                }
                catch (Exception e)
                {
                    return;
                }
            }
            goTo(80);
            return;

        // The vibration-capable pause options use screen 20, which has the extra vibration entry,
        // and the others use screen 22.
        case -73:
            if (AppConfig.feedback.vibrationSupported)
            {
                goTo(20);
                return;
            }
            goTo(22);
            break;

        // Screen 77 is screen 2 without the vibration entry (46, -53).
        case -72:
            if (AppConfig.feedback.vibrationSupported)
            {
                goTo(2);
                return;
            }
            goTo(77);
            return;

        // Leaving a race. Quick race and single race (modes 0 and 2) release the race and return
        // to the start screen, or go to screen 86 in demo mode. Cup mode (1) goes back to the
        // next-race screen 46. The save is written and the renderer reset in every mode.
        case -71:
            AppConfig.racePhase = 0;
            GameCore.nextState = 8;
            GameCore.fadeMode = 3;
            switch (AppConfig.race.gameMode)
            {
            case 0:
            case 2:
                race.releaseRace();
                if (AppConfig.demoMode == 0)
                {
                    handleAction(-20);
                    break;
                }
                ((SlotPlanner) AppConfig.race).gameMode = -1;
                goTo(86);
                break;

            case 1:
                goTo(46);
                break;

            default:
                break;
            }
            // A failed state write is ignored, so the menu still moves on.
            try
            {
                SlotPlanner.writeState();
            }
            catch (IOException e)
            {
            }
            TrackRenderer.reset(true);
            leaveRace();
            return;

        // Help topics: screen 5's title is set to the text of the chosen entry on screen 4 (150,
        // 32, 33, 34, 151). Its body is drawn from helpTopic by layout 4.
        case -70:
            helpTopic = idx;
            goTo(5);
            if (idx == 0)
            {
                screens[screenIndex][2] = 150;
                return;
            }
            if (idx == 1)
            {
                screens[screenIndex][2] = 32;
                return;
            }
            if (idx == 2)
            {
                screens[screenIndex][2] = 33;
                return;
            }
            if (idx == 3)
            {
                screens[screenIndex][2] = 34;
                return;
            }
            if (idx == 4)
            {
                screens[screenIndex][2] = 151;
                return;
            }
            break;

        // Restarts the chosen cup: run count and points for this group and cup are cleared, then
        // car selection (44) starts.
        case -66:
            race.raceIndex = 0;
            race.clearRacesRun();
            race.clearCupPointsFor(race.group, race.cup);
            goTo(44);
            return;

        // Continues a cup at the first race not yet run and reloads the car stored for it.
        case -65:
            race.raceIndex = race.currentRacesRun();
            race.loadCupCar();
            goTo(46);
            return;

        // Restart: the race is reset and state 9 is entered with fade mode 3, as when resuming.
        case -64:
            race.resetRace();
            GameCore.nextState = 9;
            GameCore.fadeMode = 3;
            return;

        // Pausing stops the feedback first, then shows pause screen 10, whose items lead to -61
        // (resume) and -62.
        case -63:
            AppConfig.feedback.pause();
            showScreen(10);
            return;

        case -62:
            GameCore.nextState = 1;
            return;

        // Resumes feedback and returns to state 8. resetScreen drops the pause menu state.
        case -61:
            AppConfig.feedback.resume();
            GameCore.nextState = 8;
            GameCore.fadeMode = 3;
            resetScreen();
            return;

        // Resume from the in-race menu. The race clock is shifted by the time spent paused. For
        // example, with startTime 100000, time 5000 and a current time of 108000, pausedMs is
        // 3000, which gives startTime 103000 and time 8000. The countdown end moves by the time
        // since pausedAt, and countdownLeft is worked out again from it.
        case -60:
        {
            GameCore.nextState = 9;
            GameCore.fadeMode = 3;
            long pausedMs = System.currentTimeMillis() - (AppConfig.time + AppConfig.startTime);
            AppConfig.startTime += pausedMs;
            AppConfig.time += pausedMs;
            AppConfig.countdownEnd += System.currentTimeMillis() - pausedAt;
            AppConfig.countdownLeft = AppConfig.countdownEnd - System.currentTimeMillis();
            applyOptions();
            GameCore.lastKey = 0;
            return;
        }

        // Unlock screens 76, 75 and 78 each clear their own flag (-40, -39, -58) and fall back to
        // -49. Every pending unlock is shown once before the cup list.
        case -58:
            race.newGroup = -1;
            handleAction(-49);
            return;

        // Full data reset: saved game, lap records, progress and all race data are cleared and
        // saved. The remembered menu selections are zeroed, and the options screen is shown again.
        case -57:
            race.deleteSaved();
            SlotPlanner.clearRecords();
            race.resetProgress();
            race.resetAll();
            race.save();
            for (int i = 0; i < savedSelections.length; i++)
            {
                savedSelections[i] = 0;
            }
            handleAction(-72);
            return;

        // Toggles the 0/1 setting whose index is in the selected item's value field, such as 13 on
        // the options screens.
        case -55:
        {
            int slot = selectedItemField(2);
            AppConfig.settings[slot] = AppConfig.settings[slot] == 0 ? 1 : 0;
            return;
        }

        // Toggles setting 4; turning it on also enables auto throttle in PlayerControls.
        case -54:
            AppConfig.settings[4] = AppConfig.settings[4] == 0 ? 1 : 0;
            if (AppConfig.settings[4] == 1)
            {
                PlayerControls.enableAutoThrottle();
                return;
            }
            break;

        // Vibration toggle: any vibration in progress is stopped, then a 100 ms pulse is
        // requested. The pulse only fires if the new value is 1, so switching on gives feedback
        // and switching off stays quiet.
        case -53:
            if (AppConfig.feedback.vibrationSupported)
            {
                AppConfig.settings[3] = AppConfig.settings[3] == 0 ? 1 : 0;
                AppConfig.feedback.stopVibration();
                vibrate(100);
                return;
            }
            break;

        // Settings 1 and 2 exclude each other: raising one zeroes the other. Each step adds 10 and
        // wraps past 100, so 100 goes to 110 and then 0.
        case -52:
            AppConfig.settings[1] = 0;
            AppConfig.settings[2] += 10;
            if (AppConfig.settings[2] > 100)
            {
                AppConfig.settings[2] = 0;
                return;
            }
            break;

        case -51:
            AppConfig.settings[2] = 0;
            AppConfig.settings[1] += 10;
            if (AppConfig.settings[1] > 100)
            {
                AppConfig.settings[1] = 0;
                return;
            }
            break;

        // Setting 0 steps by 10 and wraps to 0 past 100; setLevel(0) is then called for the new
        // value.
        case -50:
            AppConfig.settings[0] += 10;
            if (AppConfig.settings[0] > 100)
            {
                AppConfig.settings[0] = 0;
            }
            AppConfig.feedback.setLevel(0);
            return;

        // Shows pending unlocks in a fixed order, car then track then class. Once none is left it
        // goes on to the cup list.
        case -49:
            if (race.newCar != -1)
            {
                goTo(76);
                return;
            }
            if (race.newTrack != -1)
            {
                goTo(75);
                return;
            }
            if (race.newGroup != -1)
            {
                goTo(78);
                return;
            }
            handleAction(-47);
            return;

        case -48:
            goTo(42);
            return;

        // Groups 0, 1 and 2 have cup lists 48, 49 and 50, with 3, 5 and 7 cups; any other group
        // stays on the current screen.
        case -47:
            switch (race.group)
            {
            case 0:
                goTo(48);
                break;

            case 1:
                goTo(49);
                break;

            case 2:
                goTo(50);
                break;

            default:
                break;
            }
            return;

        // Choosing a class: nothing happens while the class shown is locked. itemLocked comes from
        // paintScreen layout 22.
        case -46:
            race.gameMode = 1;
            if (!itemLocked)
            {
                race.group = selectedItemField(2);
                handleAction(-47);
                return;
            }
            break;

        // Cup difficulty is stored and the save marked as existing before the next-race screen 46.
        case -45:
            race.difficulty = (byte) selectedItemField(2);
            race.saveExists = true;
            goTo(46);
            return;

        // A cup with races already run goes to screen 52, which offers continue (-65) or restart
        // (-66). A fresh cup goes straight to the restart path.
        case -44:
            if (!itemLocked)
            {
                race.cup = selectedItemField(2);
                race.cupDone = false;
                if (race.currentRacesRun() > 0)
                {
                    goTo(52);
                    return;
                }
                handleAction(-66);
                return;
            }
            break;

        // A new cup game wipes saved progress before the class list (42) is shown.
        case -43:
            race.deleteSaved();
            race.resetProgress();
            race.resetAll();
            goTo(42);
            return;

        // Re-enters the track list of the current region; -41 does the same after taking the
        // region from the selected item.
        case -42:
            switch (race.region)
            {
            case 0:
                goTo(61);
                break;

            case 1:
                goTo(62);
                break;

            case 2:
                goTo(63);
                break;

            default:
                break;
            }
            return;

        case -41:
            race.region = selectedItemField(2);
            switch (race.region)
            {
            case 0:
                goTo(61);
                break;

            case 1:
                goTo(62);
                break;

            case 2:
                goTo(63);
                break;

            default:
                break;
            }
            return;

        case -40:
            race.newCar = -1;
            handleAction(-49);
            return;

        case -39:
            race.newTrack = -1;
            handleAction(-49);
            return;

        // Post-race results: the points table is shown first, and its left key (-37) moves on to
        // the standings.
        case -38:
            race.fillPointsTable();
            showResults(true, 138, -37);
            return;

        // Standings lead to the cup result (screen 51) when the cup is finished, or otherwise to
        // the next race (46).
        case -37:
            race.fillStandings();
            if (race.cupDone)
            {
                showResults(true, 23, 51);
                return;
            }
            showResults(true, 22, 46);
            return;

        case -35:
            race.difficulty = (byte) selectedItemField(2);
            handleAction(-10);
            return;

        case -34:
            race.lapCount = selectedItemField(2);
            handleAction(-12);
            return;

        // The three car-select actions differ only in what follows: cup difficulty (45), lap count
        // (65) or quick-race difficulty (31). A locked car is ignored.
        case -33:
            if (!race.isCarLocked(selectedItemField(2)))
            {
                race.playerCar = selectedItemField(2);
                goTo(45);
                race.storeCupCar();
                return;
            }
            break;

        case -32:
            if (!race.isCarLocked(selectedItemField(2)))
            {
                race.playerCar = selectedItemField(2);
                goTo(65);
                // Sets the preselection on the lap count screen after goTo; screen 65's third
                // entry is value 3.
                selectedIndex = 2;
                return;
            }
            break;

        case -31:
            if (!race.isCarLocked(selectedItemField(2)))
            {
                race.playerCar = selectedItemField(2);
                goTo(31);
                return;
            }
            break;

        case -30:
            if (!race.isTrackLocked(selectedItemField(2)))
            {
                race.track = selectedItemField(2);
                goTo(64);
                return;
            }
            break;

        // Back to the start screen with no game mode, so drawSoftKeys shows no mode title.
        case -20:
            race.gameMode = -1;
            chooseStartScreen();
            return;

        // Demo quick start: random race, first car, lowest difficulty. The outline is parsed here,
        // before the race starts.
        case -14:
            race.gameMode = 0;
            race.chooseRace();
            race.playerCar = 0;
            race.difficulty = 0;
            setShape(AppConfig.race.track);
            handleAction(-13);
            return;

        // Starts the race. Feedback level is set only when setting 0 is above zero, then cars,
        // renderer options, track and unlock state are prepared, and state 13 is requested.
        case -13:
            if (AppConfig.settings[0] > 0)
            {
                AppConfig.feedback.setLevel(0);
            }
            race.assignCars();
            race.newLapRecord = false;
            applyOptions();
            race.loadTrack();
            race.unlockPickedTrack();
            GameCore.nextState = 13;
            return;

        // Pre-race screen 72 gets title 65, left action -13 (start) and right action back to 65 or
        // 31, depending on where it was entered from.
        case -12:
            race.chooseRace();
            navigate(72, 65, -13, 65);
            return;

        case -11:
            race.chooseRace();
            handleAction(-13);
            return;

        case -10:
            navigate(72, 65, -13, 31);
            return;

        case -4:
            race.gameMode = 2;
            goTo(60);
            return;

        // Cup mode: with a save, screen 40 asks whether to continue (-48) or start over (41).
        // Without one, a fresh cup game begins at once.
        case -3:
            race.gameMode = 1;
            if (race.hasSaved())
            {
                goTo(40);
                return;
            }
            handleAction(-43);
            return;

        case -2:
            race.gameMode = 0;
            race.chooseRace();
            goTo(30);
            return;

        default:
            break;
        }
    }

    /**
     * Vibrates only when setting 3 is 1.
     */
    public static void vibrate(int duration)
    {
        if (AppConfig.settings[3] == 1)
            AppConfig.feedback.vibrate(duration);
    }

    /**
     * Demo mode takes priority over up-sell when the start screen is chosen.
     */
    private void chooseStartScreen()
    {
        if(AppConfig.demoMode == 1)
        {
            goTo(83);
            return;
        }
        if(AppConfig.demoMode == 2)
        {
            goTo(85);
            return;
        }
        if(AppConfig.upSell > 0)
        {
            goTo(82);
            return;
        }
        goTo(1);
    }

    /**
     * True for the four start screens chooseStartScreen can pick. These hide the mode title and
     * get the landscape offset in menu layout 7.
     */
    private boolean isMainMenu()
    {
        int id;
        if((id = screenId()) == 1)
            return true;
        if(id == 83)
            return true;
        if(id == 85)
            return true;
        if(id == 82)
            return true;
        return false;
    }

    /**
     * Reuses results screen 70 for every results page by patching its shared table row. With
     * nextOnLeft, the left key gets label 6 and the target and the right key is cleared; otherwise
     * the right key gets label 3 and the target. The edits stay until the next call.
     */
    public final void showResults(boolean nextOnLeft, int titleId, int target)
    {
        goTo(70);
        final int[] row;
        (row = screenTable[screenIndex])[2] = titleId;
        if(nextOnLeft)
        {
            row[4] = target;
            row[3] = 6;
            row[6] = 0;
            row[5] = 0;
            return;
        }
        row[4] = 0;
        row[3] = 0;
        row[6] = target;
        row[5] = 3;
    }

    /**
     * A non-negative screen is shown with a new title and new left and right actions, and the
     * table's key labels are kept. A negative screen is run as an action instead.
     */
    private void navigate(int screen, int titleId, int leftAction, int rightAction)
    {
        if (screen >= 0)
        {
            goTo(screen);
            final int[] row;
            (row = screenTable[screenIndex])[2] = titleId;
            row[4] = leftAction;
            row[6] = rightAction;
            return;
        }
        handleAction(screen);
    }

    public final void drawCaption(Graphics g, int textId)
    {
        fonts[FONT_MAIN].draw(g, leftMargin(), margin, ResourceLoader.strings[textId].data);
    }

    /**
     * Draws the content of the given screen layout.
     */
    public final void paintScreen(Graphics g, int layout)
    {
        // var3 is the live table row of the shown screen; layout 61 writes soft key fields back
        // into it.
        int[] var3 = screenTable[screenIndex];
        // The lock and rival flags are cleared on every paint. Only the layout drawn now can set
        // them, so a flag never carries over from another screen.
        itemLocked = false;
        rivalShown = false;
        SlotPlanner race = AppConfig.race;
        pushFont();
        useFont(FONT_MAIN);
        switch (layout)
        {
        case 1:
        {
            Image logo = GameCore.resources.getImage(191275129328658L);
            g.drawImage(logo, centerX - (logo.getWidth() >> 1), 22, 0);
            if (screenId() != 83 && screenId() != 85)
            {
                break;
            }
            // Alignment is a shared font field and is set back to 0 straight after the
            // right-aligned label.
            fonts[FONT_MAIN].alignment = 2;
            fonts[FONT_MAIN].drawIndex(g, width - 10, 6, 162);
            fonts[FONT_MAIN].alignment = 0;
            break;
        }

        case 2:
        {
            int slot;
            // Slider handling runs only when the selected item's value is setting 0, 1 or 2; other
            // entries leave this case at once.
            if ((slot = var3[13 + selectedIndex * 3]) != 0 && slot != 1 && slot != 2)
                break;
            // Key 8 raises and key 4 lowers the slider by 10, clamped to 0..100 rather than
            // wrapped as in handleAction. Raising setting 1 from 90 gives 100, and a further press
            // is ignored.
            if (GameCore.lastKey == 8 && AppConfig.settings[slot] < 100)
            {
                if (slot == 1)
                    AppConfig.settings[2] = 0;
                else if (slot == 2)
                    AppConfig.settings[1] = 0;
                AppConfig.settings[slot] += 10;
                if (AppConfig.settings[slot] > 100)
                    AppConfig.settings[slot] = 100;
                if (slot == 0)
                    AppConfig.feedback.setLevel(0);
            }
            if (GameCore.lastKey == 4 && AppConfig.settings[slot] > 0)
            {
                if (slot == 1)
                    AppConfig.settings[2] = 0;
                else if (slot == 2)
                    AppConfig.settings[1] = 0;
                AppConfig.settings[slot] -= 10;
                if (AppConfig.settings[slot] < 0)
                    AppConfig.settings[slot] = 0;
                if (slot == 0)
                    AppConfig.feedback.setLevel(0);
            }
            break;
        }

        case 3:
        {
            if (!playerNameInserted)
            {
                byte[] dollarSign = new byte[]{36};
                // The player name, in upper case, replaces the dollarSign placeholder in the
                // credits text.
                ResourceLoader.strings[145].replace(GameCore.playerName.toUpperCase().getBytes(), dollarSign);
                playerNameInserted = true;
            }
            // scrollOffset is zero or negative and moves the text upwards as the player scrolls.
            int textY = BitmapFont.minY + scrollOffset;
            textY += 20;
            if (AppConfig.devCreditDisabled)
            {
                drawScrollText(g, ResourceLoader.strings[145].data, textY, 0, BitmapFont.maxY, 0);
            }
            else
            {
                Image credits = GameCore.resources.getImage(192049436880565L);
                // The credits image height is passed as extraHeight so that the down arrow stays
                // while the image is still below the visible area.
                int creditsY = drawScrollText(g, ResourceLoader.strings[145].data, textY, 0, BitmapFont.maxY, credits.getHeight());
                // Clipping to maxY keeps the image out of the soft key strip; the full clip is
                // restored afterwards.
                g.setClip(0, 0, width, BitmapFont.maxY);
                g.drawImage(credits, centerX - (credits.getWidth() >> 1), creditsY, 0);
                g.setClip(0, 0, width, height);
            }

            // Track the cheat code typed on this screen
            if (GameCore.lastKey != 0)
            {
                // Each key press must equal the next expected code. A match consumes the key; a
                // mismatch restarts the count without testing the key against the first code.
                // After three right codes and one wrong one, progress is 0 again.
                if (GameCore.lastCode == cheatSequence[cheatProgress])
                {
                    cheatProgress++;
                    GameCore.lastKey = 0;
                }
                else
                {
                    cheatProgress = 0;
                }
            }
            // The completed sequence flashes the screen, unlocks every track and car, fills the
            // best points and rearms the detector.
            if (cheatProgress == cheatSequence.length)
            {
                GameCore.flash(8, 16711680);
                race.unlockAllTracks();
                race.unlockAllCars();
                race.fillBestPoints();
                cheatProgress = 0;
                cheatComplete = true;
            }
            break;
        }

        case 4:
        {
            int textY = BitmapFont.minY + scrollOffset;
            textY += 20;
            drawText(g, ResourceLoader.strings[152 + helpTopic].data, textY, 0);
            break;
        }

        case 11:
            drawNextRace(g);
            break;

        // Track select: outline, lock state and best lap table of the highlighted track.
        case 20:
        {
            int slot = selectedItemField(2);
            drawShape(g, slot);
            itemLocked = race.isTrackLocked(slot);
            drawBestLaps(g, leftMargin(), 40, slot);
            break;
        }

        case 21:
            drawPortrait(g, selectedItemField(2));
            itemLocked = race.isCarLocked(selectedItemField(2));
            // The rival note is shown only in cup mode and only for the car that isRival reports.
            if (race.gameMode == 1)
            {
                rivalShown = race.isRival(selectedItemField(2));
                if (rivalShown)
                    fonts[FONT_MAIN].drawBlock(g, leftMargin(), 45, ResourceLoader.strings[39]);
            }
            break;

        case 22:
        {
            int nameY = 60;
            // Portrait screens get more top space than landscape ones: 110 against 80.
            if (width < height)
            {
                nameY += 50;
            }
            else
            {
                nameY += 20;
            }
            fontIndex = FONT_LARGE;
            drawTextLine(g, ResourceLoader.strings[selectedItemField(0)], nameY);
            int pointsY = nameY + (largeFontHeight << 1);
            fontIndex = FONT_MAIN;
            int classIndex = selectedItemField(2);
            itemLocked = AppConfig.race.isGroupLocked(classIndex);
            TextBlock points = new TextBlock(ResourceLoader.strings[134].data);
            // Group points and then the group's maximum are substituted for the hashSign
            // placeholders in turn.
            points.replace(String.valueOf(race.groupPoints(classIndex)).getBytes(), hashSign);
            points.replace(String.valueOf(race.maxGroupPoints(classIndex)).getBytes(), hashSign);
            drawTextLine(g, points, pointsY);
            Image star = GameCore.resources.getImage(192112884144485L);
            int posY = pointsY + (fontHeight << 1);
            // Draws classIndex+1 stars, each half a star width to the right of the last. The row
            // is centred because >> binds looser than +, so the offset is (w + classIndex*w/2)/2.
            // With w 20 and class 2 that is 20, and stars land at centerX-20, -10 and 0.
            for (int i = 0; i < classIndex + 1; ++i)
            {
                g.drawImage(star, centerX - (star.getWidth() + classIndex * (star.getWidth() >> 1) >> 1) + 
                        i * (star.getWidth() >> 1), posY, 0);
            }
            drawPointsInfo(g, Engine.limits[classIndex]);
            break;
        }

        case 23:
        {
            int cup = selectedItemField(2);
            int y = 40;
            if (width < height)
            {
                y += 70;
            }
            else
            {
                y += 30;
            }
            fontIndex = FONT_LARGE;
            fonts[fontIndex].drawWrapped(g, width, y, ResourceLoader.strings[selectedItemField(0)].data, wrapScratch, wrapWidth, false);
            fontIndex = FONT_MAIN;
            int rowY = 70;
            int left = 25;
            if (width < height)
            {
                rowY += 70;
                left += 30;
            }
            else
            {
                rowY += 30;
                left += 70;
            }
            Image numberBox = GameCore.resources.getImage(191790971815112L);
            // One row per race of the cup. The number uses the highlight font for races already
            // run. The track name is followed by the lap text, placed after the name's measured
            // width, with the race type on the next line.
            for (int i = 0; i < race.raceCount(cup); ++i)
            {
                g.drawImage(numberBox, left, rowY + 4, 0);
                if (race.racesRunAt(cup) > i)
                    fonts[highlightFontIndex].drawNumber(g, left + 4, rowY + 4, i + 1, 1);
                else
                    fonts[FONT_LARGE].drawNumber(g, left + 4, rowY + 4, i + 1, 1);
                rowY += 3;
                fonts[FONT_MAIN].drawIndex(g, left + 15, rowY, SlotPlanner.trackNameText(race.trackOf(cup, i)));
                TextBlock name = new TextBlock(ResourceLoader.strings[42].data);
                name.replace(String.valueOf(race.lapsOf(cup, i)).getBytes(), hashSign);
                fonts[FONT_MAIN].drawBlock(g, left + 15 + fonts[FONT_MAIN].width(ResourceLoader.strings[SlotPlanner.trackNameText(race.trackOf(cup, i))]), rowY, name);
                int nextY = rowY + (fontHeight - 1);
                fonts[FONT_MAIN].draw(g, left + 20, nextY, ResourceLoader.strings[35 + race.raceTypeOf(cup, i)].data);
                rowY = nextY + (fontHeight + 1);
            }
            left -= 10;
            y = 132;
            if (width < height)
            {
                y += 80;
            }
            else
            {
                y += 35;
            }
            left -= 15;

            TextBlock name = new TextBlock(ResourceLoader.strings[134].data);
            name.replace(String.valueOf(race.bestPoints(cup)).getBytes(), hashSign);
            name.replace(String.valueOf(race.maxCupPoints(cup)).getBytes(), hashSign);
            fonts[FONT_MAIN].drawBlock(g, left, y, name);
            int descY = y + fontHeight;
            TextBlock desc;
            (desc = new TextBlock(ResourceLoader.strings[race.cupDescriptionText(cup)].data)).replace(ResourceLoader.strings[100 + race.rivalFor(cup)].data, hashSign);
            fonts[fontIndex].drawWrapped(g, left, descY, desc.data, wrapScratch, wrapWidth, true);
            itemLocked = AppConfig.race.isCupLocked(cup);
            int iconX = 130;
            int iconY = 105;
            iconX += 50;
            if (width > height)
            {
                iconX += 40;
                iconY -= 40;
            }
            iconY += 80;
            // The best medal is drawn only for unlocked cups. Medal values other than 0, 1 and 2
            // draw nothing.
            if (!itemLocked)
                drawMedal(g, iconX + 13, iconY + 2, race.bestMedal(cup));
            // The bottom lines show the points needed taken from levelData for this group and cup.
            drawPointsInfo(g, Engine.levelData[race.group][cup][0]);
            break;
        }

        case 24:
            drawCupResult(g);
            break;

        case 25:
            fonts[FONT_MAIN].drawWrapped(g, width, centerY - (fontHeight << 3), ResourceLoader.strings[62].data, wrapScratch, wrapWidth, false);
            break;

        case 34:
            drawShape(g, race.newTrack);
            fonts[FONT_LARGE].drawWrapped(g, width, height - (fontHeight << 3), 
                    ResourceLoader.strings[91 + race.newTrack].data, wrapScratch, wrapWidth, false);
            break;

        case 35:
            drawPortrait(g, race.newCar);
            break;

        case 36:
        {
            fontIndex = FONT_LARGE;
            drawTextLine(g, ResourceLoader.strings[82 + race.newGroup], 60);
            int lineY = 60 + (largeFontHeight << 1);
            fontIndex = FONT_MAIN;
            Image star = GameCore.resources.getImage(192112884144485L);
            int posY = lineY + (fontHeight << 1);
            for (int i = 0; i < race.newGroup + 1; ++i)
            {
                g.drawImage(star, centerX - (star.getWidth() + race.newGroup * (star.getWidth() >> 1) >> 1) + 
                        i * (star.getWidth() >> 1), posY, 0);
            }
            break;
        }

        case 40:
            drawStandings(g);
            break;

        case 42:
        {
            drawShape(g, race.track);
            int typeY;
            if (width > height)
            {
                typeY = fonts[FONT_LARGE].drawWrapped(g, width, 190, ResourceLoader.strings[91 + race.track].data, wrapScratch, wrapWidth, false);
            }
            else
            {
                typeY = fonts[FONT_LARGE].drawWrapped(g, width, 240, ResourceLoader.strings[91 + race.track].data, wrapScratch, wrapWidth, false);
            }
            fonts[FONT_MAIN].drawWrapped(g, width, typeY, ResourceLoader.strings[35 + race.raceType].data, wrapScratch, wrapWidth, false);
            drawBestLaps(g, leftMargin(), 40, race.track);
            break;
        }

        case 50:
            fonts[FONT_MAIN].drawCentered(g, centerX, yOffsets[Y_TOP] + 
                    lineOffset() + fontHeight * 3, ResourceLoader.strings[13].data);
            break;

        case 51:
            fonts[FONT_MAIN].drawWrapped(g, width, yOffsets[Y_TOP] + 
                    lineOffset() + fontHeight, ResourceLoader.strings[149].data, wrapScratch, wrapWidth, false);
            break;

        case 60:
            fonts[FONT_MAIN].drawWrapped(g, width, yOffsets[Y_TOP] + 
                    lineOffset() + fontHeight, ResourceLoader.strings[161].data, wrapScratch, wrapWidth, false);
            break;

        case 61:
            drawCaption(g, 162);
            fonts[FONT_MAIN].drawIndex(g, leftMargin(), margin + 10, 163);
            // Demo mode 2 gives this screen a left key (label 169, action -81) by writing into its
            // table row each paint; other modes clear it.
            if (AppConfig.demoMode == 2)
            {
                fonts[FONT_LARGE].drawWrapped(g, width, centerY - 10, ResourceLoader.strings[168].data, wrapScratch, wrapWidth, false);
                var3[3] = 169;
                var3[4] = -81;
            }
            else
            {
                fonts[FONT_MAIN].drawWrapped(g, width, 120, ResourceLoader.strings[171].data, wrapScratch, wrapWidth, false);
                var3[3] = 0;
                var3[4] = 0;
            }
            drawSoftKeys(g);
            break;

        case 62:
            fonts[FONT_LARGE].alignment = 1;
            fonts[FONT_LARGE].drawIndex(g, centerX, centerY - 20, 162);
            fonts[FONT_LARGE].alignment = 0;
            fonts[FONT_MAIN].alignment = 1;
            fonts[FONT_MAIN].drawIndex(g, centerX, centerY, 166);
            fonts[FONT_MAIN].alignment = 0;
            drawSoftKeys(g);
            break;

        default:
            break;
        }
        // A locked item gets a band across the screen: the band image is drawn twice side by side,
        // with the lock text in the large font and a padlock at the right. Its height depends on
        // orientation.
        if (itemLocked)
        {
            int bandY;
            if (width < height)
            {
                bandY = 160;
            }
            else
            {
                bandY = 108;
            }
            Image band = GameCore.resources.getImage(191532178342139L);
            g.drawImage(band, 0, bandY, 0);
            g.drawImage(band, 176, bandY, 0);
            useFont(FONT_LARGE);
            drawTextLine(g, ResourceLoader.strings[137], bandY + 1);
            Image padlock = GameCore.resources.getImage(191658942775245L);
            g.drawImage(padlock, width - padlock.getWidth() - 10, bandY - 5, 0);
        }
        // Restores the font that was active before paintScreen, since several layouts change
        // fontIndex.
        popFont();
    }

    private void drawMedal(Graphics g, int x, int y, int medal)
    {
        switch (medal)
        {
            case 0:
                g.drawImage(GameCore.resources.getImage(191981989662205L), x, y, 0);
                return;

            case 1:
                g.drawImage(GameCore.resources.getImage(191917891489903L), x, y, 0);
                return;

            case 2:
                g.drawImage(GameCore.resources.getImage(191854946950651L), x, y, 0);
                break;

            default:
                break;
        }
    }

    /**
     * Header, then one numbered time per best-lap entry of the track, stepping fontHeight down
     * each row.
     */
    private static void drawBestLaps(Graphics g, int x, int y, int track)
    {
        y += 6;
        fonts[FONT_MAIN].drawIndex(g, x, y, 57);
        int rowY = y + (fontHeight + 1);
        for (int i = 0; i < SlotPlanner.bestLaps[track].length; i++)
        {
            fonts[FONT_MAIN].drawNumber(g, x, rowY, i + 1, 1);
            drawTime(g, SlotPlanner.bestLaps[track][i], x + 10, rowY, FONT_MAIN);
            rowY += fontHeight;
        }
    }

    /**
     * Two lines above the bottom edge: total points out of the maximum, then the points needed
     * that the caller passes in.
     */
    private void drawPointsInfo(Graphics g, int pointsNeeded)
    {
        TextBlock text;
        int y = height - 38;
        int x = leftMargin();
        text = new TextBlock(ResourceLoader.strings[136].data);
        text.replace(String.valueOf(AppConfig.race.totalPoints()).getBytes(), hashSign);
        text.replace(String.valueOf(AppConfig.race.maxTotalPoints()).getBytes(), hashSign);
        fonts[FONT_MAIN].drawBlock(g, x, y, text);
        y = y + (fontHeight + 1);
        text = new TextBlock(ResourceLoader.strings[135].data);
        text.replace(String.valueOf(pointsNeeded).getBytes(), hashSign);
        fonts[FONT_MAIN].drawBlock(g, x, y, text);
    }

    private void drawPortrait(Graphics g, int car)
    {
        // Seven portraits, indexed by car; a car id outside 0..6 has no entry.
        long[] iconIds = new long[]
        {
            192176330623324L, 192242077681652L, 192306319375377L, 192371443414013L, 192435960961136L,
            192499478220295L, 192563877227069L
        };
        Image portrait = GameCore.resources.getImage(iconIds[car]);
        g.drawImage(portrait, centerX - (portrait.getWidth() >> 1), 
                centerY - (portrait.getHeight() >> 1), 0);
        int nameY = 140;
        if (width < height)
        {
            nameY += 80;
        }
        else
        {
            nameY += 20;
        }
        byte[] info = AppConfig.carInfo[car];
        // Byte 4 of the car's info row picks the name string, from 85 upwards.
        drawTextLine(g, ResourceLoader.strings[85 + info[4]], nameY);
        int textY = nameY + (fontHeight << 1);
        fonts[FONT_MAIN].alignment = 1;
        fonts[FONT_MAIN].wrapText(g, 35, textY, width - 70, 20, ResourceLoader.strings[100 + car].data, wrapScratch, 0);
        fonts[FONT_MAIN].alignment = 0;
    }

    /**
     * The bar is 100 px wide and starts 80 px left of x. Ten empty cells come first, from the
     * image shifted 10 px under a per-cell clip. A clip of level pixels then reveals filled cells,
     * so level 40 shows 4 of 10 filled.
     */
    private void drawBar(Graphics g, int x, int y, int level)
    {
        Image cells = GameCore.resources.getImage(191595249453060L);
        x -= 80;
        for(int i = 0; i < 10; ++i)
        {
            g.setClip(x + i * 10, y, 10, 10);
            g.drawImage(cells, x + i * 10 - 10, y, 0);
        }
        
        g.setClip(x, y, level * 10 / 10, 10);
        
        for(int i = 0; i < 10; ++i)
        {
            g.drawImage(cells, x + i * 10, y, 0);
        }
        
        g.setClip(0, 0, width, height);
    }

    private void drawStandings(Graphics g)
    {
        // Rows are two text lines plus 2 px apart. The third column sits at centerX plus three
        // tenths of the width.
        int lineStep = fontHeight + 2;
        int left = leftMargin();
        int width2 = width / 10;
        useFont(FONT_MAIN);
        SlotPlanner race = AppConfig.race;
        drawBand(g, 47, 0);
        fonts[FONT_MAIN].draw(g, width2 + left + 5, 51, ResourceLoader.strings[51].data);
        // sortMode 1 shows points in the third column with header 138; otherwise it shows times
        // with header 148.
        if (AppConfig.race.sortMode == 1)
        {
            fonts[FONT_MAIN].draw(g, width2 + width2 + centerX + width2 - 3, 51, ResourceLoader.strings[138].data);
        }
        else
        {
            fonts[FONT_MAIN].draw(g, width2 + width2 + centerX + width2 - 3, 51, ResourceLoader.strings[148].data);
        }
        int i = 50 + (lineStep + 4);
        for (int i0 = 0; i0 < 6; i0++)
        {
            drawBand(g, i - 3, 1);
            // The player marker needs both the car id and SlotPlanner.playerRow to match, so a row
            // holding the same car elsewhere gets no marker.
            if (AppConfig.race.rows[i0][0] == AppConfig.race.playerCar && SlotPlanner.playerRow == i0)
            {
                g.drawImage(GameCore.resources.getImage(175514188918240L), left, i, 0);
            }
            if (AppConfig.race.rows[i0][0] == AppConfig.race.rivalCar && SlotPlanner.playerRow != i0)
            {
                fonts[FONT_MAIN].drawBlock(g, 118, i + 2, ResourceLoader.strings[40]);
            }
            // Race type 2 lists no positions. Its time ranking stops after the first row, and a
            // new lap record is shown under it.
            if (AppConfig.race.raceType != 2)
            {
                if (AppConfig.race.rows[i0][0] == AppConfig.race.rivalCar && SlotPlanner.playerRow != i0)
                {
                    fonts[highlightFontIndex].drawNumber(g, left + 5, i, i0 + 1, 1);
                }
                else
                {
                    fonts[FONT_LARGE].drawNumber(g, left + 5, i, i0 + 1, 1);
                }
            }
            if (AppConfig.race.sortMode == 1)
            {
                drawNumber(g, (int) AppConfig.race.rows[i0][1], width2 + width2 + centerX + width2, i + 1, fontIndex);
            }
            else if (AppConfig.race.raceType == 3 && i0 >= 6 - AppConfig.race.eliminatedCount)
            {
                fonts[FONT_MAIN].draw(g, width2 + width2 + centerX + width2 - 3, i + 1, ResourceLoader.strings[21].data);
            }
            else
            {
                drawTime(g, AppConfig.race.rows[i0][1], width2 + width2 + centerX + width2 - 3, i + 1, FONT_MAIN);
            }
            fonts[FONT_MAIN].wrapText(g, width2 + left + 5, i, 90, lineStep * 3, 
                    ResourceLoader.strings[100 + (int) race.rows[i0][0]].data, wrapScratch, 0);
            i += (lineStep << 1) + 2;
            if (AppConfig.race.raceType == 2 && AppConfig.race.sortMode != 1)
            {
                break;
            }
        }
        drawBand(g, i - 3, 0);
        if (AppConfig.race.raceType == 2 && AppConfig.race.sortMode != 1 && AppConfig.race.newLapRecord)
        {
            int bonusY = i + (lineStep << 1);
            fonts[FONT_LARGE].drawCentered(g, width >> 1, bonusY, ResourceLoader.strings[126].data);
            drawTime(g, AppConfig.bestLapTime, (width >> 1) - 17, bonusY + (lineStep << 1), FONT_MAIN);
        }
    }

    /**
     * Draws the items of a menu screen according to its layout type.
     */
    public final void drawMenuItems(Graphics g, int[] items)
    {
        // items is the table row of the current screen, and index 9 picks the menu layout.
        switch (items[9])
        {
            // Layout 5 shows only the selected entry, centred in the large font, with arrows set
            // around its measured width.
            case 5:
            {
                int textId = items[11 + selectedIndex * 3];
                int y = 155;
                if (width < height)
                {
                    y += 80;
                }
                else
                {
                    y += 30;
                }
                fonts[FONT_LARGE].drawWrapped(g, width, y, ResourceLoader.strings[textId].data, wrapScratch, wrapWidth, false);
                int textWidth = fonts[FONT_LARGE].maxWidth;
                drawArrows(g, centerX - (textWidth >> 1), y, textWidth);
                return;
            }
            case 6:
            {
                int span = centerX + 30;
                int x = centerX - (span >> 1);
                int y = 155;
                if (width < height)
                {
                    y += 80;
                }
                else
                {
                    y += 20;
                }
                drawArrows(g, x, y, span);
                return;
            }
            case 7:
            {
                if (screenId() == 41)
                {
                    fonts[FONT_MAIN].drawWrapped(g, width, yOffsets[Y_TOP] + lineOffset() + fontHeight,
                            ResourceLoader.strings[149].data, wrapScratch, wrapWidth, false);
                }
                // Layout 7 centres the whole list vertically. With 7 items and a line height of 15
                // the block is 112 px, so y is 64 on a 240 px screen. Start screens in landscape
                // add a third of y.
                int blockHeight = (largeFontHeight + 1) * items[8];
                int y;
                if (isMainMenu())
                {
                    y = (height - blockHeight) / 2;
                    if (width > height)
                    {
                        y += y / 3;
                    }
                }
                else
                {
                    y = (height - blockHeight) / 2;
                }
                if (screenId() == 52)
                {
                    y += 10;
                }
                for (int i = 0; i < items[8]; i++)
                {
                    // On screen 82 the second entry is drawn on a full-width bar filled with
                    // colour 0.
                    if (screenId() == 82 && i == 1)
                    {
                        g.setColor(0);
                        g.fillRect(0, y, width, largeFontHeight + 2);
                    }
                    if (i == selectedIndex)
                    {
                        fonts[highlightFontIndex].drawCentered(g, width >> 1, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                    }
                    else
                    {
                        fonts[FONT_LARGE].drawCentered(g, width >> 1, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                    }
                    y += largeFontHeight + 1;
                }
                return;
            }
            case 8:
            {
                int y = 40;
                if (width < height)
                {
                    y += 80;
                }
                else
                {
                    y += 40;
                }
                // Values are drawn at a fixed column 36 px from the right edge; unselected labels
                // are indented 10 px.
                int valueX = width - 36;
                for (int i = 0; i < items[8]; i++)
                {
                    int x = leftMargin();
                    int option = items[13 + i * 3];
                    if (i == selectedIndex)
                    {
                        useFont(highlightFontIndex);
                    }
                    else
                    {
                        useFont(FONT_LARGE);
                        x += 10;
                    }
                    // The value field decides the value cell: none for noValue, string 74 plus the
                    // setting for 13, a slider for 0..2, and string 141 plus the setting
                    // otherwise. Entry 4 and the sliders move y down 3 px, and that shift carries
                    // over to the rows below.
                    if (option == noValue)
                    {
                        fonts[fontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                    }
                    else if (option == 13)
                    {
                        fonts[fontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                        fonts[fontIndex].draw(g, valueX, y, ResourceLoader.strings[74 + AppConfig.settings[option]].data);
                    }
                    else if (option == 4)
                    {
                        fonts[fontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                        y += 3;
                        fonts[fontIndex].draw(g, valueX, y, ResourceLoader.strings[141 + AppConfig.settings[option]].data);
                    }
                    else if (option <= 2)
                    {
                        fonts[fontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                        y += 3;
                        drawBar(g, valueX, y, AppConfig.settings[option]);
                    }
                    else
                    {
                        fonts[fontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                        fonts[fontIndex].draw(g, valueX, y, ResourceLoader.strings[141 + AppConfig.settings[option]].data);
                    }
                    y += largeFontHeight - 1;
                }
                break;
            }
            case 9:
            {
                int y = 40;
                int x = leftMargin();
                for (int i = 0; i < items[8]; i++)
                {
                    if (i == selectedIndex)
                    {
                        fonts[highlightFontIndex].draw(g, x, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                    }
                    else
                    {
                        fonts[FONT_LARGE].draw(g, x + 10, y, ResourceLoader.strings[items[11 + 3 * i]].data);
                    }
                    y += largeFontHeight + 1;
                }
                return;
            }
            case 10:
            {
                int span = centerX + 30;
                int x = centerX - (span >> 1);
                int y = 80;
                if (width < height)
                {
                    y += 80;
                }
                else
                {
                    y += 30;
                }
                drawArrows(g, x, y, span);
                return;
            }
            default:
                break;
        }
    }

    public final void loadFonts()
    {
        // Three bitmap fonts: main, large and slot 2, used as the highlight font. extraChars lists
        // the character codes added to the fonts' basic set.
        fonts = new BitmapFont[3];
        BitmapFont.extraChars = new int[]{161, 180, 191, 192, 193, 196, 338, 200, 201, 202, 203, 204, 205, 206, 209, 210, 211, 214,
                217, 218, 220, 212};
        fonts[FONT_MAIN] = new BitmapFont();
        fonts[FONT_MAIN].init(GameCore.resources.getSpriteSheet(21057994471L), 7, 8, 0);
        fonts[FONT_MAIN].letterSpacing = 0;
        fonts[FONT_LARGE] = new BitmapFont();
        fonts[FONT_LARGE].init(GameCore.resources.getSpriteSheet(6574619291585L), 10, 14, 0);
        fonts[2] = new BitmapFont();
        fonts[2].init(GameCore.resources.getSpriteSheet(15758520667983L), 10, 14, 0);
    }

    public static void initLayout()
    {
        // Needs loadFonts to have run first. The copied heights feed most of the layout maths in
        // this class.
        fontHeight = fonts[FONT_MAIN].lineHeight;
        largeFontHeight = fonts[FONT_LARGE].lineHeight;
        yOffsets[Y_TOP] = 35;
        yOffsets[Y_BOTTOM] = 266;
        yOffsets[Y_GAP] = 19;
        // Fills the hashSign placeholder in credits string 145: it is deleted when the developer
        // credit is off, and otherwise replaced by the title from string 146.
        if (AppConfig.devCreditDisabled)
        {
            int pos = ResourceLoader.strings[145].indexOf(hashSign, 0);
            ResourceLoader.strings[145].delete(pos, pos + 1);
            return;
        }
        // Copy the title without its trailing terminator into the placeholder
        byte[] source;
        // The last byte is dropped because strings end with a 0 byte, which would cut the credits
        // text short once spliced in.
        byte[] title = new byte[(source = ResourceLoader.strings[146].data).length - 1];
        System.arraycopy(source, 0, title, 0, title.length);
        ResourceLoader.strings[145].replace(title, hashSign);
    }

    /**
     * The arrow image is a strip of 17 px frames shown through a 17x19 clip. The left arrow uses
     * frame 0 while the selection can move left and frame 2 at the first entry; the right arrow
     * uses frame 1, and frame 3 at the last entry.
     */
    private void drawArrows(Graphics g, int x, int y, int span)
    {
        Image arrows = GameCore.resources.getImage(191338727465186L);
        if (selectedIndex != 0)
        {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrows, x - 17 - 5, y, 0);
        }
        else
        {
            g.setClip(x - 17 - 5, y, 17, 19);
            g.drawImage(arrows, x - 17 - 5 - 34, y, 0);
        }
        if (selectedIndex < screenTable[screenIndex][8] - 1)
        {
            g.setClip(x + span + 5, y, 17, 19);
            g.drawImage(arrows, x + span + 5 - 17, y, 0);
        }
        else
        {
            g.setClip(x + span + 5, y, 17, 19);
            g.drawImage(arrows, x + span + 5 - 51, y, 0);
        }
        g.setClip(0, 0, width, height);
    }

    // Reads the shape's point pairs and moves them to its minimum corner
    private int[] parseShape(ByteRange shape)
    {
        int coords;
        // The count read at byte 9 is divided by 6 and then by 4 and rounded down to an even
        // number; 21 becomes 20. Each pair takes 48 bytes from byte 13: x, y at 8 bytes further
        // on, then 40 skipped bytes.
        if ((coords = ByteUtils.readInt(shape.data, shape.offset + 9) / 6 / 4) % 2 != 0)
        {
            coords--;
        }
        int[] points = new int[coords];
        int offset = 13;
        for (int i = 0; i < coords; i++)
        {
            // The cast binds before the division, so the float is truncated and then
            // integer-divided by scale: 1260.7 gives 1260, then 50.
            points[i++] = (int) ByteUtils.readFloat(shape, shape.offset + offset) / scale;
            offset += 8;
            points[i] = (int) ByteUtils.readFloat(shape, shape.offset + offset) / scale;
            offset += 4;
            offset += 36;
        }
        int lowX = Integer.MAX_VALUE;
        int lowY = Integer.MAX_VALUE;
        for (int i = 0; i < coords; i += 2)
        {
            int px;
            if ((px = points[i]) < lowX)
            {
                lowX = px;
            }
            int py;
            if ((py = points[i + 1]) < lowY)
            {
                lowY = py;
            }
        }
        // Shifting every point by the minimum corner puts the outline's top-left at 0,0 for
        // TrackRenderer positioning.
        minX = lowX;
        minY = lowY;
        for (int i = 0; i < coords; i += 2)
        {
            points[i] -= minX;
            points[i + 1] -= minY;
        }
        return points;
    }

    private void setShape(int track)
    {
        // The outline is parsed only when the track changes. showOutline is still forced on each
        // time, which overrides setting 11 until applyOptions runs again.
        if (shapeId != track)
        {
            vertices = parseShape(loadShape((byte) track));
            TrackRenderer.setShape(vertices);
            shapeId = track;
        }
        TrackRenderer.showOutline = true;
    }

    public final void drawShape(Graphics g, int shape)
    {
        setShape(shape);
        // Centres the renderer's box on screen, 10 px lower than the centre.
        TrackRenderer.setPosition(centerX - (TrackRenderer.width >> 1), centerY - (TrackRenderer.height >> 1) + 10);
        TrackRenderer.draw(g, vertices, 16777215);
    }

    /**
     * Turns every renderer layer on, then turns off each layer whose setting (6 to 12) is 0. The
     * ghost is also off in race type 2.
     */
    public static void applyOptions()
    {
        TrackRenderer.showGrid = true;
        TrackRenderer.showGhost = true;
        TrackRenderer.showShading = true;
        TrackRenderer.showMarkers = true;
        TrackRenderer.showTrail = true;
        TrackRenderer.showOutline = true;
        TrackRenderer.showLights = true;
        if (AppConfig.race.raceType == 2)
        {
            TrackRenderer.showGhost = false;
        }
        else if (AppConfig.settings[7] == 0)
        {
            TrackRenderer.showGhost = false;
        }
        if (AppConfig.settings[6] == 0)
        {
            TrackRenderer.showGrid = false;
        }
        if (AppConfig.settings[7] == 0)
        {
            TrackRenderer.showGhost = false;
        }
        if (AppConfig.settings[12] == 0)
        {
            TrackRenderer.showLights = false;
        }
        if (AppConfig.settings[8] == 0)
        {
            TrackRenderer.showShading = false;
        }
        if (AppConfig.settings[9] == 0)
        {
            TrackRenderer.showMarkers = false;
        }
        if (AppConfig.settings[10] == 0)
        {
            TrackRenderer.showTrail = false;
        }
        if (AppConfig.settings[11] == 0)
        {
            TrackRenderer.showOutline = false;
        }
    }

    public final void drawCupResult(Graphics g)
    {
        int cup = AppConfig.race.cup;
        fontIndex = FONT_LARGE;
        int y = fonts[fontIndex].drawWrapped(g, width, 60, ResourceLoader.strings[AppConfig.race.cupNameText(cup)].data, wrapScratch, wrapWidth, false);
        fontIndex = FONT_MAIN;
        y += 15;
        TextBlock points = new TextBlock(ResourceLoader.strings[25].data);
        points.replace(String.valueOf(AppConfig.race.currentCupPoints()).getBytes(), hashSign);
        int nextY = fonts[fontIndex].drawWrapped(g, width, y, points.data, wrapScratch, wrapWidth, false);
        nextY += 5;
        int rating;
        // The medal is shown only when the points earn one (not -1) that beats previousMedal, so a
        // repeat medal shows no medal.
        if ((rating = AppConfig.race.medalFor(cup, AppConfig.race.currentCupPoints())) != -1 && rating > AppConfig.race.previousMedal)
        {
            drawMedal(g, centerX - 11, nextY, rating);
            nextY += 32;
            drawTextLine(g, ResourceLoader.strings[77 + rating], nextY);
            int lineY = nextY + fontHeight;
            drawTextLine(g, ResourceLoader.strings[80], lineY);
        }
    }

    public final void drawNextRace(Graphics g)
    {
        int cup = AppConfig.race.cup;
        int raceIndex = AppConfig.race.raceIndex;
        int track = AppConfig.race.trackOf(cup, raceIndex);
        fontIndex = FONT_LARGE;
        int y = fonts[fontIndex].drawWrapped(g, width, 40, ResourceLoader.strings[AppConfig.race.cupNameText(cup)].data, wrapScratch, wrapWidth, false);
        fontIndex = FONT_MAIN;
        TextBlock stage = new TextBlock(ResourceLoader.strings[139].data);
        // Race number (1-based) and race count of the cup fill the stage template in that order.
        stage.replace(String.valueOf(raceIndex + 1).getBytes(), hashSign);
        stage.replace(String.valueOf(AppConfig.race.raceCount(cup)).getBytes(), hashSign);
        drawTextLine(g, stage, y);
        drawShape(g, track);
        int nameY = 155;
        if (width < height)
        {
            nameY += 80;
        }
        fontIndex = FONT_LARGE;
        drawTextLine(g, ResourceLoader.strings[91 + track], nameY);
        fontIndex = FONT_MAIN;
        int lineY = nameY + (largeFontHeight + 1);
        drawTextLine(g, ResourceLoader.strings[35 + AppConfig.race.raceTypeOf(cup, raceIndex)], lineY);
    }

    // Draws the title, the current mode and the soft key labels
    public final void drawSoftKeys(Graphics g)
    {
        int[] state = screenTable[screenIndex];
        pushFont();
        int title = state[2];
        int subtitle = -1;
        int y = lineOffset();
        // In a game mode the table title moves down as a subtitle, and the mode name (32, 33 or
        // 34, as on the start menu) becomes the heading.
        switch (AppConfig.race.gameMode)
        {
            case 0:
                subtitle = title;
                title = 32;
                break;
            case 1:
                subtitle = title;
                title = 33;
                break;
            case 2:
                subtitle = title;
                title = 34;
                break;
            default:
                break;
        }
        if (title != 0 && !isMainMenu())
        {
            fonts[FONT_LARGE].draw(g, leftMargin(), y, ResourceLoader.strings[title].data);
            y += largeFontHeight + lineOffset();
            drawBand(g, y, 0);
        }
        y += 5;
        if (subtitle != -1)
        {
            fonts[FONT_MAIN].draw(g, leftMargin(), y, ResourceLoader.strings[subtitle].data);
        }
        useFont(FONT_MAIN);
        int left;
        // The left label is hidden for locked entries; the right label is always drawn when set.
        if ((left = state[3]) != 0 && !itemLocked)
        {
            fonts[fontIndex].draw(g, leftSoftKeyX(left), getContentBottomY(), ResourceLoader.strings[left].data);
        }
        int right;
        if ((right = state[5]) != 0)
        {
            fonts[fontIndex].draw(g, rightSoftKeyX(right), getContentBottom(), ResourceLoader.strings[right].data);
        }
        popFont();
    }

    @Override
    public final int getContentBottom()
    {
        // Landscape screens push the bottom line down by one large-font line plus the line offset.
        int y = super.getContentBottom();
        if (width > height)
        {
            y += largeFontHeight + lineOffset() + 5;
        }
        return y;
    }

    // Scrolling checkerboard with a tiled logo on top
    public final void drawBackdrop(Graphics g)
    {
        int dark = 1658247;
        int light = 2056873;
        // Cells are 24x20, each made of four 12x10 rectangles in two colours. Starting one cell
        // off-screen keeps the edges covered while the offsets move up to one period.
        for (int y = -20; y < height; y += 20)
        {
            for (int x = -24; x < width; x += 24)
            {
                g.setColor(dark);
                g.fillRect(x + bgOffsetX, y + bgOffsetY, 12, 10);
                g.setColor(light);
                g.fillRect(x + 12 + bgOffsetX, y + bgOffsetY, 12, 10);
                g.setColor(light);
                g.fillRect(x + bgOffsetX, y + 10 + bgOffsetY, 12, 10);
                g.setColor(dark);
                g.fillRect(x + 12 + bgOffsetX, y + 10 + bgOffsetY, 12, 10);
            }
        }
        Image image;
        if ((image = GameCore.resources.getImage(191405198143912L)) != null)
        {
            int imageWidth = image.getWidth();
            int imageHeight;
            // -(h) << 1 gives -2h. The logo is tiled every 2w by 2h with a second copy offset by
            // w,h, which makes a diagonal pattern.
            for (int y = -(imageHeight = image.getHeight()) << 1; y < height; y += imageHeight << 1)
            {
                for (int x = -imageWidth << 1; x < width; x += imageWidth << 1)
                {
                    g.drawImage(image, x + logoOffsetX, y + logoOffsetY, 0);
                    g.drawImage(image, x + imageWidth + logoOffsetX, y + imageHeight + logoOffsetY, 0);
                }
            }
            // The logo drifts 1 px per frame and the checkerboard 2 px, each wrapping at its own
            // period so the movement is seamless.
            logoOffsetX++;
            logoOffsetX %= imageWidth << 1;
            logoOffsetY++;
            logoOffsetY %= imageHeight << 1;
        }
        bgOffsetX += 2;
        bgOffsetX %= 24;
        bgOffsetY += 2;
        bgOffsetY %= 20;
    }

    /**
     * Three 1 px lines in the chosen palette set, inset by the left margin on both sides.
     */
    public final void drawBand(Graphics g, int y, int colorSet)
    {
        int left = leftMargin();
        int[] lineColors = paletteSets[colorSet];

        for(int i = 0; i < 3; ++i)
        {
            g.setColor(lineColors[i]);
            g.fillRect(left, y + i, width - left - left, 1);
        }
    }

    public final void drawText(Graphics g, byte[] text, int y, int arrowOffsetX)
    {
        drawScrollText(g, text, y, arrowOffsetX, BitmapFont.maxY, 0);
    }

    // Draws '|'-separated text and the scroll arrows; returns the y below the text
    public final int drawScrollText(Graphics g, byte[] text, int y, int arrowOffsetX, int bottomY, int extraHeight)
    {
        int lineStart = 0;
        int widest = 0;
        int lineCount = 0;
        // Splits text at 124 or at the 0 terminator. Each piece is copied into lineBuffer with its
        // own 0 and drawn wrapped below the last. The text needs a 0 byte or the loop runs past
        // its end.
        for(int i = 0; ; ++i)
        {
            if(text[i] == 124 || text[i] == 0)
            {
                System.arraycopy(text, lineStart, lineBuffer, 0, i - lineStart);
                lineBuffer[i - lineStart] = 0;
                y = fonts[fontIndex].drawWrapped(g, width, y, lineBuffer, wrapScratch, textAreaWidth, false);
                lineStart = i + 1;
                
                if(fonts[fontIndex].maxWidth > widest)
                    widest = fonts[fontIndex].maxWidth;
                lineCount++;
                if(text[i] == 0)
                    break;
            }
        }

        // The widest line and the line count of the whole text are left in the font, overwriting
        // the values from the last piece.
        fonts[fontIndex].maxWidth = widest;
        fonts[fontIndex].lineCount = lineCount;
        g.setColor(42669);
        int arrowX = (width >> 1) + 5 + arrowOffsetX;
        int arrowY = height - 10;
        // A down arrow shows while the text plus extraHeight reaches bottomY. An up arrow shows
        // once scrollOffset is below 0. Each arrow is drawn as four lines of a small triangle.
        if(y + extraHeight >= bottomY)
        {
            for(int i = 0; i < 4; ++i)
            {
                g.drawLine(arrowX - 10 + i, arrowY + 4 - i, arrowX - 10 - i, arrowY + 4 - i);
            }
            canScrollDown = true;
        } else
        {
            canScrollDown = false;
        }

        if(scrollOffset < 0)
        {
            for(int i = 0; i < 4; ++i)
            {
                g.drawLine(arrowX + i, arrowY + i, arrowX - i, arrowY + i);
            }
            canScrollUp = true;
        } else
        {
            canScrollUp = false;
        }

        return y;
    }

    public final void drawLoadingScreen(Graphics g, int progress)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        drawBackdrop(g);

        useFont(FONT_LARGE);
        fonts[fontIndex].draw(g, leftMargin(), yOffsets[Y_TOP] - 17, ResourceLoader.strings[7].data);

        pushFont();
        useFont(FONT_LARGE);
        popFont();
        
        drawProgress(g, progress);
    }

    public final void drawProgressBar(Graphics g, int progress, boolean showLabel, boolean clearLabel)
    {
        final int barMinWidth = 220;
        final int barHeight = 3;

        // The bar sits just above the bottom line offset. Its fill is 220*progress/100 px, so 50
        // gives 110 px.
        int barY = height - lineOffset();
        barY -= barHeight + 1;
        int barX = (width - barMinWidth) / 2;

        int barBorder = colors[8];
        g.setColor(barBorder);
        g.drawRect(barX - 1, barY - 1, barMinWidth + 1, barHeight + 1);

        int barFill = 10526880;
        g.setColor(barFill);
        g.fillRect(barX, barY, (barMinWidth * progress) / 100, barHeight);

        // Drawing stops after the bar when the fonts or strings are not loaded yet, or when no
        // label is wanted.
        if(fonts == null || fonts[FONT_MAIN] == null || ResourceLoader.strings == null || !showLabel)
        {
            return;
        }

        pushFont();
        useFont(FONT_MAIN);

        int labelWidth = fonts[fontIndex].width(ResourceLoader.strings[7]) + 4;
        // clearLabel blanks the label area before it is drawn again, so earlier text doesn't show
        // through.
        if(clearLabel)
        {
            g.setColor(0);
            g.fillRect(barX + barMinWidth - labelWidth - 1, barY - 9, labelWidth, 7);
        }

        fonts[fontIndex].drawBlock(g, barX + barMinWidth - labelWidth + 1, barY - 12, ResourceLoader.strings[7]);
        popFont();
    }

    public final void drawProgress(Graphics g, int progress)
    {
        drawProgressBar(g, progress, true, false);
    }

    public final int drawLanguageMenu(Graphics g, int languageMask, int key)
    {
        final String[] languages = {
            "English",
            "Fran\u00e7ais",
            "Italiano",
            "Deutsch",
            "Espa\u00f1ol",
            "Dutch",
            "Portuguese"
        };
        final String[] selectText = {
            "SELECT",
            "SELECT.",
            "SEL.",
            "AUSW.",
            "SELEC.",
            "",
            ""
        };
        final String[] backText = {
            "EXIT",
            "QUITTER",
            "ESCI",
            "BEENDEN",
            "SALIR",
            "",
            ""
        };

        // Returns -1 while browsing, 1 when a select bit (0x10 or 0x100) is set, after storing
        // cursor as the language, and 0 for 0x200 alone.
        int result = -1;
        int firstEnabled = ByteUtils.lowestSetBit(languageMask);
        int lastEnabled = ByteUtils.highestSetBit(languageMask);

        // The list is redrawn only when needsRedraw is set; key handling below runs on every call.
        if(GameCore.needsRedraw)
        {
            GameCore.needsRedraw = false;
            Font _regular = Font.getFont(Font.FACE_PROPORTIONAL,
                                 Font.STYLE_PLAIN,
                                 Font.SIZE_SMALL);
            
            int lineHeight = _regular.getHeight();
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);

            // Language list centred vertically, selected entry boxed
            int boxWidth = width - 8;
            // The start height is worked out from lastEnabled, not from the number of enabled
            // entries.
            int menuY = centerY - lineHeight - ((lineHeight + 4) * lastEnabled >> 1);

            g.setFont(_regular);
            for(int i = firstEnabled; i <= lastEnabled; i++)
            {
                if(ByteUtils.isEnabled(languageMask, i))
                {
                    int textWidth = g.getFont().stringWidth(languages[i]);
                    
                    // The selected language sits in three nested rounded boxes (border, panel,
                    // inner) and is drawn in the highlight colour.
                    if(cursor == i)
                    {
                        g.setColor(textColor);
                        int boxY = menuY - 3;
                        g.setColor(borderColor);
                        g.fillRoundRect(4, boxY, boxWidth, lineHeight + 6, 16, 16);
                        g.setColor(panelColor);
                        g.fillRoundRect(5, boxY + 1, boxWidth - 2, lineHeight + 4, 16, 16);
                        g.setColor(innerPanelColor);
                        g.fillRoundRect(6, boxY + 2, boxWidth - 4, lineHeight + 2, 16, 16);
                        g.setColor(highlightColor);
                    }
                    else
                    {
                        g.setColor(textColor);
                    }
                    
                    g.drawString(languages[i], width - textWidth >> 1, menuY, 0);
                    menuY += lineHeight + 4;
                }
            }

            // Soft key hints
            g.setColor(textColor);
            // Soft key labels follow the language under the cursor, not the language currently
            // set.
            g.drawString(selectText[cursor], leftLabelX(g, selectText[cursor]), getContentBottomY(), 0);
            g.drawString(backText[cursor], rightLabelX(g, backText[cursor]), getContentBottom(), 0);
        }

        // Up/down navigation skips disabled entries
        if(GameCore.keyState == 1)
        {
            // Keys 1 and 2 move the cursor and skip cleared mask bits. With bits 0, 2 and 4 set,
            // moving down from 2 passes 3 and stops at 4. The bounds checks keep the cursor
            // between the first and last set bits.
            if(key == 1)
            {
                GameCore.keyState = 0;
                if(cursor > firstEnabled)
                {
                    do
                    {
                        cursor--;
                    }
                    while(ByteUtils.isEnabled(languageMask, cursor) == false);
                }
            }
            else if(key == 2)
            {
                GameCore.keyState = 0;
                if(cursor < lastEnabled)
                {
                    do
                    {
                        cursor++;
                    }
                    while(ByteUtils.isEnabled(languageMask, cursor) == false);
                }
            }
        }

        if((key & 0x10) != 16 && (key & 0x100) != 256)
        {
            if((key & 0x200) == 512)
            {
                GameCore.lastKey = 0;
                GameCore.keyState = 0;
                result = 0;
            }
        }
        else
        {
            GameCore.lastKey = 0;
            GameCore.keyState = 0;
            GameCore.resources.language = cursor;
            result = 1;
        }

        return result;
    }
    
    public final int drawAudioPrompt(Graphics g, int keys)
    {
        final String[] question = {
            "Enable Audio?",
            "Activer l'Audio?",
            "Attiva l'Audio?",
            "Ton anschalten?",
            "\u00bfPermitir Sonido?",
            "",
            ""
        };
        final String[] selectText = {
            "Yes",
            "Oui",
            "S\u00ec",
            "Ja",
            "S\u00ed",
            "",
            ""
        };
        final String[] backText = {
            "No",
            "Non",
            "No",
            "Nein",
            "No",
            "",
            ""
        };

        // Returns -1 while waiting, 50 on a select bit and 0 on 0x200 alone, with the same key
        // bits as the language menu.
        int result = -1;

        if(GameCore.needsRedraw)
        {
            GameCore.needsRedraw = false;
            Font _regular = Font.getFont(Font.FACE_PROPORTIONAL,
                                 Font.STYLE_PLAIN,
                                 Font.SIZE_SMALL);
            g.setColor(backgroundColor);
            g.fillRect(0, 0, width, height);

            int boxX = centerX - 32;
            int boxY = centerY - 48;
            g.setColor(borderColor);
            g.fillRoundRect(boxX - 1, boxY - 1, 66, 66, 16, 16);
            g.setColor(panelColor);
            g.fillRoundRect(boxX, boxY, 64, 64, 16, 16);
            g.setColor(innerPanelColor);
            g.fillRoundRect(boxX + 2, boxY + 2, 60, 60, 16, 16);
            
            // Musical note icon: shadow first, then the note itself
            g.setColor(borderColor);
            boxY += 2;
            g.fillArc(boxX + 12, boxY + 36, 16, 16, 0, 360);
            g.fillArc(boxX + 36, boxY + 32, 16, 16, 0, 360);
            g.drawLine(boxX + 12 + 8, boxY + 36 + 8, boxX + 12 + 16, boxY + 36 + 8);
            g.drawLine(boxX + 36 + 8, boxY + 32 + 8, boxX + 36 + 16, boxY + 32 + 8);
            g.fillRect(boxX + 24, boxY + 12, 4, 34);
            g.fillRect(boxX + 24, boxY + 12, 24, 4);
            g.fillRect(boxX + 48, boxY + 12, 4, 26);
            
            g.setColor(panelColor);
            boxX -= 2;
            boxY -= 2;
            g.fillArc(boxX + 12, boxY + 36, 16, 16, 0, 360);
            g.fillArc(boxX + 36, boxY + 32, 16, 16, 0, 360);
            g.fillRect(boxX + 24, boxY + 12, 4, 34);
            g.fillRect(boxX + 24, boxY + 12, 24, 4);
            g.fillRect(boxX + 48, boxY + 12, 4, 26);
            
            int menuY = boxY + 72;

            g.setFont(_regular);
            g.setColor(textColor);
            int textWidth = g.getFont().stringWidth(question[cursor]);
            g.drawString(question[cursor], width - textWidth >> 1, menuY, 0);

            // Soft key hints
            if(!GameCore.audioEnabled())
            {
                g.setColor(textColor);
                g.drawString(selectText[cursor], leftLabelX(g, selectText[cursor]), getContentBottomY(), 0);
                g.drawString(backText[cursor], rightLabelX(g, backText[cursor]), getContentBottom(), 0);
            }
        }

        if((keys & 0x10) != 16 && (keys & 0x100) != 256)
        {
            if((keys & 0x200) == 512)
            {
                GameCore.lastKey = 0;
                GameCore.keyState = 0;
                result = 0;
            }
        }
        else
        {
            GameCore.lastKey = 0;
            GameCore.keyState = 0;
            result = 50;
        }

        return result;
    }

    public final void drawHint(Graphics g, int y)
    {
        fonts[FONT_LARGE].drawWrapped(g, width, y, ResourceLoader.strings[173].data, wrapScratch, textAreaWidth, false);
    }

    public final void drawFooter(Graphics g, int y)
    {
        fonts[FONT_LARGE].drawWrapped(g, width, y, ResourceLoader.strings[26].data, wrapScratch, textAreaWidth, false);
    }

    /**
     * Fixed disclaimer on black, wrapped 50 px wider than other text, with an OK label in the
     * bottom-left corner.
     */
    public final void drawDisclaimer(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        
        fonts[FONT_MAIN].drawWrapped(g, width, 30,
                new TextBlock("YOU ARE ABOUT TO USE A THIRD PARTY APPLICATION THAT IS NOT OWNED OR DEVELOPED BY NOKIA. NOKIA SHALL HAVE NO LIABILITY FOR ANY ASPECT OF THE APPLICATION WHATSOEVER, INCLUDING WITHOUT LIMITATION ITS PERFORMANCE, INTELLECTUAL PROPERTY RIGHTS OR SUPPORT. BY CONTINUING TO PLAY THE GAME YOU ACKNOWLEDGE THAT YOU HAVE READ AND UNDERSTAND, AND THAT YOU AGREE TO BE BOUND BY THE TERMS ABOVE.").data,
                wrapScratch, wrapWidth + 50, false);

        fonts[FONT_MAIN].draw(g, 1, height - 10, new TextBlock("OK").data);
    }
}
