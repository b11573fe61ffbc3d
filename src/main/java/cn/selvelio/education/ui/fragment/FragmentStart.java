/*
 * Inflates the fragment_start layout as this fragment's view and adds no logic of its own; it
 * takes no arguments, and onViewCreated only defers to the superclass.
 */
package cn.selvelio.education.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;

public class FragmentStart extends Fragment {
    public FragmentStart() {
    }

    public static FragmentStart newInstance() {
        FragmentStart fragment = new FragmentStart();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
