/*
 * Drives the vibrator through a Display shared by all instances: init sets it and a mode, queue
 * adds units, and each tick spends them; mode 0 spends all units at once as milliseconds, mode 1
 * one per tick as a 500 ms pulse.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class VibrationController {

    private static Display display;
    private int pending;
    private boolean pulsing;
    private int mode; 
    private boolean suspended;

    public final void init(Display disp, int vibrationMode) {
        display = disp;
        mode = vibrationMode;
    }

    public static boolean isSupported() {
        // vibrate(0) reports false when there is no controllable vibrator, and also stops any
        // running vibration.
        if (display == null || !display.vibrate(0)) {
            return false;
        }
        final String platform;
        if ((platform = System.getProperty("microedition.platform")).startsWith("Nokia") && !platform.startsWith("NokiaN70")) {
            return false;
        }
        return true;
    }

    public final void queue(int value) {
        pending += value;
    }

    public final void resume() {
        suspended = false;
    }

    public final void cancel() {
        try {
        	display.vibrate(0);
            pending = 0;
            pulsing = false;
         } catch (Exception e) {
        }
    }

    public final int tick() {
    	if (!suspended) {
   		if (mode == 1) {
   			if (pending > 0) {
				--pending;
            // On the last unit while a pulse is running, vibration is stopped rather than
            // restarted.
            if (pulsing && pending == 0) {
                cancel();
            } else {
				vibrate(500);
			}
   			}
    		} else if (mode == 0 && pending > 0) {
    				vibrate(pending);
    				pending = 0;
    			}
    	}
    	return 0;
    }
    private void vibrate(int duration) {
    	try {
        		display.vibrate(duration);
        		pulsing = (duration > 0);
        		} catch (Exception e) {
        	}
    }
    
}
