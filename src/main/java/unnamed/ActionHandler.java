package unnamed;

public final class ActionHandler extends Task {
   public final void execute() throws Exception {
      GameCore.game.handleActions();
   }
}
