package app.crypto;

public class LongStateBuffer extends Blake2bDigest {
   public LongStateBuffer() {
      super();
      this.outputBits = 256;

      try {
         this.initState();
      } catch (Exception e) {
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      LongStateBuffer copy = new LongStateBuffer();
      this.copyTo(copy);
      return copy;
   }

   @Override
   public void initState() throws CryptoException {
      super.initState();
      // Initial chaining values for the 256-bit output variant
      this.state[0] = 2463787394917988140L;
      this.state[1] = -6965556091613846334L;
      this.state[2] = 2563595384472711505L;
      this.state[3] = -7622211418569250115L;
      this.state[4] = -7626776825740460061L;
      this.state[5] = -4729309413028513390L;
      this.state[6] = 3098927326965381290L;
      this.state[7] = 1060366662362279074L;
   }
}
