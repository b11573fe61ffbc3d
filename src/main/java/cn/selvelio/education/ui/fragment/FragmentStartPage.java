/*
 * Shows one page of an intro sequence chosen by an index argument: indexes 0 to 2 each pick their
 * large and small images, 0 and 1 highlight one of two tab markers, and only index 2 shows the
 * next button. Tapping close or next leaves the sequence, opening the login screen when no userId
 * is stored in preferences and the main screen otherwise, then finishes the host activity.
 */
package cn.selvelio.education.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.ui.activity.LoginActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.utils.SPUtils;

public class FragmentStartPage extends Fragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate; stays 0 when none were set, so the first page is shown.
     */
    private int index;

    public static FragmentStartPage newInstance(int index) {
        FragmentStartPage fragment = new FragmentStartPage();
        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the index survives the system recreating the fragment.
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView close = view.findViewById(R.id.close);
        ImageView next = view.findViewById(R.id.next);
        ImageView bigImg = view.findViewById(R.id.bigImg);
        ImageView smallImg = view.findViewById(R.id.smallImg);
        close.setOnClickListener(this);
        next.setOnClickListener(this);

        View tab01 = view.findViewById(R.id.tab01);
        View tab02 = view.findViewById(R.id.tab02);

        if (index == 0) {
            next.setVisibility(View.GONE);
            tab01.setBackgroundResource(R.drawable.shape_start_tab);
            tab02.setBackground(null);
            bigImg.setImageResource(R.mipmap.start_page_01);
            smallImg.setImageResource(R.mipmap.start_page_small_01);
        } else if (index == 1) {
            next.setVisibility(View.GONE);
            tab01.setBackground(null);
            tab02.setBackgroundResource(R.drawable.shape_start_tab);
            bigImg.setImageResource(R.mipmap.start_page_02);
            smallImg.setImageResource(R.mipmap.start_page_small_02);
        } else if (index == 2) {
            next.setVisibility(View.VISIBLE);
            bigImg.setImageResource(R.mipmap.start_page_03);
            smallImg.setImageResource(R.mipmap.start_page_small_03);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
            case R.id.next:
                // An empty stored userId, including the default when none was ever saved, sends
                // the user to login.
                String userId = (String) SPUtils.get(requireContext(), "userId", "");
                if (TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(requireContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(requireContext(), MainActivity.class));
                }
                // Finishing the host activity keeps Back from returning to the intro pages.
                requireActivity().finish();
                break;
        }
    }
}
