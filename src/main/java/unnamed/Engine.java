/*
 * Holds the game's shared singletons and frame-time values as static fields, along with constant
 * tables that other code looks up by index. The long keys are resource ids passed to the resource
 * loader, as GameMenu.loadShape does with trackRangeKeys.
 */
package unnamed;

public final class Engine extends AppConfig {
   /**
    * Entry 0 is 0, entry 1 is 2 and the remaining twenty are 1.
    */
   public static final int[] volumeSlot = new int[]{0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   public static TaskRunner taskRunner;
   public static Renderer renderer;
   public static GameWorld world;
   public static PhysicsWorld physics;
   public static SceneModel sceneModel;
   public static SpawnerList spawners;
   public static CameraList cameras;
   public static SkyRenderer sky;
   public static float frameSeconds;
   /** Frame-time factors, set from frameSeconds by PhysicsWorld.update(): seconds per frame, and the AI steering gain (1 at 20 frames/s). */
   public static float deltaTime, timeStep, steerScale, wobbleScale;
   public static final int[] COLORS = new int[]{1589942, 10407666, 1458870};
   /**
    * Nine entries; RaceCamera's POSITIONS and the rows of assetIds also have nine each.
    */
   public static final long[] trackRangeKeys = new long[]{
      28187653481560L, 46400209744630L, 62888990572122L, 79524876210743L, 90072299569787L, 
      100178396314303L, 111688714271847L, 128410786420782L, 141180415939353L
   };
   /**
    * Seven entries, the same count as carAppearanceKeys and the rows of presets; in
    * carAppearanceKeys the last key is 0 and the other six are equal.
    */
   public static final long[] carModelKeys = new long[]{
      25608572077331L, 25726869599011L, 25548308307649L, 25668270129757L, 25487914712753L, 
      25789139606579L, 25849887580713L
   };
   public static final long[] carAppearanceKeys = new long[]{
      25971613891066L, 25971613891066L, 25971613891066L, 25971613891066L, 25971613891066L, 25971613891066L, 0L
   };
   /**
    * Each row has six keys. The first three are shared within consecutive groups of three rows,
    * while the last three differ per row.
    */
   public static final long[][] assetIds = new long[][]{
      {
         25186896711692L, 27799596527827L, 27861969411188L, 26028418181164L, 26089806574899L, 26148813196757L
      },
      {
         25186896711692L, 27799596527827L, 27861969411188L, 26208082186446L, 26271126921913L, 26330938084732L
      },
      {
         25186896711692L, 27799596527827L, 27861969411188L, 26391647021994L, 26449020398079L, 26510196474686L
      },
      {
         25249436713930L, 27928974539169L, 27992498178883L, 26575345177766L, 26641207671774L, 26702149936805L
      },
      {
         25249436713930L, 27928974539169L, 27992498178883L, 26766851416045L, 26834176504441L, 26896064043238L
      },
      {
         25249436713930L, 27928974539169L, 27992498178883L, 26959626263621L, 27025704657391L, 27090567658816L
      },
      {
         25308608524189L, 28055697370900L, 28120204590383L, 27153486052173L, 27220240128215L, 27285877549091L
      },
      {
         25308608524189L, 28055697370900L, 28120204590383L, 27346411488319L, 27412879697191L, 27475069230328L
      },
      {
         25308608524189L, 28055697370900L, 28120204590383L, 27540966463619L, 27605032720460L, 27670455908621L
      }
   };
   /**
    * Seven rows of nine floats each.
    */
   public static final float[][] presets = new float[][]{
      {2.495F, 1.18F, 1.92F, 1.23F, 0.6F, 80.0F, 0.004F, 1.0F, 53.64F},
      {2.495F, 1.125F, 2.11F, 1.23F, 0.725F, 75.0F, 0.0033333334F, 1.0F, 53.64F},
      {2.495F, 1.18F, 1.92F, 1.23F, 0.5F, 55.0F, 0.004F, 1.35F, 67.05F},
      {2.575F, 1.11F, 2.11F, 1.23F, 0.3F, 65.0F, 0.004F, 1.5F, 67.05F},
      {2.265F, 1.13F, 1.81F, 1.23F, 0.25F, 35.0F, 0.006666667F, 0.7F, 71.52F},
      {2.28F, 1.14F, 1.98F, 1.23F, 0.2F, 30.0F, 0.009090909F, 0.7F, 71.52F},
      {2.45F, 1.205F, 1.79F, 1.23F, 0.2F, 23.0F, 0.010526316F, 3.0F, 75.99F}
   };
   /**
    * One entry per group of levelData, each equal to the smallest first value among that group's
    * rows, such as 18 for the second group.
    */
   public static final int[] limits = new int[]{0, 18, 96};
   /**
    * Three groups of 3, 5 and 7 rows. Every row begins with three values, the second running from
    * 107 to 121 across all rows in order, followed by one or more triples.
    */
   public static final int[][][] levelData = new int[][][]{
      {
         {0, 107, 122, 0, 0, 2, 1, 0, 2},
         {0, 108, 123, 3, 3, 3},
         {18, 109, 124, 1, 1, 2, 3, 1, 2}
      },
      {
         {18, 110, 122, 4, 0, 2, 0, 0, 2, 3, 0, 2},
         {48, 111, 124, 2, 1, 2, 4, 1, 2, 6, 1, 2},
         {18, 112, 122, 5, 0, 2, 7, 0, 2, 3, 0, 2},
         {18, 113, 123, 6, 3, 3, 2, 3, 3},
         {96, 114, 124, 0, 1, 2, 5, 1, 2, 7, 1, 2}
      },
      {
         {96, 115, 122, 8, 0, 2, 4, 0, 2, 2, 0, 2},
         {134, 116, 124, 6, 1, 2, 1, 1, 2, 3, 1, 2},
         {96, 117, 125, 6, 0, 2, 8, 0, 2, 1, 3, 3},
         {96, 118, 123, 4, 3, 3, 0, 3, 3, 7, 3, 3},
         {188, 119, 123, 8, 3, 5},
         {214, 120, 124, 2, 1, 3, 5, 1, 3, 8, 1, 3},
         {350, 121, 125, 2, 0, 3, 7, 0, 4, 5, 3, 5}
      }
   };
}
