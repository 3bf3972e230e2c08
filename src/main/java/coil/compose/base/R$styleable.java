package coil.compose.base;

public final class R$styleable {
  public static final int[] a = {
    0x0101011c, 0x01010194, 0x01010195, 0x01010196,
    0x0101030c, 0x0101030d
  };

  public static final int[] b = {
    0x010100d0, 0x01010199
  };

  public static final int[] c = {
    0x01010199, 0x01010449, 0x0101044a, 0x0101044b
  };

  public static final int[] d = {0x7f04036e, 0x7f0403a1};

  public static final int[] e = {
    0x010101a5, 0x0101031f, 0x01010647, 0x7f04005e, 0x7f040254
  };

  public static final int[] f = {
    0x7f0401ed, 0x7f0401ee, 0x7f0401ef, 0x7f0401f0,
    0x7f0401f1, 0x7f0401f2, 0x7f0401f3
  };

  public static final int[] g = {
    0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
    0x01010570, 0x7f0401eb, 0x7f0401f4, 0x7f0401f5,
    0x7f0401f6, 0x7f040487
  };

  public static final int[] h = {
    0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
    0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
    0x01010510, 0x01010511, 0x01010512, 0x01010513
  };

  public static final int[] i = {
    0x010101a5, 0x01010514
  };

  public static final int[] j = {
    0x0101011c, 0x01010194, 0x01010195, 0x01010196,
    0x0101030c, 0x0101030d
  };

  public static final int[] k = {
    0x01010199
  };

  private R$styleable() {
  }
}
