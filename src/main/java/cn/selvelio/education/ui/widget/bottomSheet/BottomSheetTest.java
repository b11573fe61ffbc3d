/*
 * Builds and shows the list sheet: four labelled items, a select callback that finds the tapped
 * item by position and dismisses, and styling set through the Builder chain. context and
 * mFragmentManager are not assigned here, so they must be set before show() runs.
 */
package cn.selvelio.education.ui.widget.bottomSheet;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import cn.selvelio.education.ui.widget.bottomSheet.model.ComBottomSheetData;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetTest {


    List<ComBottomSheetData> mDataList =new ArrayList<>();


    BottomSheetFragment mBottomSheetFragment;
    FragmentManager mFragmentManager;
    Context context;

    void show(){
        // mDataList is never cleared, so a second call to show() adds four more items and the
        // sheet lists eight rows.
        mDataList.add(new ComBottomSheetData("测试1"));
        mDataList.add(new ComBottomSheetData("测试2"));
        mDataList.add(new ComBottomSheetData("测试3"));
        mDataList.add(new ComBottomSheetData( "测试4"));

        BottomSheetFragment.Builder builder = new BottomSheetFragment.Builder(context,new BottomSheetFragment.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int position, BottomSheetFragment dialogFragment) {
                // The position indexes mDataList directly, which matches the rows because
                // setListData copies the list in the same order.
                ComBottomSheetData data=mDataList.get(position);
                dialogFragment.dismiss();
            }
        });
        mBottomSheetFragment= builder
                .setTitleText("title")
                .setTitleTextColor(Color.parseColor("#252525"))
                .setTitleBgColor(Color.WHITE)
                .setItemTextColor(Color.parseColor("#252525"))
                .setItemTextSize(18)
                .setBottomText("bottom")
                .setBottomTextColor(Color.parseColor("#252525"))
                .setBottomClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A custom bottom listener replaces the default dismiss, so it dismisses
                        // explicitly; mBottomSheetFragment is assigned before any click can
                        // arrive.
                        mBottomSheetFragment.dismiss();
                    }
                })
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true).create();
        mBottomSheetFragment.setListData(mDataList);
        mBottomSheetFragment.show(mFragmentManager, BottomSheetFragment.class.getSimpleName());
    }

}
