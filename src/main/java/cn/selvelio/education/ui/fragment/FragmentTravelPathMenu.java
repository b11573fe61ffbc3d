/*
 * Shows one student's home and school addresses, with entries for editing either address or
 * viewing walking-path history. The student is held in a field set by newInstance and may be null,
 * so each use falls back to an empty value. Home and school edits open the address search screen
 * with type and request code 0 or 1. onActivityResult uses that same code to pick which label
 * receives the returned text.
 */
package cn.selvelio.education.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.WalkTrackStudent;
import cn.selvelio.education.ui.activity.SearchAddressActivity;
import cn.selvelio.education.ui.activity.WalkingPathListActivity;

public class FragmentTravelPathMenu extends Fragment implements View.OnClickListener {

    private TextView tvHome, tvSchool;
    private WalkTrackStudent student;

    public static FragmentTravelPathMenu newInstance(WalkTrackStudent student) {
        FragmentTravelPathMenu fragment = new FragmentTravelPathMenu();
        // Stored directly in a field rather than in the fragment's arguments bundle.
        fragment.student = student;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_travel_path_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvHome = view.findViewById(R.id.tv_home);
        tvHome.setOnClickListener(this);
        tvSchool = view.findViewById(R.id.tv_school);
        tvSchool.setOnClickListener(this);
        tvHome.setText(student == null ? "" : student.getFamilyAddess());
        tvSchool.setText(student == null ? "" : student.getSchoolAddess());

        view.findViewById(R.id.tv_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_history:
                intent = new Intent(requireContext(), WalkingPathListActivity.class);
                // The ternary mixes a String and a Long, so the extra is stored as a Serializable;
                // a receiver gets "" when the student is null and a Long otherwise.
                intent.putExtra("studentId", student == null ? "" : Long.valueOf(student.getStudentId()));
                intent.putExtra("studentName", student == null ? "" : student.getStudentName());
                startActivity(intent);
                break;
            case R.id.tv_home:
                intent = new Intent(requireContext(), SearchAddressActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("studentId", student == null ? "" : Long.valueOf(student.getStudentId()));
                // Request code 0 matches type 0 and routes the result to the home label; request
                // code 1 does the same for the school label.
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_school:
                intent = new Intent(requireContext(), SearchAddressActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("studentId", student == null ? "" : Long.valueOf(student.getStudentId()));
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent updates the label, whatever the result code; a null "data" extra
        // leaves the label blank.
        if (data != null) {
            if (requestCode == 0) {
                tvHome.setText(data.getStringExtra("data"));
            } else if (requestCode == 1) {
                tvSchool.setText(data.getStringExtra("data"));
            }
        }
    }
}
