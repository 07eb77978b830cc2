/*
 * Lists the chat keyboard's emoji as Unicode code points, each turned into its text by Emojicon.
 */
package emoji;

/**
 * The emoji the chat rooms offer, in keyboard order.
 */
public class EmojiManager {

    /**
     * Array order is the order shown on the keyboard.
     */
    public static final Emojicon[] emojis = {
            new Emojicon(0x1F600), new Emojicon(0x1F601), new Emojicon(0x1F602), new Emojicon(0x1F603),
            new Emojicon(0x1F604), new Emojicon(0x1F60A), new Emojicon(0x1F60D), new Emojicon(0x1F618),
            new Emojicon(0x1F61C), new Emojicon(0x1F62D), new Emojicon(0x1F44D), new Emojicon(0x1F44F),
            new Emojicon(0x1F339), new Emojicon(0x2764)
    };
}
