package unnamed;

// Fixed start-up sequence, one step per call:
// step 0 and step 1 start-up calls, steps 2-22 loader passes, steps 23-32 left panel,
// steps 33-42 right panel, steps 43-48 one button each.
public final class ScriptedStep extends Task {

    public static int step = 0; // current step in the scripted startup sequence

    // Executes the next scripted startup step based on the current step counter.
    public final void execute() throws Exception {
        if (step == 0) {
            AppConfig.splash.show();
        } else if (step == 1) {
            AppConfig.game.start();
        } else if (step < 23) {
            AppConfig.loader.load(GameCore.canvas, Midlet.width, Midlet.height);
        } else if (step < 33) {
            AppConfig.game.hud.leftPanel.show();
        } else if (step < 43) {
            AppConfig.game.hud.rightPanel.show();
        } else if (step < 49) {
            AppConfig.game.buttons[step - 43].press();
        }
        step++;
    }
}
