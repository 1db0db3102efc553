/*
 * Binary-tree node that records a start and end index, a depth, a length and a visited flag. Its
 * left and right children start as null and visited starts false. toString renders all five values
 * through a format string that is built when the class loads.
 */
package net.lanrania.craftengine.core.pack.obfuscation;

class ObfuscationNode {
    private static final String format;

    int startIndex;
    int endIndex;
    int depth;
    int length;
    boolean visited = false;
    ObfuscationNode left = null;
    ObfuscationNode right = null;

    ObfuscationNode(int startIndex, int endIndex, int depth, int length) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.depth = depth;
        this.length = length;
    }

    @Override
    public String toString() {
        // Values are passed in the order start, end, depth, length, visited, so the format's
        // placeholders must follow that order.
        return String.format(format, Integer.valueOf(this.startIndex), Integer.valueOf(this.endIndex),
                Integer.valueOf(this.depth), Integer.valueOf(this.length), Boolean.valueOf(this.visited));
    }

    static {
        char[] charValue = "".toCharArray();
        int j = 0;

        // XOR-masked with a repeating 7-value key
        do {
            int mask;
            switch (j % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 124;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 37;
                    break;
            }

            // XORs with the mask for position j mod 7, e.g. j = 9 gives 9 % 7 = 2 and mask 51;
            // XORing again with the same masks gives back the input.
            charValue[j] = (char)(charValue[j] ^ mask);
            ++j;
        } while (j < charValue.length);

        String result = new String(charValue);
        // Interned so every node formats with one shared canonical string.
        format = (result).intern();
    }
}
