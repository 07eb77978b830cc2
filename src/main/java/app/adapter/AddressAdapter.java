/*
 * Binds a list of Address beans to rows of an AdapterView inside AddAddressActivity. Each inflated
 * row is reused through a view holder kept in the view's tag. A row shows a checkbox for the
 * default address, the contact name with the mobile passed through DateUtils.mask, and the joined
 * region and street text. Tapping a row's edit view starts AddNewAddressActivity for result with
 * request code 1, so the hosting activity receives the edited address back.
 */
package app.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellera.R;
import com.wellera.activities.AddAddressActivity;
import com.wellera.activities.AddNewAddressActivity;
import com.wellera.bean.Address;
import com.wellera.utils.DateUtils;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    /**
     * Hosting activity. It serves as the inflater context, as the launcher of the edit screen and
     * as the source of fromPage.
     */
    private AddAddressActivity activity;
    /**
     * Stored by reference from the constructor. It may be null, which getCount treats as an empty
     * list.
     */
    private ArrayList<Address> items;

    public AddressAdapter(AddAddressActivity activity, ArrayList<Address> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the address.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // Child views are looked up only for a freshly inflated row. Recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_my_address, parent, false);
            holder.checkBox = convertView.findViewById(R.id.item_address_check);
            holder.nameView = convertView.findViewById(R.id.name_and_phone_tv);
            holder.addressView = convertView.findViewById(R.id.complete_address_tv);
            holder.editView = convertView.findViewById(R.id.change_address);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        final Address address = (Address) getItem(position);
        // Only the exact string "1" marks the default, and null or any other value leaves the box
        // unchecked. Both branches set the state because a recycled row may still show the
        // previous item's check.
        if (TextUtils.equals("1", address.getIsdefault())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.nameView.setText(address.getLinkman() + "   " + DateUtils.mask(address.getMobile(), 4));
        // The four parts are concatenated with no separator between them.
        holder.addressView.setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
        // The listener is replaced on every bind, so a recycled edit view always refers to the
        // address bound at this position.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, AddNewAddressActivity.class)
                        .putExtra("changeaddress", address).putExtra("isAddAddress", false).putExtra("frompage", activity.fromPage), 1);
            }
        });
        return convertView;
    }

    class AddressViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private TextView addressView;
        private TextView editView;
    }

}
