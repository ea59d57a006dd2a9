/*
 * Lists the accounts that conflict with a submitted identity, taken from the KEY_ACCOUNT_LIST
 * argument, for the user to pick one. Login logs out and opens AccountObtainActivity for the
 * chosen account. The second button reopens IdentifyDialog with this dialog's own arguments, which
 * still carry the identify type and pay parameters. The contact text starts the custom service.
 */
package com.dordadex.ui.identity;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cybefen.clustersdk.ClusterSdk;
import com.cybefen.clustersdk.R;
import com.dordadex.engine.DordaDexEngine;
import com.dordadex.ui.BaseDialogFragment;
import com.dordadex.ui.activity.AccountObtainActivity;
import com.dordadex.utils.CommonUtils;
import com.dordadex.view.ClickableTextView;

import java.util.List;

public class IdentifySelectAccountDialog extends BaseDialogFragment {

    public static final String KEY_ACCOUNT_LIST = "account_list";

    private View rootView;
    private ListView lvAccount;
    private List<String> accounts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, CommonUtils.getStyleRes("WanGameDialogStyle"));
        setCancelable(false);

        // accounts stays null when there are no arguments or no list. In that case the list gets
        // no adapter and the login button does nothing.
        Bundle bundle = getArgs();
        if (bundle != null) {
            accounts = bundle.getStringArrayList(KEY_ACCOUNT_LIST);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog().getWindow() != null && getActivity() != null) {
            // The size is set here because the dialog window exists only after the fragment has
            // created its dialog.
            getDialog().getWindow().setLayout(CommonUtils.getDimenResPixelSize("dp_320"), CommonUtils.getDimenResPixelSize("dp_320"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(CommonUtils.getLayoutRes("dialog_identify_select_account"), container, false);
        initView();
        return rootView;
    }

    private void initView() {
        lvAccount = rootView.findViewById(CommonUtils.getWidgetRes("lv_account_list"));

        if (accounts != null) {
            lvAccount.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.jiuwan_select_identify_confict_account, accounts));
            // Single-choice mode is what makes getCheckedItemPosition report the tapped row.
            // Otherwise it returns ListView.INVALID_POSITION (-1).
            lvAccount.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        Button btnLogin = rootView.findViewById(CommonUtils.getWidgetRes("btn_dialog_certify_login"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = lvAccount.getCheckedItemPosition();
                if (accounts != null) {
                    // With nothing chosen, position is -1 and the toast asks for a selection. With
                    // two accounts, only positions 0 and 1 get through.
                    if (position < 0 || position >= accounts.size()) {
                        Toast.makeText(getActivity(), "请选择一个账号", Toast.LENGTH_SHORT).show();
                    } else {
                        final String account = accounts.get(position);
                        // The current session is logged out before the login screen opens for the
                        // chosen account, and the dialog closes last.
                        ClusterSdk.logoutInternal();
                        AccountObtainActivity.openSpecialAccountToLogin(getActivity(), account);
                        dismissAllowingStateLoss();
                    }
                }
            }
        });

        rootView.findViewById(CommonUtils.getWidgetRes("btn_dialog_certify_other_info_verify"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The helper removes this dialog and shows a new IdentifyDialog with the
                        // same bundle. That dialog ignores the account list still in the bundle.
                        IdentifyDialogHelper.getInstance().showIdentify(getArgs());
                    }
                });

        ClickableTextView tvContact = rootView.findViewById(CommonUtils.getWidgetRes("tv_contact_customer_service"));
        // The span covers the whole text, from 0 to its length, so a tap anywhere on it opens the
        // custom service.
        tvContact.setTextStyleAndClickableSpan(0, tvContact.getText().length(), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DordaDexEngine.getEngineInstance().startCustomService();
            }
        });
    }
}
