package unnamed;

public interface Positioned {
  public int getCellX();

  public int getCellY();
}
