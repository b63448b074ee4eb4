package unnamed;

public final class ControlHandler extends Task {
   public final void execute() throws Exception {
      GameCore.game.handleControls();
   }
}
