/*
 * Reports the platform target as the fixed string "forge", without any runtime detection.
 */
package architectury_inject_rpgwarehouse_marketplacecommon_18fb48858db74e689f6504fc919799e6_5951259f4734cc7451d27a9a77e9e0cea3c8dfa05e46c859a261818714e441cerpgwarehouse103b111devjar;

public final class PlatformMethods {

   public static String getCurrentTarget() {
      return "forge";
   }
}
