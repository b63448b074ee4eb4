package unnamed;

/**
 * Turns key input into throttle, brake and steering for the driver.
 * With the auto-accelerate option on (highScores[4]), the throttle stays
 * on until the player brakes, and comes back on once the brake has been
 * released for a while and the steering is near straight.
 */
public final class PlayerControls extends UpdateTask {
    public static Car driver = null;
    private static boolean centeringActive;

    private boolean keyLeft;
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyRight;
    private long centerTimer;

    public static void attach(final Car target) {
	PlayerControls.driver = target;
    }

    public final void release() {
	PlayerControls.driver = null;
    }

    public final void reset() {
	PlayerControls.centeringActive = true;
	this.keyRight = false;
	this.keyLeft = false;
	this.keyDown = false;
	this.keyUp = false;
	this.centerTimer = 0L;
    }

    public static void activateCentering() {
	PlayerControls.centeringActive = true;
    }

    public final void onUpdate() {
	if(!(AppConfig.state == 1 && AppConfig.race.player.attackState == 0)) return;
	final int keys = GameCore.inputFlags;
	this.keyLeft = (keys & 2) == 2;
	this.keyRight = (keys & 1) == 1 || (keys & 64) == 64;
	if(AppConfig.highScores[4] == 1) {
	    if(this.keyLeft) {
		PlayerControls.centeringActive = false;
		this.keyRight = false;
		this.centerTimer = AppConfig.currentTime + 500L;
	    }
	    else if(this.keyRight) PlayerControls.centeringActive = true;
	    if(PlayerControls.centeringActive) {
		this.keyRight = true;
	    }
	    // re-enable once the brake delay has passed and the steering is near straight
	    if(!PlayerControls.centeringActive && this.centerTimer != 0L && AppConfig.currentTime > this.centerTimer && Math.abs(driver.steering) < 0.1F) {
		PlayerControls.centeringActive = true;
		this.keyRight = true;
		this.centerTimer = 0L;
	    }
	}
	else PlayerControls.centeringActive = false;
	this.keyUp = (keys & 4) == 4;
	this.keyDown = (keys & 8) == 8;
	driver.throttle = 0.0F;
	driver.brake = 0.0F;
	if(this.keyLeft) driver.brake = 1.0F;
	else if(this.keyRight) driver.throttle = 1.0F;

	if(this.keyUp) driver.steering = 0.15F;
	else if(this.keyDown) driver.steering = -0.15F;
	if(!(PlayerControls.centeringActive || this.keyRight || this.keyLeft) && driver.speedRatio() > 0.5F) {
	    driver.steering *= 1.0F + (driver.speedRatio() - 0.5F);
	    AppConfig.race.player.triggerAttack();
	}
	if(this.keyRight || PlayerControls.centeringActive) {
	    PlayerCarView.resetCooldown();
	    if(!AppConfig.session.isPlaying(1)) AppConfig.session.playSoundOnce(1);
	}
	else if(!this.keyRight && !PlayerControls.centeringActive && AppConfig.session.isPlaying(1)) AppConfig.session.release();
	driver.steering *= 0.5F;
	driver.steering = MathUtil.clamp(driver.steering);
    }
}
