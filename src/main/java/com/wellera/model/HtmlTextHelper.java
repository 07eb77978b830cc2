/*
 * Turns an HTML string into styled text on a TextView, giving the whole text an absolute size of
 * 16 or 18 dp and making links clickable. Before parsing, each '<' that does not open an accepted
 * tag is replaced by an entity, so the parser treats it as plain text. For each image the parser
 * asks for, a file already cached in external storage is used if present. Otherwise a placeholder
 * is shown and a background task downloads the file, then parses the stored HTML again so the real
 * image replaces the placeholder. A static map, shared by every instance, tracks the download
 * state of each image URL.
 */
package com.wellera.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.MainActivity;
import com.wellera.utils.DensityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as the image getter passed to Html.fromHtml, so the parser calls getDrawable once for
 * each img tag on every render.
 */
public class HtmlTextHelper implements Html.ImageGetter {

    /**
     * Passed on to each ImageTagHandler that render builds.
     */
    private boolean offlineMode = false;

    private String rawHtml;

    /**
     * Escaped HTML that updateView parses again each time an image download finishes.
     */
    private String processedHtml;

    /**
     * Reused buffer for escapeInvalidTags, cleared at the start of each call instead of being
     * reallocated.
     */
    private StringBuilder htmlBuilder;

    private ImageTagHandler tagHandler;

    /**
     * Selects 18 dp text instead of 16 dp, both in render and when updateView renders again.
     */
    private boolean largeText = false;

    private TextView textView;

    private Context context;

    /**
     * Maps an image URL to "loading", "error" or "complete". It is static, so a task that finds a
     * URL already present waits for or reuses the earlier download instead of fetching it again,
     * even across helpers.
     */
    private static final Map<String, String> imageCache = new HashMap<String, String>();

    /**
     * Renders at once, so the TextView shows the text as soon as the helper is built; the text
     * size defaults to 16 dp.
     */
    public HtmlTextHelper(Context context, TextView textView, String rawHtml, boolean offlineMode) {
        this.context = context;
        this.textView = textView;
        this.rawHtml = rawHtml;
        this.offlineMode = offlineMode;

        render();
    }

    public HtmlTextHelper(Context context, TextView textView, String rawHtml, boolean offlineMode, boolean largeText) {
        this.context = context;
        this.textView = textView;
        this.rawHtml = rawHtml;
        this.offlineMode = offlineMode;
        this.largeText = largeText;

        render();
    }
    
    /**
     * Builds a fresh tag handler first, so getTagHandler returns null until the first call; a null
     * or empty rawHtml leaves the TextView untouched.
     */
    public void render() {
        tagHandler = new ImageTagHandler(this.context, this.offlineMode);

        if (!TextUtils.isEmpty(rawHtml)) {
            if (largeText) {
                // rawHtml is overwritten with the escaped text, so a later render parses the
                // escaped form.
                processedHtml = rawHtml = escapeInvalidTags(rawHtml);
                Spanned span = Html.fromHtml(rawHtml, this, getTagHandler());
                SpannableString ss = new SpannableString(span);

                // The span covers the whole parsed text, from 0 to its length, at the pixel value
                // DensityUtils.dp2px returns for 18.
                ss.setSpan(
                    new AbsoluteSizeSpan(DensityUtils.dp2px(context, 18)),
                    0,
                    span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(ss);
                // LinkMovementMethod lets taps on link spans and other clickable spans reach their
                // onClick handlers.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                processedHtml = rawHtml = escapeInvalidTags(rawHtml);
                Spanned span = Html.fromHtml(rawHtml, this, getTagHandler());
                SpannableString ss = new SpannableString(span);

                // Same as the large-text branch except for the 16 dp size.
                ss.setSpan(
                    new AbsoluteSizeSpan(DensityUtils.dp2px(context, 16)),
                    0,
                    span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(ss);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

    /**
     * 错误标签处理，避免解析错误
     */
    private String escapeInvalidTags(String htmlText) {
        // Text with no '<' needs no escaping and is returned as is.
        if (!htmlText.contains("<")) {
            return htmlText;
        }

        if (htmlBuilder == null) {
            htmlBuilder = new StringBuilder();
        } else {
            htmlBuilder.setLength(0);
        }

        // Each pass copies the text up to and including the next '<', then checks what follows it
        // up to the next '>'. Example: "a<3 b>c" copies "a<", finds that "3 b" is not a valid tag,
        // swaps the '<' for " &#60 " and ends as "a &#60 3 b>c".
        while (htmlText.contains("<")) {
            htmlBuilder.append(htmlText.substring(0, htmlText.indexOf("<") + 1));
            htmlText = htmlText.substring(htmlText.indexOf("<") + 1);

            if (htmlText.contains(">")) {
                String partial = htmlText.substring(0, htmlText.indexOf(">"));

                if (!this.isValidTag(partial)) {
                    // &#60 is the numeric HTML reference for '<', so the parser shows a literal
                    // less-than sign instead of reading a tag.
                    htmlBuilder.deleteCharAt(htmlBuilder.toString().length() - 1);
                    htmlBuilder.append(" &#60 ");
                }
            } else {
                // A '<' with no later '>' is always escaped; for example, "x<y" becomes "x &#60
                // y".
                htmlBuilder.deleteCharAt(htmlBuilder.toString().length() - 1);
                htmlBuilder.append(" &#60 ");
            }
        }

        // Whatever follows the last '<' is appended unchanged.
        htmlBuilder.append(htmlText);
        return htmlBuilder.toString();
    }

    /**
     *判断标签是否合法
     */
    private boolean isValidTag(String str) {
        // Only the part before the first space is kept, so "a href='x'" is judged as "a". A
        // leading space keeps the whole string, which then fails the letters-only test below.
        str = str.contains(" ") && str.indexOf(" ") != 0 ?
            str.substring(0, str.indexOf(" ")) : str;

        if (str.isEmpty()) {
            return false;
        }

        // Closing tags, and any name that contains one of these substrings, are accepted without
        // further checks.
        if (str.substring(0, 1).equals("/") ||
            str.contains("size") ||
            str.contains("width") ||
            str.contains("color") ||
            str.contains("style") ||
            str.contains("align") ||
            str.contains("img") ||
            str.contains("src") ||
            str.contains("font") ||
            str.contains("href") ||
            str.contains("name") ||
            str.contains("o:p")) {
            return true;
        }

        // Anything else must be letters only: "b" passes, while "3" or "h1" fails and gets
        // escaped.
        return Pattern.compile("[a-zA-Z]+").matcher(str).matches();
    }

    /**
     * Returns the handler built by the latest render.
     */
    public ImageTagHandler getTagHandler() {
        return tagHandler;
    }

    @Override
    public Drawable getDrawable(String source) {
        String md5Str = Md5Utils.md5(source);
        String realPath = context.getExternalFilesDir("").toString();
        String[] arr = source.split("\\.");
        String suffix = arr[arr.length - 1];
        String imgPath= realPath+"/." + context.getPackageName() + "/" + md5Str + "." + suffix;
        File file = new File(imgPath);
        PlaceholderDrawable placeholderDrawable;

        // A cached file is scaled and returned directly, so the parser gets the real image within
        // the same call.
        if (file.exists()) {
            return loadScaledDrawable(imgPath);
        } else {
            // Otherwise the placeholder is returned at once while the task downloads into imgPath.
            // The argument order matters, because download reads the path first and the URL
            // second.
            placeholderDrawable = new PlaceholderDrawable(context.getResources().getDrawable(R.mipmap.accountants));
            new ImageDownloadTask(placeholderDrawable).execute(imgPath, source);

            return placeholderDrawable;
        }
    }

    /**
     * Returns a drawable read from the file, with bounds set from its pixel size times
     * MainActivity.screenDensity and shrunk to fit the screen; it returns null if the file cannot
     * be decoded as an image.
     */
    public Drawable loadScaledDrawable(String picpath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(picpath, options);
        int hight = options.outHeight;
        int width = (int) (options.outWidth * MainActivity.screenDensity);
        int height = (int) (hight * MainActivity.screenDensity);

        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        BitmapFactory.decodeFile(picpath, options);

        Drawable drawable = Drawable.createFromPath(picpath);
        if (drawable != null) {
            // Assumes the context is an Activity; the cast fails otherwise.
            int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();

            // An image as wide as the screen width less 30 px, or wider, is scaled to 90% of the
            // screen width with its aspect ratio kept. Example: a 400x300 image at density 3 gives
            // 1200x900; on a 1080 px screen the height becomes 900*1080*9/12000 = 729 and the
            // width 972. Multiplying before dividing keeps integer precision.
            if (width >= screenWidth - 30) {
                height = height * screenWidth * 9 / (width * 10);
                width = screenWidth * 9 / 10;
            }

            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Wraps another drawable and draws it at its intrinsic size; its type also marks a failed
     * download for updateView.
     */
    public class PlaceholderDrawable extends BitmapDrawable {

        private Drawable drawable;

        public PlaceholderDrawable(Drawable drawable) {
            this.setDrawable(drawable);
        }

        private void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = this.drawable.getIntrinsicWidth();
            int height = this.drawable.getIntrinsicHeight();
            this.drawable.setBounds(0, 0, width, height);
            // The wrapper and the inner drawable get the same bounds, so the parser reserves
            // exactly the space the inner drawable draws into.
            this.setBounds(0, 0, width, height);
        }

        @Override
        public void draw(Canvas canvas) {
            drawable.draw(canvas);
        }
    }

    /**
     * Downloads one image off the main thread, stores it at the cache path, and renders the text
     * again on the main thread when done.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Drawable> {

        private PlaceholderDrawable placeholder;

        public ImageDownloadTask(PlaceholderDrawable placeholder) {
            this.placeholder = placeholder;
        }

        @Override
        protected Drawable doInBackground(String... imageUrls) {
            // imageUrls holds the cache path and then the source URL, as passed by getDrawable.
            return download(imageUrls);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            updateView(result);
        }

        protected Drawable download(String... params) {
            String imgPath = params[0];
            String source = params[1];

            // A URL already in the map is not fetched again. The task polls every 500 ms until the
            // entry leaves "loading", then returns the placeholder on "error" or reads the cached
            // file otherwise.
            if (imageCache.containsKey(source)) {
                while (TextUtils.equals(imageCache.get(source), "loading")) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                    }
                }

                if (TextUtils.equals(imageCache.get(source), "error")) {
                    return placeholder;
                } else {
                    return loadScaledDrawable(imgPath);
                }
            } else {
                // Marking the URL before fetching lets later tasks for the same URL wait instead
                // of downloading it.
                imageCache.put(source, "loading");

                // Drops at most one finished entry for each new download. The break also ends the
                // loop right after the removal, which a HashMap key-set iteration would reject on
                // its next step.
                for (String key : imageCache.keySet()) {
                    if (TextUtils.equals(imageCache.get(key), "complete")) {
                        imageCache.remove(key);
                        break;
                    }
                }

                InputStream inputStream = null;
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpGet httpRequest = null;
                    httpRequest = new HttpGet(source);
                    HttpResponse response = httpClient.execute(httpRequest);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        // BufferedHttpEntity reads the whole body into memory, so the stream stays
                        // readable after the finally block shuts down the connection manager.
                        BufferedHttpEntity buf = new BufferedHttpEntity(entity);
                        inputStream = buf.getContent();
                    }
                } catch (Exception e) {
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }

                // A non-200 status or any request exception leaves the stream null and marks the
                // URL as failed.
                if (inputStream == null) {
                    imageCache.put(source, "error");
                    return placeholder;
                } else {
                    imageCache.put(source, "complete");
                    //网络加载图片并保存到本地
                    FileOutputStream fileOutputStream = null;
                    try {
                        File f = new File(imgPath);
                        String filePath = f.getParent();
                        File parentDir = new File(filePath);
                        // The dot-prefixed cache folder is created on first use.
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        f.createNewFile();
                        fileOutputStream = new FileOutputStream(f);
                        // Copies in 4 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        // A partly written file is removed, so getDrawable will not treat it as a
                        // cached image next time.
                        new File(imgPath).delete();
                        imageCache.put(source, "error");
                        return placeholder;
                    } finally {
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    return loadScaledDrawable(imgPath);
                }
            }
        }

        /**
         * Runs on the main thread through onPostExecute. A PlaceholderDrawable means the download
         * failed, so the view is left as it is; otherwise the stored HTML is parsed again, and
         * this time getDrawable finds the file on disk.
         */
        protected void updateView(Drawable d) {
            super.onPostExecute(d);
            if (!(d instanceof PlaceholderDrawable)) {
                textView.setText("");

                Spanned span = Html.fromHtml(processedHtml, HtmlTextHelper.this, getTagHandler());
                SpannableString ss = new SpannableString(span);

                // Repeats render's size choice so the re-rendered text matches the first render.
                if (largeText) {
                    ss.setSpan(
                        new AbsoluteSizeSpan(DensityUtils.dp2px(context, 18)),
                        0,
                        span.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(
                        new AbsoluteSizeSpan(DensityUtils.dp2px(context, 16)),
                        0,
                        span.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                textView.setText(ss);
            }
        }
    }
}
