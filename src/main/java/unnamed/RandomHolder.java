/*
 * Shares one generator, seeded from the clock when loaded, with implementers.
 */
package unnamed;

public interface RandomHolder extends TextLayout {
   GameRandom random = new GameRandom(System.currentTimeMillis());
}
