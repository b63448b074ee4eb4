package unnamed;

public final class ControlHandler extends Task {
   public final void run() throws Exception {
      GameCore.game.handleControls();
   }
}
