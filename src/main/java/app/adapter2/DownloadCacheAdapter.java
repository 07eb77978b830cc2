/*
 * Feeds one list view with cached downloads from four separate lists laid end to end in the order
 * video, ZhanShi, Baijiayun, PDF. A list position is mapped to one of those lists by subtracting
 * the sizes of the lists before it. getView builds or reuses a row, shows edit-mode or normal
 * controls from the activity's editMode flag, then fills the row from whichever list the position
 * falls in and wires its delete button. Each delete goes through a two-button confirm dialog,
 * removes the record through the matching download manager, and drops the item from its list.
 * refreshOrFinish then either redraws the list or closes the activity once all four lists are
 * empty.
 */
package app.adapter2;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.baijiayun.BaijiayunDownloadInfo;
import com.wellera.offline.DownloadPDFInfo;
import com.wellera.offline.DownloadVideoInfo;
import com.wellera.offline.PdfDownloadManager;
import com.wellera.offline.VideoDownloadManager;
import com.wellera.offline.activity.MyCacheInActivity;
import com.wellera.offline.util.FileUtils;
import com.wellera.utils.SafeClickListener;
import com.wellera.view.ConfirmDialog;
import com.wellera.zhanshi.ZhanShiDownloadInfo;
import app.download.ZhanShiDownloadManager;
import offline.download.BaijiayunDownloadManager;

import java.util.ArrayList;

import org.xutils.ex.DbException;

/**
 * 视频缓存适配器
 */
public class DownloadCacheAdapter extends BaseAdapter {

    /**
     * The lists are kept as the very references passed in, so removals made by the delete handlers
     * also shrink the caller's lists. getCount sums their sizes and getView indexes them in the
     * order declared here, which is the row order.
     */
    private ArrayList<DownloadVideoInfo> videoInfos;
    private ArrayList<ZhanShiDownloadInfo> zhanShiInfos;
    private ArrayList<BaijiayunDownloadInfo> baijiayunInfos;
    private ArrayList<DownloadPDFInfo> pdfInfos;

    /**
     * The activity supplies the edit-mode flag, the per-position selection state, the confirmation
     * dialog and finish(). It is also the context for inflating rows and for obtaining the
     * Baijiayun manager.
     */
    private MyCacheInActivity activity;
    /**
     * Each manager is looked up lazily, the first time a delete of that kind is confirmed, and
     * then kept in its field for later deletes.
     */
    private VideoDownloadManager videoDownloadManager;
    private PdfDownloadManager pdfDownloadManager;
    private BaijiayunDownloadManager baijiayunDownloadManager;
    private ZhanShiDownloadManager zhanShiDownloadManager;

    public DownloadCacheAdapter(MyCacheInActivity downloadCacheActivity, ArrayList<DownloadVideoInfo> videoInfoArrayList, ArrayList<ZhanShiDownloadInfo> zhanShiInfos, ArrayList<BaijiayunDownloadInfo> baijiayunInfos, ArrayList<DownloadPDFInfo> pdfInfos) {
        activity = downloadCacheActivity;
        this.videoInfos = videoInfoArrayList;
        this.zhanShiInfos = zhanShiInfos;
        this.baijiayunInfos = baijiayunInfos;
        this.pdfInfos = pdfInfos;
    }

    @Override
    public int getCount() {
        // All four lists must be non-null here, since size() is called on each without a check.
        return videoInfos.size() + zhanShiInfos.size() + baijiayunInfos.size() + pdfInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes only the video list; getView calls it only when the position is below the video
        // list size.
        return videoInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a fresh row is inflated and its views are found once, and the holder
        // is stored as the tag so a reused row skips the lookups. Because rows are reused, every
        // branch below must set each view's text and visibility again, or values from an earlier
        // item would remain.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.download_video_item, parent, false);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play_iv);
            holder.sizeText = (TextView) convertView.findViewById(R.id.download_video_size_tv);
            holder.labelText = (TextView) convertView.findViewById(R.id.download_video_tv);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.select_item_rb);
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.id_image_bitmap);
            holder.noBitmapText = (TextView) convertView.findViewById(R.id.id_no_bitmap);
            holder.deleteText = (TextView) convertView.findViewById(R.id.id_delete);
            holder.timeText = (TextView) convertView.findViewById(R.id.id_tv_time);
            holder.categoryText = (TextView) convertView.findViewById(R.id.id_category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //编辑状态
        if (activity.editMode) {
            // In edit mode the checkbox takes the play icon's place, and the delete text goes
            // INVISIBLE rather than GONE, so it still keeps its space in the layout.
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.INVISIBLE);
            // Selection is read from the activity by position, that is, by the flat row index
            // across all four lists, and is applied with setSelected.
            if (activity.isSelected(position)) {
                holder.selectBox.setSelected(true);
            } else {
                holder.selectBox.setSelected(false);
            }
        } else {
            holder.selectBox.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.deleteText.setVisibility(View.VISIBLE);
        }

        // vodsize is the number of rows taken by the video list; a null list is replaced by an
        // empty one so the later size and remove calls have a list to work on.
        int vodsize = 0;
        if (null == videoInfos) {
            videoInfos = new ArrayList<DownloadVideoInfo>();
        } else {
            vodsize = videoInfos.size();
        }
        // Positions 0 to vodsize-1 are videos. For example, with 3 videos, 2 ZhanShi, 1 Baijiayun
        // and 4 PDF items, positions 0–2 are videos, 3–4 ZhanShi, 5 Baijiayun and 6–9 PDF.
        if (vodsize > position) {
            // The item is captured as a final local, so the delete listener below acts on this
            // object rather than on a position that may point elsewhere after the list changes.
            final DownloadVideoInfo videoInfo = (DownloadVideoInfo) getItem(position);
            holder.labelText.setText(videoInfo.getLabel());
            // Unlike the other three kinds, a formatted size of "0" is shown as is here rather
            // than blanked.
            String formatFileSize = FileUtils.formatFileSize(videoInfo.getFileLength());
            holder.sizeText.setText(formatFileSize);

            //视频缩率图
            if (null != videoInfo.getVideoThumbnail()) {
                // Exactly one of the bitmap and the placeholder label is visible; the placeholder
                // reads 视频 for video rows.
                holder.thumbImage.setVisibility(View.VISIBLE);
                holder.noBitmapText.setVisibility(View.GONE);
                holder.thumbImage.setImageBitmap(videoInfo.getVideoThumbnail());
            } else {
                holder.thumbImage.setVisibility(View.GONE);
                holder.noBitmapText.setVisibility(View.VISIBLE);
                holder.noBitmapText.setText("视频");
            }

            holder.playIcon.setImageResource(R.mipmap.play_button);
            // A null categorylabel is replaced by "" so the text never shows the word null after
            // the prefix.
            String timeText = "缓存时间：" + (null == videoInfo.getCategorylabel()?"":videoInfo.getCategorylabel());
            holder.timeText.setText(timeText);
            // The second ';'-separated field of the model state is shown as the category, for
            // example "a;b;c" shows "b". The marker value "modelStateValue" and values without ';'
            // leave the category text empty.
            if (videoInfo.getModelState()!=null && !videoInfo.getModelState().equals("modelStateValue") && videoInfo.getModelState().contains(";")){
                String strArray[] = videoInfo.getModelState().split(";");
                holder.categoryText.setText(strArray[1]);
                // If that category equals the categorylabel (null treated as ""), the time line is
                // hidden. For example, modelState "a;b;c" with categorylabel "b" shows b as the
                // category and hides the time line.
                if (strArray[1].equals(null == videoInfo.getCategorylabel()?"":videoInfo.getCategorylabel())){
                    holder.timeText.setVisibility(View.GONE);
                }else{
                    holder.timeText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.categoryText.setText("");
                // Visibility is reset to VISIBLE here because a recycled row may have had it
                // hidden.
                holder.timeText.setVisibility(View.VISIBLE);
            }

            // A new listener replaces the old one on every bind, so a recycled delete button
            // always acts on the item just bound.
            holder.deleteText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // Only the confirm button is given a listener; the delete happens in that
                    // callback.
                    activity.showTwoButtonDialog(null, "确认删除缓存视频么？", "确认", new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, View rootView) {
                            if (videoDownloadManager == null) {
                                videoDownloadManager = VideoDownloadManager.getInstance();
                            }

                            // The item is removed from the list only after deleteDownload returns.
                            // On DbException the trace is printed and both the list and the view
                            // stay as they were.
                            try {
                                videoDownloadManager.deleteDownload(videoInfo);
                                // remove(Object) drops the first element equal to the captured
                                // item, not the element at position.
                                videoInfos.remove(videoInfo);
                                refreshOrFinish();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }, "取消", null);
                }
            });
        } else {
            // Rows past the video list fall to the ZhanShi list, indexed by position - vodsize.
            // zhanShiSize is 0 for a null list, which is then replaced by an empty one.
            int zhanShiSize = 0;
            if (null == zhanShiInfos) {
                zhanShiInfos = new ArrayList<ZhanShiDownloadInfo>();
            } else {
                zhanShiSize = zhanShiInfos.size();
            }
            if ((vodsize + zhanShiSize) > position) {
                final ZhanShiDownloadInfo zhanShiInfo = zhanShiInfos.get(position - vodsize);

                holder.labelText.setText(zhanShiInfo.getLabel());

                String formatFileSize = FileUtils.formatFileSize(zhanShiInfo.getFileLength());
                // A formatted size of "0" is blanked so no size shows; the Baijiayun and PDF rows
                // apply the same rule.
                if (TextUtils.equals(formatFileSize, "0")) {
                    formatFileSize = "";
                }
                holder.sizeText.setText(formatFileSize);

                holder.playIcon.setImageResource(R.mipmap.play_button);

                //视频缩率图
                if (null != zhanShiInfo.getVideoThumbnail()) {
                    holder.thumbImage.setVisibility(View.VISIBLE);
                    holder.noBitmapText.setVisibility(View.GONE);
                    holder.thumbImage.setImageBitmap(zhanShiInfo.getVideoThumbnail());
                } else {
                    holder.thumbImage.setVisibility(View.GONE);
                    holder.noBitmapText.setVisibility(View.VISIBLE);
                    holder.noBitmapText.setText("视频");
                }

                String timeText = "缓存时间：" + (null == zhanShiInfo.getCategorylabel()?"":zhanShiInfo.getCategorylabel());
                holder.timeText.setText(timeText);
                // Same category and time-line rule as the video rows: the second ';' field becomes
                // the category, and the time line hides when that field equals the categorylabel.
                if (zhanShiInfo.getModelState()!=null && !zhanShiInfo.getModelState().equals("modelStateValue") && zhanShiInfo.getModelState().contains(";")){
                    String strArray[] = zhanShiInfo.getModelState().split(";");
                    holder.categoryText.setText(strArray[1]);
                    if (strArray[1].equals(null == zhanShiInfo.getCategorylabel()?"":zhanShiInfo.getCategorylabel())){
                        holder.timeText.setVisibility(View.GONE);
                    }else{
                        holder.timeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.categoryText.setText("");
                    holder.timeText.setVisibility(View.VISIBLE);
                }

                holder.deleteText.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        activity.showTwoButtonDialog(null, "确认删除缓存视频么？", "确认", new ConfirmDialog.ButtonClickListener() {
                            @Override
                            public void onButtonClick(int which, View rootView) {
                                if (zhanShiDownloadManager == null) {
                                    zhanShiDownloadManager = ZhanShiDownloadManager.getInstance();
                                }

                                // ZhanShi records are deleted by vod id rather than by the info
                                // object, and this call declares no DbException, so nothing wraps
                                // it.
                                zhanShiDownloadManager.deleteDownload(zhanShiInfo.getVodid());
                                zhanShiInfos.remove(zhanShiInfo);
                                refreshOrFinish();
                            }
                        }, "取消", null);
                    }
                });

            } else {
                // Baijiayun rows start at vodsize + zhanShiSize; with 3 videos and 2 ZhanShi
                // items, position 5 maps to Baijiayun index 0.
                int baijiayunSize = 0;
                if (null == baijiayunInfos) {
                    baijiayunInfos = new ArrayList<BaijiayunDownloadInfo>();
                } else {
                    baijiayunSize = baijiayunInfos.size();
                }
                if (baijiayunSize + (vodsize + zhanShiSize) > position) {
                    final BaijiayunDownloadInfo baijiayunInfo = baijiayunInfos.get(position - vodsize - zhanShiSize);

                    holder.labelText.setText(baijiayunInfos.get(position - vodsize - zhanShiSize).getLabel());

                    String formatFileSize = FileUtils.formatFileSize(baijiayunInfos.get(position - vodsize - zhanShiSize).getFileLength());
                    if (TextUtils.equals(formatFileSize, "0")) {
                        formatFileSize = "";
                    }
                    holder.sizeText.setText(formatFileSize);

                    holder.playIcon.setImageResource(R.mipmap.play_button);

                    //视频缩率图
                    if (null != baijiayunInfo.getVideoThumbnail()) {
                        holder.thumbImage.setVisibility(View.VISIBLE);
                        holder.noBitmapText.setVisibility(View.GONE);
                        holder.thumbImage.setImageBitmap(baijiayunInfo.getVideoThumbnail());
                    } else {
                        holder.thumbImage.setVisibility(View.GONE);
                        holder.noBitmapText.setVisibility(View.VISIBLE);
                        holder.noBitmapText.setText("视频");
                    }


                    String timeText = "缓存时间：" + (null == baijiayunInfo.getCategorylabel()?"":baijiayunInfo.getCategorylabel());
                    holder.timeText.setText(timeText);
                    if (baijiayunInfo.getModelState()!=null && !baijiayunInfo.getModelState().equals("modelStateValue") && baijiayunInfo.getModelState().contains(";")){
                        String strArray[] = baijiayunInfo.getModelState().split(";");
                        holder.categoryText.setText(strArray[1]);
                        if (strArray[1].equals(null == baijiayunInfo.getCategorylabel()?"":baijiayunInfo.getCategorylabel())){
                            holder.timeText.setVisibility(View.GONE);
                        }else{
                            holder.timeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.categoryText.setText("");
                        holder.timeText.setVisibility(View.VISIBLE);
                    }

                    holder.deleteText.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            activity.showTwoButtonDialog(null, "确认删除缓存视频么？", "确认", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, View rootView) {
                                    if (baijiayunDownloadManager == null) {
                                        // Unlike the other managers, this one is obtained by
                                        // passing the activity.
                                        baijiayunDownloadManager = BaijiayunDownloadManager.getInstance(activity);
                                    }

                                    try {
                                        baijiayunDownloadManager.deleteDownload(baijiayunInfo);
                                        baijiayunInfos.remove(baijiayunInfo);
                                        refreshOrFinish();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "取消", null);
                        }
                    });
                } else {
                    // Any position past the first three lists maps to the PDF list at position
                    // minus all three sizes; with sizes 3, 2 and 1, position 6 is PDF index 0. The
                    // PDF list gets no null replacement, so it must be non-null.
                    final DownloadPDFInfo pdfInfo = pdfInfos.get(position - vodsize - zhanShiSize - baijiayunSize);
                    holder.labelText.setText(pdfInfo.getLabel());//课件资料名称
                    String formatFileSize = FileUtils.formatFileSize(pdfInfo.getFileLength());
                    if (TextUtils.equals(formatFileSize, "0")) {
                        formatFileSize = "";
                    }
                    holder.sizeText.setText(formatFileSize);//文件大小
                    // PDF rows use their own play icon, and when there is no thumbnail they show a
                    // PDF label instead of 视频.
                    holder.playIcon.setImageResource(R.mipmap.pdf_play_button);
                    //视频缩率图
                    if (null != pdfInfo.getVideoThumbnail()) {
                        holder.thumbImage.setVisibility(View.VISIBLE);
                        holder.noBitmapText.setVisibility(View.GONE);
                        holder.thumbImage.setImageBitmap(pdfInfo.getVideoThumbnail());
                    } else {
                        holder.thumbImage.setVisibility(View.GONE);
                        holder.noBitmapText.setVisibility(View.VISIBLE);
                        holder.noBitmapText.setText("PDF");
                    }

                    String timeText = "缓存时间：" + (null == pdfInfo.getCategorylabel()?"":pdfInfo.getCategorylabel());
                    holder.timeText.setText(timeText);
                    if (pdfInfo.getModelState()!=null && !pdfInfo.getModelState().equals("modelStateValue") && pdfInfo.getModelState().contains(";")){
                        String strArray[] = pdfInfo.getModelState().split(";");
                        holder.categoryText.setText(pdfInfo.getModelState().split(";")[1]);
                        if (strArray[1].equals(null == pdfInfo.getCategorylabel()?"":pdfInfo.getCategorylabel())){
                            holder.timeText.setVisibility(View.GONE);
                        }else{
                            holder.timeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.categoryText.setText("");
                        holder.timeText.setVisibility(View.VISIBLE);
                    }

                    holder.deleteText.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            activity.showTwoButtonDialog(null, "确认删除缓存资料么？", "确认", new ConfirmDialog.ButtonClickListener() {
                                @Override
                                public void onButtonClick(int which, View rootView) {
                                    if (pdfDownloadManager == null) {
                                        pdfDownloadManager = PdfDownloadManager.getInstance();
                                    }

                                    try {
                                        // After the record is deleted and the item dropped, the
                                        // file at its save path is removed too. If deleteDownload
                                        // throws, neither the list entry nor the file is touched.
                                        pdfDownloadManager.deleteDownload(pdfInfo);
                                        pdfInfos.remove(pdfInfo);
                                        FileUtils.deleteFile(pdfInfo.getFileSavePath());        //删除pdf
                                        refreshOrFinish();
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, "取消", null);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Caches a row's child views so getView looks them up only when the row is first inflated. The
     * adapter reads the private fields directly as the enclosing class.
     */
    public class ViewHolder {
        private TextView labelText;
        private TextView sizeText;
        private ImageView playIcon;
        private ImageView thumbImage;
        private TextView noBitmapText;
        private TextView deleteText;
        private TextView timeText;
        private TextView categoryText;
        public CheckBox selectBox;
    }

    /**
     * Runs after each confirmed delete. When the last item of the four lists is gone the activity
     * is finished instead of showing an empty list; otherwise notifyDataSetChanged makes the list
     * query getCount again and rebind its rows.
     */
    private void refreshOrFinish() {
        if (videoInfos.size() + zhanShiInfos.size() + baijiayunInfos.size() + pdfInfos.size() == 0) {
            activity.finish();
        } else {
            notifyDataSetChanged();
        }
    }
}
