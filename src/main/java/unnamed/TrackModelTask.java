/*
 * A task whose execute step loads the race's track model and passes on any exception.
 */
package unnamed;

public final class TrackModelTask extends Task {
   public final void execute() throws Exception {
      AppConfig.race.loadTrackModel();
   }
}
