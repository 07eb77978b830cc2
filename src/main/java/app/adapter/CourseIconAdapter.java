package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellera.App;
import com.wellera.R;
import com.wellera.bean.MyCourseNewModel;
import com.wellera.view.SelectNetWorkImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of course icons. Purchase badges and grey-out apply only when source is
 * "MyCourseActivityNew".
 */
public class CourseIconAdapter extends RecyclerView.Adapter<CourseIconAdapter.CourseIconViewHolder> {
    private Context context;
    private List<MyCourseNewModel> courses = new ArrayList<>();
    private OnCourseClickListener listener;
    private String source;//来源页面

    /**
     * Copies the given list, so the caller's list can change without affecting this adapter.
     */
    public CourseIconAdapter(List<MyCourseNewModel> courses, String source) {
        this.courses.clear();
        this.courses.addAll(courses);
        this.source = source;
    }

    @Override
    public CourseIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.com_mycourse_icon_item, parent, false);
        return new CourseIconViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CourseIconViewHolder holder, final int position) {
        // A saturation of 0 gives a greyscale filter. It is built on every bind and used only for
        // courses that are not bought or need renewal.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        final MyCourseNewModel model = courses.get(position);
        // The click handler captures the position and model at bind time. Clicks are dropped while
        // no listener is set.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCourseClick(v,position,model);
                }
            }
        });
        holder.icon.setImageUrl(model.getIcon(), App.imageLoader);
        holder.subjectView.setText(model.getTitle());
        if ("MyCourseActivityNew".equals(source)) {//"1"已购,"0"未购,"2"续费
            holder.icon.setColorFilter(null);
            if ("1".equals(model.getIsBuy())){
                holder.tipsButtonView.setVisibility(View.GONE);
                holder.tipsView.setVisibility(View.VISIBLE);
                // For example, a restDay of 30 shows "剩余30天".
                holder.tipsView.setText("剩余" + model.getRestDay() + "天");
            } else if ("0".equals(model.getIsBuy())) {
                holder.tipsView.setVisibility(View.GONE);
                holder.tipsButtonView.setVisibility(View.VISIBLE);
                holder.tipsButtonView.setText("未开通");
                // The icon is greyed only when isUpdate is not "1". The renewal branch below uses
                // the same rule.
                if (!"1".equals(model.getIsUpdate())) {
                    holder.icon.setColorFilter(mColorMatrixColorFilter);
                }
            }
            else if ("2".equals(model.getIsBuy())) {
                holder.tipsView.setVisibility(View.GONE);
                holder.tipsButtonView.setVisibility(View.VISIBLE);
                holder.tipsButtonView.setText("续费");
                if (!"1".equals(model.getIsUpdate())) {
                    holder.icon.setColorFilter(mColorMatrixColorFilter);
                }
            } else {
                // For any other isBuy value the filter is cleared. tipsView is INVISIBLE, so it
                // keeps its space while the button is GONE.
                holder.icon.setColorFilter(null);
                holder.tipsView.setVisibility(View.INVISIBLE);
                holder.tipsButtonView.setVisibility(View.GONE);
            }
        } else {
            // For other sources both labels are INVISIBLE rather than GONE, so every cell keeps
            // the same height.
            holder.tipsButtonView.setVisibility(View.INVISIBLE);
            holder.tipsView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when courses is null.
        return courses != null ? courses.size() : 0;
    }

    class CourseIconViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private SelectNetWorkImage icon;
        private TextView subjectView;
        private TextView tipsView;
        private TextView tipsButtonView;
        public CourseIconViewHolder(View itemView) {
            super(itemView);
            icon = (SelectNetWorkImage) itemView.findViewById(R.id.image_snwi);
            subjectView = itemView.findViewById(R.id.subject_tv);
            tipsView = itemView.findViewById(R.id.tips_tv);
            tipsButtonView = itemView.findViewById(R.id.tips_btn_tv);
            container = itemView.findViewById(R.id.mycourse_icon_rl);
        }
    }

    public void setOnCourseClickListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    public interface OnCourseClickListener {
        public void onCourseClick(View view, int position, MyCourseNewModel model);
    }
}
