/*
 * Supplies a list widget with one row per bank, each row showing an icon and a name, from a list
 * given at construction. getView inflates a row once and caches its two views in a BankViewHolder
 * stored as the view tag, so recycled rows skip the view lookups. getItem and getBank both read
 * the same list by position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.bean.UnionPay;

import java.util.ArrayList;

import imageloader.ImageLoader2;

/**
 * Description  银行Adapter
 */


public class BankAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list by reference. A null list makes getCount report zero rows, but
     * getBank and getView need a non-null list.
     */
    private ArrayList<UnionPay> banks;

    public BankAdapter(Context context, ArrayList<UnionPay> types) {
        this.context = context;
        this.banks = types;
    }

    @Override
    public int getCount() {
        return banks == null ? 0 : banks.size();
    }

    @Override
    public Object getItem(int i) {
        return getBank(i);
    }

    public UnionPay getBank(int i) {
        return banks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        BankAdapter.BankViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new BankAdapter.BankViewHolder();
            convertView = inflater.inflate(R.layout.item_unionpay_bank, null);
            holder.bankImage = (ImageView) convertView.findViewById(R.id.bank_image);
            holder.bankNameText = (TextView) convertView.findViewById(R.id.lbl_unionpay_bank_name);
            convertView.setTag(holder);
        } else {
            holder = (BankAdapter.BankViewHolder) convertView.getTag();
        }

        // The bank code is trimmed and mapped to a local icon, which is shown while the remote
        // icon loads and again if loading fails. A null bank code makes trim throw.
        UnionPay unionPay = getBank(i);
        //银行图标
        ImageLoader2.with(context).load(unionPay.getIcon())
                .placeholder(com.wellera.utils.IconResolver.getBankIcon(unionPay.getBankcode().trim()))
                .error(com.wellera.utils.IconResolver.getBankIcon(unionPay.getBankcode().trim()))
                .into(holder.bankImage);
        holder.bankNameText.setText(unionPay.getBankname());
        return convertView;
    }

    class BankViewHolder {
        ImageView bankImage;
        TextView bankNameText;
    }
}
