package unnamed;

public final class ActionHandler extends Task {
   public final void run() throws Exception {
      GameCore.game.handleActions();
   }
}
