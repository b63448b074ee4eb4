/*
 * Reads the microedition.platform system property once, in a lazily created shared instance, and
 * turns it into a maker code and a model name that isModel compares against.
 */
package unnamed;

public final class PlatformInfo {
   private static PlatformInfo instance;
   private byte platform;
   private String model;

   public static PlatformInfo getInstance() {
      if (instance == null) {
         instance = new PlatformInfo();
      }

      return instance;
   }

   private PlatformInfo() {
      this.detect(System.getProperty("microedition.platform"));
   }

   /**
    * Code 0 and code 1 mark the two recognised prefixes, and code 2 marks anything else, including
    * a missing property; the model is the text between the prefix and the first slash.
    */
   private void detect(String platformString) {
      if (platformString == null) {
         platformString = "";
      }
      int slashIndex = platformString.indexOf('/');
      if (platformString.startsWith("Nokia")) {
         this.platform = 0;
      }
      else if (platformString.startsWith("SonyEricsson")) {
         this.platform = 1;
      }
      else {
         this.platform = 2;
      }

      if (this.platform == 2 || slashIndex == -1) {
         this.model = "Unknown";
      }
      else if (this.platform == 0) {
         // The prefix is 5 characters long, so NokiaN70/1.0 yields N70.
         this.model = platformString.substring(5, slashIndex);
      }
      else {
         if (this.platform == 1) {
            this.model = platformString.substring(12, slashIndex);
         }

      }
   }

   public final boolean isModel(byte modelType) {
      if (modelType == 0) {
         return this.model.equalsIgnoreCase("N70");
      }
      else {
         // Any other modelType matches every device.
         return modelType == 1 ? this.model.equalsIgnoreCase("N93") : true;
      }
   }
}
