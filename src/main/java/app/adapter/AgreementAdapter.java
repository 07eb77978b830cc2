/*
 * Lists agreements in a ListView, one row per agreement showing the course name followed by the
 * course type, and opens a detail screen for the tapped agreement. The owner pushes data through
 * setAgreements, which copies it into the adapter's own list and refreshes. getView binds each row
 * and attaches a click listener that starts the detail activity with that agreement's id.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.SignAgreementDetailsActivity;
import com.wellera.bean.MyAgreement;

import java.util.ArrayList;
import java.util.List;

public class AgreementAdapter extends BaseAdapter {
    private Context context;
    private List<MyAgreement> agreements = new ArrayList<>();

    public AgreementAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies into the internal list rather than keeping the caller's reference, so later changes
     * to the caller's list don't alter the rows until this is called again; an empty list clears
     * all rows.
     */
    public void setAgreements(List<MyAgreement> agreements) {
        this.agreements.clear();
        this.agreements.addAll(agreements);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return agreements.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A row is inflated only when no recycled view is offered; otherwise the holder stored
            // in the view's tag is reused.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.signe_fragment_adapter_item, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText = (TextView) convertView.findViewById(R.id.agreement_title_tv);
        holder.titleText.setText(agreements.get(position).getCoursename()+agreements.get(position).getCoursetype());
        holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.signe_rl);
        // The listener is replaced on every bind, so a recycled row always opens the agreement at
        // its current position; the id travels under the key "Agreementid".
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignAgreementDetailsActivity.class);
                intent.putExtra("Agreementid", agreements.get(position).getAgreementid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView titleText;
        private RelativeLayout itemLayout;
    }
}
