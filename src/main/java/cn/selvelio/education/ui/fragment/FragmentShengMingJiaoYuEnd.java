/*
 * Ends a flow: it inflates fragment_smjy_end and wires its action view to close the whole hosting
 * activity.
 */
package cn.selvelio.education.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;

public class FragmentShengMingJiaoYuEnd extends BaseFragment {

    public static Fragment newInstance() {
        return new FragmentShengMingJiaoYuEnd();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // This override only delegates and adds no behaviour.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_smjy_end;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This finishes the activity rather than popping the fragment, so it leaves every
                // screen in that activity. requireActivity throws if the fragment is no longer
                // attached.
                requireActivity().finish();
            }
        });
    }

    /**
     * There is nothing to fetch; the screen is static.
     */
    @Override
    protected void loadDatas() {

    }
}
