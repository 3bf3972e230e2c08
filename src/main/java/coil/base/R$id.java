package coil.base;

public final class R$id {
  public static final int a;

  static {
    a = 0x7f0a00e4;
  }

  private R$id() {
  }
}
