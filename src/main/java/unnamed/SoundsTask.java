/*
 * A task whose execute hands off to GameCore.game.loadSoundsAndRace and lets any exception escape.
 */
package unnamed;

public final class SoundsTask extends Task {
   public final void execute() throws Exception {
      GameCore.game.loadSoundsAndRace();
   }
}
