package com.wellera.utils;

/**
 * Small conversions of text that is shown as HTML.
 */
public class HtmlUtils {

    /**
     * Plain text (escaped tags allowed) to HTML: escaped tags are restored, line breaks become
     * &lt;br&gt;.
     */
    public static String toHtml(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * An option text without the paragraph tags and surrounding blanks that would add empty lines.
     */
    public static String cleanText(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("(?i)</?p(\\s[^>]*)?>", "").trim();
    }
}
