/*
 * Holds one string constant that the static initializer recovers from a masked character array by
 * XOR, one character at a time, and toString returns the interned result.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ConstantText {
  private static final String text;

  // Unmasks the text by XOR with a key that repeats every seven characters.
  static {
    char[] maskText = "".toCharArray();
    int keyLeft = maskText.length;
    int index = 0;
    // step drives a two-state loop: 0 unmasks the character at index, and 1 checks whether every
    // character is done and, if so, builds the string.
    int step;
    if (keyLeft > 1) {
      step = 1;
    } else {
      step = 0;
    }
    while (true) {
      if (step == 0) {
        int position = index;
        while (true) {
          char current = maskText[position];
          int key;
          // The key depends only on index modulo 7, so characters 0 and 7 share a key, as do 1 and
          // 8.
          switch (index % 7) {
            case 0:
              key = 0xc;
              break;
            case 1:
              key = 0x2e;
              break;
            case 2:
              key = 0x58;
              break;
            case 3:
              key = 0x5a;
              break;
            case 4:
              key = 0xe;
              break;
            case 5:
              key = 0x12;
              break;
            default:
              key = 105;
              break;
          }
          maskText[position] = (char) (current ^ key);
          index++;
          // Any array with characters breaks out here after one character, handing control back to
          // the completion check.
          if (keyLeft != 0) {
            break;
          }
          position = keyLeft;
        }
        step = 1;
      } else {
        if (keyLeft <= index) {
          // Interning means equal strings share one canonical instance.
          text = new String(maskText).intern();
          break;
        }
        step = 0;
      }
    }
  }

  @Override
  public String toString() {
    long limit = 108658634777788L;
    return text;
  }
}
