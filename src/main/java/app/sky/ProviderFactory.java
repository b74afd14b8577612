package app.sky;

import fn.Producer;

public final class ProviderFactory implements Producer {

   public final int kind;

   public ProviderFactory(int i) {
      this.kind = i;
   }

   @Override
   public final Object create() {
      switch (this.kind) {
         case 0:
            return new SkyTracker();
         default:
            return new StarBlock();
      }
   }
}
