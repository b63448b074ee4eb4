/*
 * A task whose execute hands off to GameCore.game.loadTexts and lets any exception escape.
 */
package unnamed;

public final class TextsTask extends Task {
   public final void execute() throws Exception {
      GameCore.game.loadTexts();
   }
}
