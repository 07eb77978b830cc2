/*
 * Lists agreements with a title built from the course name followed by the course type. Clicking a
 * row opens SignAnAgreementActivity with that agreement's supplementid under the extra key
 * "courseId".
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.SignAnAgreementActivity;
import com.wellera.bean.MyAgreement;

import java.util.ArrayList;
import java.util.List;

/**
 * Agreements of the user still to sign; a tap opens the signing screen for that agreement's course.
 */
public class MyAgreementAdapter extends BaseAdapter {
    private Context context;
    private List<MyAgreement> agreements = new ArrayList<>();

    public MyAgreementAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MyAgreement> agreements) {
        // The list may be null, in which case getCount reports zero rows.
        this.agreements = agreements;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return agreements != null ? agreements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return agreements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_agreement, parent, false);
        }
        // The title is the course name and the course type joined with no separator.
        MyAgreement agreement = agreements.get(position);
        ((TextView) convertView.findViewById(R.id.agreement_title_tv)).setText(agreement.getCoursename() + agreement.getCoursetype());
        // The click listener is replaced on every bind, so a recycled row opens the agreement it
        // now shows, not the one it showed before.
        convertView.setOnClickListener(v -> context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", agreement.getSupplementid())));
        return convertView;
    }
}
