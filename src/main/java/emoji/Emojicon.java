package emoji;

/**
 * One emoji of the chat keyboard, kept as the text it inserts.
 */
public class Emojicon {

    private final String text;

    public Emojicon(int codePoint) {
        this.text = new String(Character.toChars(codePoint));
    }

    public String getText() {
        return text;
    }
}
