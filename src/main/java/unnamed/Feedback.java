package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Manages the game's audio and vibration session.
 * 
 * This class handles sound playback and vibration feedback for the game.
 */
public final class Feedback {

	/** Controls audio playback */
	private SoundPlayer soundPlayer;

	/** Controls device vibration feedback */
	private VibrationController vibrationController;

	/** Flag indicating if the device supports vibration */
	public boolean vibrationSupported;

	/** Index of the queued state, or -1 if none */
	private int followUpIndex = -1;

	/** Flag indicating that the queued state was set since the last poll */
	private boolean followUpJustQueued = false;

	/** Reference to the main application midlet */
	public static MIDlet midlet;

	/**
	 * Initializes the game session with the specified configuration.
	 * 
	 * @param soundCount Configuration value passed to the sound player
	 */
	public final void init(int soundCount) {
		// Initialize sound player with configuration
		soundPlayer = new SoundPlayer();
		soundPlayer.init(soundCount);

		// Initialize vibration controller
		vibrationController = new VibrationController();
		// Set up before the support check; if unsupported it is dropped, and vibrate and
		// cancelVibration then do nothing.
		vibrationController.init(Display.getDisplay(midlet), 0);

		// Check if device supports vibration
		vibrationSupported = VibrationController.isSupported();

		// Disable vibration controller if not supported
		if (!vibrationSupported) {
			vibrationController = null;
		}
	}

	/**
	 * Triggers device vibration if supported and enabled.
	 * 
	 * @param duration Vibration duration
	 */
	public final void vibrate(int duration) {
		// Vibrates only while settings[3] is non-zero and the canvas is not hidden.
		if (vibrationController != null && AppConfig.settings[3] != 0 && GameCore.hidden == 0) {
			vibrationController.queue(duration);
		}
	}

	/**
	 * Updates the sound player and the vibration controller.
	 */
	public final void update() {
		// Update sound player state
		soundPlayer.update();

		// Update vibration controller if available
		if (vibrationController != null) {
			vibrationController.tick();
		}
	}

	/**
	 * Stops vibration.
	 */
	public final void stopVibration() {
		cancelVibration();
	}

	/**
	 * Stops the vibration controller if available.
	 */
	private void cancelVibration() {
		// Stop vibration if active
		if (vibrationController != null) {
			vibrationController.cancel();
		}
	}

	/**
	 * Polls the session for updates.
	 * 
	 * @return Always 0
	 */
	public final int poll() {
		// Does the same updates as update, so calling both in one frame updates the sound player
		// twice.
		soundPlayer.update();

		// Update vibration controller if available
		if (vibrationController != null) {
			vibrationController.tick();
		}

		// Handle queued state
		if (followUpIndex != -1) {
			// The isPlaying check is never made on the poll that follows queueing, only on later
			// ones.
			if (followUpJustQueued) {
				// Wait one poll after queueing
				followUpJustQueued = false;
				soundPlayer.update();
			} else {
				// Play the follow-up sound once the pending sound has stopped
				if (!isPlaying(OverlayRenderer.signSounds[followUpIndex])) {
					// Goes through playSound, so the follow-up is skipped when its volume is 0,
					// the canvas is hidden or it is already playing; the queue is cleared either
					// way.
					playSoundOnce(OverlayRenderer.signFollowUpSounds[followUpIndex]);
					followUpIndex = -1;
				}
			}
		}
		return 0;
	}

	/**
	 * Loads sounds through the sound player.
	 * 
	 * @param loader   The resource loader
	 * @param soundIds Identifiers of the sounds to load
	 * @param types    Flags passed to the sound player
	 * @return Result of the sound player's load
	 */
	public final int load(ResourceLoader loader, long[] soundIds, int[] types) {
		return soundPlayer.load(loader, soundIds, types);
	}

	/**
	 * Starts playback of the specified sound.
	 * 
	 * @param soundId   Identifier of the sound to play
	 * @param volume    Value taken from the sound settings
	 * @param loops     Value passed on to the sound player
	 */
	final void startSound(int soundId, int volume, int loops) {
		// Start playback through the sound player
		soundPlayer.play(soundId, volume, loops);
	}

	/**
	 * Checks if the specified sound is currently playing.
	 * 
	 * @param soundId Identifier of the sound to check
	 * @return true if the sound is currently playing, false otherwise
	 */
	public final boolean isPlaying(int soundId) {
		return soundPlayer.isPlaying(soundId);
	}

	/**
	 * Sets the volume for sound playback.
	 * 
	 * @param volume Volume level
	 */
	public final void setVolume(int volume) {
		soundPlayer.setVolume(volume);
	}

	/**
	 * Re-applies the volume setting of the given sound to the sound player, and starts that sound (looped)
	 * if it was refused while its volume was 0.
	 * 
	 * @param sound Sound index whose volume setting applies
	 */
	public final void setLevel(int sound) {
		// Volume is set from the sound's own slot, but playSound starts the sound only if it is
		// not already playing and its volume is non-zero.
		soundPlayer.setVolume(AppConfig.settings[Engine.volumeSlot[sound]]);
		playSound(sound, -1);
	}

	/**
	 * Pauses sound playback.
	 */
	public final void pause() {
		soundPlayer.requestPause();
	}

	/**
	 * Resumes sound playback.
	 */
	public final void resume() {
		soundPlayer.requestResume();
	}

	/**
	 * Stops the sound player.
	 */
	public final void stopSound() {
		soundPlayer.stop();
	}

	/**
	 * Gets the index of the currently playing sound.
	 * 
	 * @return Value reported by the sound player
	 */
	public final int getPlayingIndex() {
		return soundPlayer.getPlayingIndex();
	}

	/**
	 * Plays a sound if sound is enabled in config
	 * 
	 * @param sound The sound index for config lookup
	 * @param loops Value passed on as the playback priority
	 */
	public final void playSound(int sound, int loops) {
		// Already-playing sounds are not restarted. While racePhase is 2 only sounds whose volume
		// slot is 0 may start.
		if (AppConfig.settings[Engine.volumeSlot[sound]] != 0 && GameCore.hidden == 0 && !isPlaying(sound)
				&& (AppConfig.racePhase != 2 || Engine.volumeSlot[sound] == 0)) {
			startSound(sound, AppConfig.settings[Engine.volumeSlot[sound]], loops);
		}
	}

	/**
	 * Plays a one-shot sound effect
	 * 
	 * @param soundId The sound identifier to play
	 */
	public final void playSoundOnce(int soundId) {
		playSound(soundId, 1);
	}

	/**
	 * Queues a state index for processing during later polls
	 * 
	 * @param index The state index to queue
	 */
	public final void queueFollowUpSound(int index) {
		// A second call before the follow-up plays replaces the first index.
		followUpIndex = index;
		followUpJustQueued = true;
	}
}
