/*
 * Binds a list of vouchers to single-choice rows showing name, expiry, reduction amount and
 * minimum spend. Rows for vouchers whose status is not 1 are drawn disabled. The adapter works
 * directly on the list it is given and stores the check flag on each Voucher, so the owner sees
 * selections through its own objects. A row tap clears every flag, sets the tapped one, redraws
 * the list and then reports the position to the registered ItemCheckedListener.
 */
package com.dordadex.ui.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cybefen.clustersdk.R;
import com.dordadex.http.update.bean.Voucher;
import com.dordadex.utils.DecimalUtils;

import java.util.List;

/**
 * Function: voucher list data adapter
 *
 */

public class PayVoucherAdapter extends BaseAdapter {
    private List<Voucher> mDataList; /* data source */
    private Context context;

    private ItemCheckedListener itemCheckedListener;

    interface ItemCheckedListener {
        void onItemChecked(int position);
    }

    /**
     * Keeps the caller's list reference instead of copying it, so notifyDataChanged changes the
     * caller's list and taps change the caller's Voucher objects.
     */
    public PayVoucherAdapter(List<Voucher> values, Context context) {
        this.mDataList = values;
        this.context = context;
    }

    /**
     * Null input leaves the current rows untouched; otherwise the backing list is refilled in
     * place and the view is refreshed.
     */
    public void notifyDataChanged(List<Voucher> values) {
        if (values != null) {
            mDataList.clear();
            mDataList.addAll(values);
            notifyDataSetChanged();
        }
    }

    public void setItemCheckedListener(ItemCheckedListener itemCheckedListener) {
        this.itemCheckedListener = itemCheckedListener;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder pattern below reuses a recycled row and its looked-up child views instead of
        // inflating and searching again.
        Voucher voucher = mDataList.get(position);
        final ViewHolder viewHolder;
        View itemView;
        if (convertView == null) {
            // Inflated with a null parent, so the ListView does not supply the parent for the
            // layout's root layout parameters.
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_voucher_list_item, null);

            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            itemView = convertView;
        }

        Voucher.CouponBean couponBean = voucher.getCoupon();
        Voucher.RuleBean ruleBean = voucher.getRule();

        // voucher name
        viewHolder.tvVoucherName.setText(couponBean.getName());

        // voucher validity period
        String endTime = voucher.getEnd_time();            /* end time  */

        if (endTime == null) {
            // Vouchers without an end time get a fixed label in place of a date.
            endTime = "永久";
        }

        // state
        int status = voucher.getStatus();
        // Only status 1 counts as usable; every other value disables the row and each of its child
        // views.
        boolean isEnable = status == 1;

        viewHolder.tvVoucherValidityPeriod.setText("有效期至" + endTime);

        // voucher amount
        viewHolder.tvVoucherAmount.setText(DecimalUtils.deleteDecimalPoint(ruleBean.getReduction()));

        // min amount
        viewHolder.tvMinAmountLimit.setText("满" + DecimalUtils.deleteDecimalPoint(ruleBean.getSatisfy()) + "可用");

        itemView.setEnabled(isEnable);
        viewHolder.tvVoucherName.setEnabled(isEnable);
        viewHolder.tvVoucherAmount.setEnabled(isEnable);
        viewHolder.tvMinAmountLimit.setEnabled(isEnable);
        viewHolder.tvVoucherValidityPeriod.setEnabled(isEnable);
        viewHolder.cbSelect.setEnabled(isEnable);

        // voucher state
        viewHolder.cbSelect.setChecked(voucher.getCheck());
        // The radio button ignores its own taps, so every selection goes through the row's click
        // listener and the shared check flags.
        viewHolder.cbSelect.setClickable(false);

        // The listener is set on every bind because the captured position changes when a row view
        // is recycled for another item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the button gives immediate feedback; the flags set below then drive
                // every row on the redraw.
                viewHolder.cbSelect.setChecked(true);
                // Clearing all flags before setting the tapped one leaves exactly one voucher
                // checked after a tap. For example, tapping row 2 after row 0 leaves only row 2
                // true.
                resetCheckedStatus();
                mDataList.get(position).setCheck(true);
                notifyDataSetChanged();
                if (itemCheckedListener != null) {
                    itemCheckedListener.onItemChecked(position);
                }
            }
        });

        return itemView;
    }

    static class ViewHolder {
        private TextView tvVoucherName;                     /* voucher name */
        private TextView tvVoucherValidityPeriod;           /* voucher validity period */
        private TextView tvVoucherAmount;                   /* voucher amount */
        private TextView tvMinAmountLimit;                  /* min amount limit */
        private RadioButton cbSelect;                       /* select state */

        public ViewHolder(View view) {
            this.tvVoucherName = view.findViewById(R.id.tv_voucher_name);
            this.tvVoucherValidityPeriod = view.findViewById(R.id.tv_voucher_validity_period);
            this.tvVoucherAmount = view.findViewById(R.id.tv_voucher_amount);
            this.tvMinAmountLimit = view.findViewById(R.id.tv_min_amount_limit);
            this.cbSelect = view.findViewById(R.id.cb_select);
        }
    }

    /**
     * Does not redraw by itself; the row listener calls notifyDataSetChanged afterwards.
     */
    public void resetCheckedStatus() {
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setCheck(false);
        }
    }
}
