/*
 * Declares a point that other code can read as two integer coordinates.
 */
package unnamed;

public interface Positioned {
  public int getFocusX();

  public int getFocusY();
}
