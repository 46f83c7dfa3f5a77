// Stand-in for emojicon: one emoji, and the small fixed set the popup offers.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    public static final Emojicon[] DATA = {
            new Emojicon(0x1F600), new Emojicon(0x1F601), new Emojicon(0x1F602), new Emojicon(0x1F603),
            new Emojicon(0x1F609), new Emojicon(0x1F60A), new Emojicon(0x1F60D), new Emojicon(0x1F618),
            new Emojicon(0x1F61C), new Emojicon(0x1F622), new Emojicon(0x1F44D), new Emojicon(0x2764)
    };

    private final String emoji;

    public Emojicon(int codePoint) {
        emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
