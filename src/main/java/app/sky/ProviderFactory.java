/*
 * A zero-argument factory: kind 0 builds a SkyCatalog, and any other kind builds a StarBlock.
 */
package app.sky;

import kotlin.jvm.functions.Function0;

public final class ProviderFactory implements Function0 {

   public final int kind;

   public ProviderFactory(int i) {
      this.kind = i;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return new SkyCatalog();
         default:
            return new StarBlock();
      }
   }
}
