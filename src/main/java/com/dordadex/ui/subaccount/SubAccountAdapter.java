/*
 * Backs a list of accounts, drawing each entry with one of two row layouts depending on whether
 * the account is authenticated, and tracking which entry is selected. The constructor picks the
 * initial selection and reports it through VerifyListener. Tapping a row moves the selection,
 * redraws the list and reports the new choice. Unauthenticated rows can also show a remove icon
 * that forwards the account to a RemoveListener set by setRemoveListener. The selection lives in
 * each bean's isSelected flag, which is shared with whoever holds the list returned by getDatas.
 */
package com.dordadex.ui.subaccount;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordadex.http.update.bean.VerifyingLoginResult;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.CheckableLayout;

import java.util.List;

public class SubAccountAdapter extends BaseAdapter {
    /**
     * Item view type numbers must stay within 0 to getViewTypeCount() - 1 for ListView recycling
     * to work.
     */
    private static final int VERIFYING_ACCOUNT = 0; //待验证账号
    private static final int VERIFIED_ACCOUNT = 1; //已验证账号
    /**
     * The caller's list is held by reference. The constructor and the click handlers change
     * isSelected and can_not_me on the caller's own beans.
     */
    private List<VerifyingLoginResult.UsersBean> datas;
    private VerifyListener verifyListener;
    private Context context;
    private RemoveListener removeListener;

    /**
     * The list must be non-null. When it has entries, verifyListener must be non-null too, because
     * both are used here without a null check.
     */
    public SubAccountAdapter(Context context, List<VerifyingLoginResult.UsersBean> datas, VerifyListener verifyListener) {
        this.datas = datas;
        this.verifyListener = verifyListener;

        if (!this.datas.isEmpty()) {
            // A lone account gets can_not_me set to false, which keeps its remove icon hidden in
            // getView.
            if (this.datas.size() == 1) {
                this.datas.get(0).setCan_not_me(false);
            }
            boolean verifyExist = false;
            // Selects the first unauthenticated account and reports it, then stops. For example,
            // with [A authenticated, B unauthenticated, C unauthenticated], B is selected and
            // passed to onVerify.
            for (VerifyingLoginResult.UsersBean data : this.datas) {
                if (data.isAuthenticated()) {
                    continue;
                }
                data.isSelected = true;
                verifyListener.onVerify(data);
                verifyExist = true;
                break;
            }
            // When every account is authenticated, the first one becomes the initial selection
            // instead.
            if (!verifyExist) {
                VerifyingLoginResult.UsersBean usersBean = this.datas.get(0);
                usersBean.isSelected = true;
                verifyListener.onVerify(usersBean);
            }
        }
        this.context = context;
    }

    public List<VerifyingLoginResult.UsersBean> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas != null && !datas.isEmpty() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. Rows are told apart by position and by the beans' flags, not by
        // ids.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes ListView keep separate recycling pools, so a recycled view
        // always matches the row's type and the tag casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Unauthenticated accounts map to VERIFYING_ACCOUNT and authenticated ones to
        // VERIFIED_ACCOUNT. A null or empty list falls back to the base adapter's type.
        return datas != null && !datas.isEmpty() ? !datas.get(position).isAuthenticated() ? VERIFYING_ACCOUNT : VERIFIED_ACCOUNT : super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final VerifyingLoginResult.UsersBean usersBean = datas.get(position);
        int type = getItemViewType(position);
        VerifyingViewHolder verifyingViewHolder = null;
        VerifiedViewHolder verifiedViewHolder = null;
        // A fresh view is inflated for its type and gets a holder stored as its tag. A recycled
        // view already carries a holder of the same type, so its tag is cast directly.
        if (itemView == null) {
            if (type == VERIFYING_ACCOUNT) {
                itemView = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("sub_account_verifying_list_item"), parent, false);
                verifyingViewHolder = VerifyingViewHolder.getViewHolder(itemView);
            } else if (type == VERIFIED_ACCOUNT) {
                itemView = LayoutInflater.from(context).inflate(CommonUtils.getLayoutRes("sub_account_verified_list_item"), parent, false);
                verifiedViewHolder = VerifiedViewHolder.getViewHolder(itemView);
            }
        } else {
            if (type == VERIFYING_ACCOUNT) {
                verifyingViewHolder = (VerifyingViewHolder) itemView.getTag();
            } else if (type == VERIFIED_ACCOUNT) {
                verifiedViewHolder = (VerifiedViewHolder) itemView.getTag();
            }
        }

        // The selected row reports itself again on every bind, so the listener hears the current
        // selection each time that row is redrawn.
        if (usersBean.isSelected && verifyListener != null) {
            verifyListener.onVerify(usersBean);
        }

        switch (type) {
            case VERIFYING_ACCOUNT:
                verifyingViewHolder.parent.setChecked(usersBean.isSelected);
                verifyingViewHolder.accountTv.setText(usersBean.getUser());
                verifyingViewHolder.verifyStatus.setText("待验证");
                verifyingViewHolder.verifyStatus.setBackgroundColor(Color.parseColor("#f67f5a"));
                // The remove icon appears only for accounts flagged can_not_me. The else branch
                // hides it again because a recycled row may have shown it for another account.
                if (usersBean.isCan_not_me()) {
                    verifyingViewHolder.removeIv.setVisibility(View.VISIBLE);
                    verifyingViewHolder.removeIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (removeListener != null) {
                                removeListener.onRemove(usersBean);
                            }
                        }
                    });
                } else {
                    verifyingViewHolder.removeIv.setVisibility(View.GONE);
                }
                // Clearing every flag before setting this position keeps a single row checked.
                // notifyDataSetChanged then rebinds all rows so their checked state follows the
                // flags.
                verifyingViewHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (VerifyingLoginResult.UsersBean data : datas) {
                            data.isSelected = false;
                        }
                        datas.get(position).isSelected = true;
                        notifyDataSetChanged();
                        verifyListener.onVerify(usersBean);
                    }
                });
                break;
            case VERIFIED_ACCOUNT:
                verifiedViewHolder.parent.setChecked(usersBean.isSelected);
                verifiedViewHolder.accountTv.setText(usersBean.getUser());
                verifiedViewHolder.verifyStatus.setText("已验证");
                verifiedViewHolder.verifyStatus.setBackgroundColor(Color.parseColor("#5FB6E8"));
                // Uses the same selection handling as the unauthenticated row, with no remove
                // option.
                verifiedViewHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (VerifyingLoginResult.UsersBean data : datas) {
                            data.isSelected = false;
                        }
                        datas.get(position).isSelected = true;
                        notifyDataSetChanged();
                        verifyListener.onVerify(usersBean);
                    }
                });
                break;
        }

        return itemView;
    }

    /**
     * Optional; while it is unset, taps on the remove icon do nothing.
     */
    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Receives the selected account at construction, on each bind of the selected row and on every
     * row tap, so it can be called repeatedly for the same account.
     */
    public interface VerifyListener {
        void onVerify(VerifyingLoginResult.UsersBean usersBean);
    }

    public interface RemoveListener {
        void onRemove(VerifyingLoginResult.UsersBean usersBean);
    }

    private static class VerifiedViewHolder {
        CheckableLayout parent;
        TextView accountTv;
        TextView verifyStatus;

        public VerifiedViewHolder(View itemView) {
            parent = itemView.findViewById(CommonUtils.getWidgetRes("parent"));
            accountTv = itemView.findViewById(CommonUtils.getWidgetRes("tv_account"));
            verifyStatus = itemView.findViewById(CommonUtils.getWidgetRes("tv_verify_status"));
        }

        /**
         * Returns the holder already attached to the view, or creates and tags one on first use,
         * so the findViewById lookups run once per inflated view.
         */
        public static VerifiedViewHolder getViewHolder(View itemView) {
            VerifiedViewHolder tag = (VerifiedViewHolder) itemView.getTag();
            if (tag == null) {
                tag = new VerifiedViewHolder(itemView);
                itemView.setTag(tag);
            }
            return tag;
        }
    }

    private static class VerifyingViewHolder {
        CheckableLayout parent;
        TextView accountTv;
        TextView verifyStatus;
        ImageView removeIv;

        public VerifyingViewHolder(View itemView) {
            parent = itemView.findViewById(CommonUtils.getWidgetRes("parent"));
            accountTv = itemView.findViewById(CommonUtils.getWidgetRes("tv_account"));
            verifyStatus = itemView.findViewById(CommonUtils.getWidgetRes("tv_verify_status"));
            removeIv = itemView.findViewById(CommonUtils.getWidgetRes("iv_remove"));
        }

        /**
         * Works like VerifiedViewHolder.getViewHolder and also looks up the remove icon.
         */
        public static VerifyingViewHolder getViewHolder(View itemView) {
            VerifyingViewHolder tag = (VerifyingViewHolder) itemView.getTag();
            if (tag == null) {
                tag = new VerifyingViewHolder(itemView);
                itemView.setTag(tag);
            }
            return tag;
        }
    }


}
