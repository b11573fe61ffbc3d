/*
 * Shows one question of a multiple-choice assessment as a page inside XinLiCeShiDaTiActivity and
 * reports the chosen option's score back to that activity. newInstance packs the question index,
 * the question and the question count into arguments, and onCreate unpacks them. initView fills
 * the header and builds the option list, and loadDatas turns the question's filled options A to E
 * into AnswerOption rows. Tapping a row makes it the only selected one, redraws the list and sends
 * its score through notifyScore, while the action button moves the activity on from this position.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.AnswerOption;
import cn.selvelio.education.bean.ShengMingJiaoYuQuestion;
import cn.selvelio.education.ui.activity.XinLiCeShiDaTiActivity;
import cn.selvelio.education.utils.S;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentXLCSDaTi extends BaseFragment {
    private ShengMingJiaoYuQuestion question;
    /**
     * Zero-based index of this question; it is shown as position + 1 and sent with every score and
     * page change so the activity can tell the pages apart.
     */
    private int position = 0;
    private int total;
    private MyAdapter adapter;
    private boolean userSelected = false;

    public static Fragment newInstance(int position, ShengMingJiaoYuQuestion question, int total) {
        Fragment fragment = new FragmentXLCSDaTi();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("data", question);
        args.putInt("total", total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            question = (ShengMingJiaoYuQuestion) getArguments().getSerializable("data");
            total = getArguments().getInt("total");
        }
    }


    @Override
    protected void initView(View view) {
        S.setText(view, R.id.index, String.valueOf(position + 1));
        S.setText(view, R.id.total, "共" + total + "题");
        S.setText(view, R.id.title, question == null ? "" : question.getContents());
        // Only the last question, where position reaches total - 1, gets the report label
        // ("查看测评报告", view the assessment report); earlier questions show the next-question label.
        // For total 10, index 9 gets the report label and indexes 0 to 8 get next question.
        S.setText(view, R.id.action, position >= total - 1 ? "查看测评报告" : "下一题");
        view.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // The 16dp gap is converted to pixels once, when the decoration is created, and then
            // added below every option row.
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
        // Must run after adapter is assigned, because setUserSelected calls
        // adapter.notifyDataSetChanged(); a new page starts with no answer chosen.
        setUserSelected(false);
    }

    private void nextPage() {
        XinLiCeShiDaTiActivity.nextPage(activity, position);
    }

    /**
     * Stores the flag, passes it to S.setGone for the action button, then redraws every row so the
     * check icons match the AnswerOption flags.
     */
    private void setUserSelected(boolean selected) {
        userSelected = selected;
        S.setGone(requireView(), R.id.action, selected);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadDatas() {
        // Rows keep the A to E order, and an option that S.isNotEmpty rejects is skipped, so a
        // question with three filled options gives three rows. With no question, an empty list is
        // set.
        ArrayList<AnswerOption> list = new ArrayList<>();
        if (question != null) {
            if (S.isNotEmpty(question.getOptionA())) {
                addAnswer(list, question.getOptionA(), "A");
            }
            if (S.isNotEmpty(question.getOptionB())) {
                addAnswer(list, question.getOptionB(), "B");
            }
            if (S.isNotEmpty(question.getOptionC())) {
                addAnswer(list, question.getOptionC(), "C");
            }
            if (S.isNotEmpty(question.getOptionD())) {
                addAnswer(list, question.getOptionD(), "D");
            }
            if (S.isNotEmpty(question.getOptionE())) {
                addAnswer(list, question.getOptionE(), "E");
            }
        }
        adapter.setNewData(list);
    }

    private void addAnswer(List<AnswerOption> list, String content, String option) {
        AnswerOption opt = new AnswerOption();
        opt.setContent(content);
        opt.setOption(option);
        list.add(opt);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_xlcs_da_ti;
    }

    private void notifyScore() {
        // Stays 0 when no row is selected or when the selected row's letter is not one of A to E.
        int score = 0;
        // The click handler leaves at most one row selected, so at most one row matches. That
        // row's upper-cased letter picks which of the question's five score getters supplies the
        // score.
        for (AnswerOption option : adapter.getData()) {
            if (option.isSelected()) {
                switch (option.getOption().toUpperCase()) {
                    case "A":
                        score = question.getOptionAScore();
                        break;
                    case "B":
                        score = question.getOptionBScoree();
                        break;
                    case "C":
                        score = question.getOptionCScore();
                        break;
                    case "D":
                        score = question.getOptionDScore();
                        break;
                    case "E":
                        score = question.getOptionEScore();
                        break;
                }
            }
        }
        // Sent with position so the activity can file the score under this question; each new tap
        // sends it again.
        XinLiCeShiDaTiActivity.notifyScore(activity, position, score);
    }

    private class MyAdapter extends BaseQuickAdapter<AnswerOption, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_xlcs_da_ti_answer_option);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AnswerOption item) {
            helper.setText(R.id.content, item.getContent());
            if (item.isSelected()) {
                helper.setImageResource(R.id.statusIv, R.mipmap.right_green);
                helper.setVisible(R.id.statusIv, true);
            } else {
                helper.setVisible(R.id.statusIv, false);
            }
            // The bound item is stored as the view tag so the shared optionClick listener can tell
            // which option was tapped.
            helper.getView(R.id.body).setTag(item);
            helper.getView(R.id.body).setOnClickListener(optionClick);
        }

        private View.OnClickListener optionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every row first, so a new tap replaces the earlier choice instead of
                // adding a second one.
                for (AnswerOption option : adapter.getData()) {
                    option.setSelected(false);
                }
                ((AnswerOption) v.getTag()).setSelected(true);
                // The flags are set before this, so the redraw shows the new check icon and
                // notifyScore reads the row just tapped.
                setUserSelected(true);
                notifyScore();
            }
        };
    }
}
