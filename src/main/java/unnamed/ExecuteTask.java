package unnamed;

public final class ExecuteTask extends Task {
   public final void execute() throws Exception {
      AppConfig.race.showPlacement();
   }
}
