/*
 * Integer line built from two points and reduced by small primes that all its terms share. xAt and
 * yAt solve for one coordinate with truncating integer division. The four comparison methods test
 * a point against that solved value, and all answer false when the coefficient they divide by is
 * zero.
 */
package unnamed;

// A line in the form coefA * x + coefB * y = constant.
public final class LineEquation implements TextLayout {
   public int coefA;
   public int coefB;
   public int constant;
   private static final int[] primes = new int[]{2, 3, 5, 7, 11, 13, 17, 19, 23};

   public LineEquation(int x1, int y1, int x2, int y2) {
      setFromPoints(x1, y1, x2, y2);
   }

   public LineEquation() {
   }

   /**
    * For (1, 2) and (3, 6) this gives coefA 4, coefB -2 and constant 0, which reduce to 2, -1 and
    * 0.
    */
   private void setFromPoints(int x1, int y1, int x2, int y2) {
      this.coefA = y2 - y1;
      this.coefB = x1 - x2;
      this.constant = this.coefA * x1 + this.coefB * y1;
      this.reduce();
   }

   public final void set(int a, int b, int c) {
      this.coefA = a;
      this.coefB = b;
      this.constant = c;
   }

   /**
    * Returns 0 for a horizontal line, where coefA is zero.
    */
   public final int xAt(int y) {
      return this.isCoefAZero() ? 0 : (this.constant - this.coefB * y) / this.coefA;
   }

   public final int yAt(int x) {
      return this.isCoefBZero() ? 0 : (this.constant - this.coefA * x) / this.coefB;
   }

   public final boolean isCoefAZero() {
      return this.coefA == 0;
   }

   public final boolean isCoefBZero() {
      return this.coefB == 0;
   }

   public final boolean isValid() {
      return !(this.isCoefAZero() && this.isCoefBZero());
   }

   // Divides out small prime factors shared by all three coefficients.
   private void reduce() {
      // Skipped when both coefficients are zero, since zero stays divisible by every prime and the
      // loop would never end.
      if (this.coefA != 0 || this.coefB != 0) {
         for(int i = 0; i < primes.length; ++i) {
            int prime = primes[i];

            while(this.coefA % prime == 0 && this.coefB % prime == 0 && this.constant % prime == 0) {
               this.coefA /= prime;
               this.coefB /= prime;
               this.constant /= prime;
            }
         }

      }
   }

   public final boolean isBelowOrOn(int x, int y) {
      return this.isCoefBZero() ? false : this.yAt(x) <= y;
   }

   public final boolean isAboveOrOn(int x, int y) {
      return this.isCoefBZero() ? false : this.yAt(x) >= y;
   }

   public final boolean isXAtLeast(int x, int y) {
      return this.isCoefAZero() ? false : this.xAt(y) >= x;
   }

   public final boolean isXAtMost(int x, int y) {
      return this.isCoefAZero() ? false : this.xAt(y) <= x;
   }
}
