/*
 * Lets the user pick one voucher from a list and hands the choice back to the PayObtainDialog that
 * opened it. show stores the vouchers and the parent dialog. onCreateView builds a
 * PayVoucherAdapter over the same list and mirrors each selection into the reduction text and the
 * voucher field. The confirm button passes that voucher to setVoucherProp. A voucher already
 * flagged as checked in the list is taken as the initial choice, and dismissing clears both the
 * parent and the choice.
 */
package com.dordadex.ui.pay;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.dordadex.http.update.bean.Voucher;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.utils.CommonUtils;
import com.dordadex.utils.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: Choose voucher dialog
 *
 */

public class PayVoucherDialog extends BaseDialogFragment {

    private View rootView;
    private ListView lvVoucher;
    private PayVoucherAdapter adapter;

    private PayObtainDialog payObtainDialog;
    private List<Voucher> dataList;                 /* voucher data source */

    private TextView tvEmptyVoucher;             /* empty voucher prompt */
    private TextView tvReducePrice;

    /**
     * Current choice. It is filled by the adapter's listener or, while still null, by
     * getCheckedVoucher scanning the check flags.
     */
    private Voucher voucher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width and height come from named dimension resources; sizing is skipped when the window
        // or the activity is absent.
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null && getActivity() != null) {
            dialogWindow.setLayout(CommonUtils.getDimenResPixelSize("dp_dialog_user_login_width"),
                    CommonUtils.getDimenResPixelSize("dp_300"));
        }

        // An absent or empty list only shows the empty prompt; the ListView still gets an empty
        // adapter.
        if (dataList == null || dataList.isEmpty()) {
            tvEmptyVoucher.setVisibility(View.VISIBLE);
        }
    }

    public void show(FragmentManager fragmentManager, List<Voucher> vouchers, PayObtainDialog payDialog) {
        // show only commits a fragment transaction, so when called on the main thread these fields
        // are set before onCreateView reads them.
        this.show(fragmentManager, "PayVoucherDialog");
        this.payObtainDialog = payDialog;
        this.dataList = vouchers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_pay_voucher"), container, false);
        rootView.findViewById(CommonUtils.getWidgetRes("iv_dialog_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayVoucherDialog.this.dismissAllowingStateLoss();
            }
        });
        tvReducePrice = rootView.findViewById(CommonUtils.getWidgetRes("tvReducePrice"));
        tvEmptyVoucher = rootView.findViewById(CommonUtils.getWidgetRes("tv_empty_voucher"));
        lvVoucher = rootView.findViewById(CommonUtils.getWidgetRes("lv_voucher"));

        // The adapter shares dataList, so check flags set by taps land on the same Voucher objects
        // that getCheckedVoucher scans.
        adapter = new PayVoucherAdapter(dataList == null ? new ArrayList<Voucher>() : dataList, getActivity());
        lvVoucher.setAdapter(adapter);

        adapter.setItemCheckedListener(new PayVoucherAdapter.ItemCheckedListener() {
            @Override
            public void onItemChecked(int position) {
                Object object = adapter.getItem(position);
                if (object instanceof Voucher) {
                    Voucher voucher = (Voucher) object;
                    tvReducePrice.setText(DecimalUtils.deleteDecimalPoint(voucher.getRule().getReduction()));
                    PayVoucherDialog.this.voucher = voucher;
                }
            }
        });

        rootView.findViewById(CommonUtils.getWidgetRes("tv_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payObtainDialog != null) {
                    // Fills voucher from the check flags when no tap happened; if nothing is
                    // checked, setVoucherProp receives null.
                    getCheckedVoucher();
                    payObtainDialog.setVoucherProp(voucher);
                }
                dismissAllowingStateLoss();
            }
        });

        // Shows the reduction of a voucher that was preselected in the incoming list, before any
        // tap.
        if (getCheckedVoucher() != null) {
            tvReducePrice.setText(DecimalUtils.deleteDecimalPoint(voucher.getRule().getReduction()));
        }

        return rootView;
    }

    /**
     * Returns the cached choice if present; otherwise takes the last voucher in the list whose
     * flag is set. For example, flags false, true, true pick the third voucher. Returns null when
     * the list is null or nothing is checked.
     */
    private Voucher getCheckedVoucher() {
        if (voucher == null) {
            if (dataList != null) {
                for (Voucher voucher : dataList) {
                    if (voucher.getCheck()) {
                        this.voucher = voucher;
                    }
                }
            }
        }
        return voucher;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping both references makes a reused instance rescan the check flags and keeps it
        // from writing to an old parent dialog.
        this.payObtainDialog = null;
        this.voucher = null;
    }
}
