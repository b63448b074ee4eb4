package unnamed;

/**
 * Turns key input into throttle, brake and steering for the driver.
 * With the auto-accelerate option on (settings[4]), the throttle stays
 * on until the player brakes, and comes back on once the brake has been
 * released for a while and the steering is near straight.
 */
public final class PlayerControls extends UpdateTask {
    public static Car driver = null;
    private static boolean autoThrottle;

    private boolean brakeKey;
    private boolean steerLeftKey;
    private boolean steerRightKey;
    private boolean throttleKey;
    private long autoThrottleResumeTime;

    public static void attach(final Car target) {
	PlayerControls.driver = target;
    }

    public final void release() {
	PlayerControls.driver = null;
    }

    public final void reset() {
	PlayerControls.autoThrottle = true;
	this.throttleKey = false;
	this.brakeKey = false;
	this.steerRightKey = false;
	this.steerLeftKey = false;
	this.autoThrottleResumeTime = 0L;
    }

    public static void enableAutoThrottle() {
	PlayerControls.autoThrottle = true;
    }

    public final void onUpdate() {
	// Input is read only in race phase 1 while the player drives. At any other time the driver
	// values are left untouched.
	if(!(AppConfig.racePhase == 1 && AppConfig.race.player.controlState == 0)) return;
	final int keys = GameCore.heldKeys;
	this.brakeKey = (keys & 2) == 2;
	// Key bit 1 or bit 64 counts as throttle.
	this.throttleKey = (keys & 1) == 1 || (keys & 64) == 64;
	if(AppConfig.settings[4] == 1) {
	    if(this.brakeKey) {
		PlayerControls.autoThrottle = false;
		this.throttleKey = false;
		// Braking turns auto throttle off, and it can only come back 500 ms after the brake was
		// last held.
		this.autoThrottleResumeTime = AppConfig.currentTime + 500L;
	    }
	    else if(this.throttleKey) PlayerControls.autoThrottle = true;
	    if(PlayerControls.autoThrottle) {
		this.throttleKey = true;
	    }
	    // re-enable once the brake delay has passed and the steering is near straight
	    if(!PlayerControls.autoThrottle && this.autoThrottleResumeTime != 0L && AppConfig.currentTime > this.autoThrottleResumeTime && Math.abs(driver.steering) < 0.1F) {
		PlayerControls.autoThrottle = true;
		this.throttleKey = true;
		this.autoThrottleResumeTime = 0L;
	    }
	}
	else PlayerControls.autoThrottle = false;
	this.steerLeftKey = (keys & 4) == 4;
	this.steerRightKey = (keys & 8) == 8;
	driver.throttle = 0.0F;
	driver.brake = 0.0F;
	// Brake takes priority over throttle.
	if(this.brakeKey) driver.brake = 1.0F;
	else if(this.throttleKey) driver.throttle = 1.0F;

	if(this.steerLeftKey) driver.steering = 0.15F;
	else if(this.steerRightKey) driver.steering = -0.15F;
	// Coasting above half speed boosts the steering by the speed ratio minus 0.5, so a ratio of
	// 0.8 multiplies it by 1.3. It also tries a backfire.
	if(!(PlayerControls.autoThrottle || this.throttleKey || this.brakeKey) && driver.speedRatio() > 0.5F) {
	    driver.steering *= 1.0F + (driver.speedRatio() - 0.5F);
	    AppConfig.race.player.triggerBackfire();
	}
	if(this.throttleKey || PlayerControls.autoThrottle) {
	    // The throttle clears the cooldown so that the next coast can backfire again.
	    PlayerCarView.resetCooldown();
	    if(!AppConfig.feedback.isPlaying(1)) AppConfig.feedback.playSoundOnce(1);
	}
	else if(!this.throttleKey && !PlayerControls.autoThrottle && AppConfig.feedback.isPlaying(1)) AppConfig.feedback.stopSound();
	// The steering is halved every update, so a held key gives 0.075. After release it decays from
	// 0.075 to 0.0375 and so on.
	driver.steering *= 0.5F;
	driver.steering = MathUtil.clamp(driver.steering);
    }
}
