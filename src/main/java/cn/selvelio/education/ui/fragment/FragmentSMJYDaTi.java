package cn.selvelio.education.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.AnswerOption;
import cn.selvelio.education.bean.ShengMingJiaoYuQuestion;
import cn.selvelio.education.ui.activity.ShengMingJiaoYuDaTiActivity;
import cn.selvelio.education.utils.S;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentSMJYDaTi extends BaseFragment {

    /**
     * 第几页
     */
    private int position = 0;
    /**
     * May be null when no "data" argument was given. The text fields then get empty strings and
     * loadDatas builds no rows, so convert never reaches question.getRightKey().
     */
    private ShengMingJiaoYuQuestion question;
    private int total;
    /**
     * Goes from false to true once, on the first option tap; after that optionClick ignores taps
     * and convert draws the result colours.
     */
    private boolean userSelected = false;

    public static Fragment newInstance(int position, ShengMingJiaoYuQuestion question, int total) {
        Fragment fragment = new FragmentSMJYDaTi();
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
    protected int getContentView() {
        return R.layout.fragment_smjy_da_ti;
    }

    @Override
    protected void initView(View root) {
        // position counts from zero, so the first question shows 1.
        S.setText(root, R.id.index, String.valueOf(position + 1));
        S.setText(root, R.id.total, "共" + total + "题");
        S.setText(root, R.id.title, question == null ? "" : question.getContents());
        S.setText(root, R.id.answer, question == null ? "" : "正确答案：" + question.getRightKey());
        S.setText(root, R.id.answerDesc, question == null ? "" : question.getAnalysis());
        // The last question is the one at position total - 1: with total 10, position 9 shows the
        // finish label and positions 0 to 8 show the next-question label.
        S.setText(root, R.id.action, position >= total - 1 ? "完成答题" : "下一题");
        root.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = space;
            }
        });
        // Must run after the adapter is created above, because setUserSelected calls
        // adapter.notifyDataSetChanged.
        setUserSelected(false);
    }

    private void nextPage() {
        // Hands over the current zero-based position, not the next one.
        ShengMingJiaoYuDaTiActivity.nextPage(activity, position);
    }

    private MyAdapter adapter;

    private void setUserSelected(boolean selected) {
        userSelected = selected;
        S.setGone(requireView(), R.id.answer, selected);
        S.setGone(requireView(), R.id.answerDesc, selected);
        S.setGone(requireView(), R.id.line, selected);
        S.setGone(requireView(), R.id.dtjx, selected);
        S.setGone(requireView(), R.id.action, selected);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadDatas() {
        // Empty options are skipped but the others keep their own letters, so if only A, B and D
        // are filled the rows read A, B and D and still line up with the right key.
        List<AnswerOption> answerOptionList = new ArrayList<>();
        if (question != null) {
            if (S.isNotEmpty(question.getOptionA()))
                addAnswer(answerOptionList, question.getOptionA(), "A");
            if (S.isNotEmpty(question.getOptionB()))
                addAnswer(answerOptionList, question.getOptionB(), "B");
            if (S.isNotEmpty(question.getOptionC()))
                addAnswer(answerOptionList, question.getOptionC(), "C");
            if (S.isNotEmpty(question.getOptionD()))
                addAnswer(answerOptionList, question.getOptionD(), "D");
            if (S.isNotEmpty(question.getOptionE()))
                addAnswer(answerOptionList, question.getOptionE(), "E");
        }
        adapter.setNewData(answerOptionList);
    }

    private void addAnswer(List<AnswerOption> list, String content, String option) {
        AnswerOption answer = new AnswerOption();
        answer.setContent(content);
        answer.setOption(option);
        list.add(answer);
    }

    private class MyAdapter extends BaseQuickAdapter<AnswerOption, BaseViewHolder> {
        private View.OnClickListener optionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!userSelected) {
                    AnswerOption answer = (AnswerOption) v.getTag();
                    // Marks the tapped option object itself, then setUserSelected redraws all rows
                    // so the pick and the right answer appear together.
                    answer.setSelected(true);
                    setUserSelected(true);
                }
            }
        };

        public MyAdapter() {
            super(R.layout.item_smjy_da_ti_answer_option);
        }

        @Override
        protected void convert(BaseViewHolder holder, AnswerOption item) {
            holder.setText(R.id.option, item.getOption() + "：");
            holder.setText(R.id.content, item.getContent());
            if (userSelected) {
                if (item.isSelected()) {
                    // A row counts as correct when its letter appears anywhere in the right key,
                    // ignoring case, so a key of "ac" marks both A and C as correct.
                    if (question.getRightKey().toUpperCase().contains(item.getOption().toUpperCase())) {
                        holder.setBackgroundRes(R.id.body, R.drawable.selector_c_100_bg_00d784);
                        holder.setImageResource(R.id.statusIv, R.mipmap.ic_dui);
                        holder.setVisible(R.id.statusIv, true);
                    } else {
                        holder.setBackgroundRes(R.id.body, R.drawable.selector_c_100_bg_ff6464);
                        holder.setImageResource(R.id.statusIv, R.mipmap.ic_cuo);
                        holder.setVisible(R.id.statusIv, true);
                    }
                } else {
                    // Options the user did not pick still get the correct background when they are
                    // right, so the right answer shows even after a wrong pick; the status icon
                    // appears only on the picked row.
                    if (question.getRightKey().toUpperCase().contains(item.getOption().toUpperCase())) {
                        holder.setBackgroundRes(R.id.body, R.drawable.selector_c_100_bg_00d784);
                        holder.setVisible(R.id.statusIv, false);
                    } else {
                        holder.setBackgroundRes(R.id.body, R.drawable.selector_c_100_bg_e6e6e6);
                        holder.setVisible(R.id.statusIv, false);
                    }
                }
                // After the answer, rows lose their listener and become unclickable; since
                // recycled holders pass through convert again, no earlier listener survives.
                holder.getView(R.id.body).setOnClickListener(null);
                holder.getView(R.id.body).setClickable(false);
            } else {
                holder.setBackgroundRes(R.id.body, R.drawable.selector_c_100_bg_e6e6e6);
                holder.setVisible(R.id.statusIv, false);
                // Before the answer, each row carries its option as the tag so the shared listener
                // knows which one was tapped.
                holder.getView(R.id.body).setTag(item);
                holder.getView(R.id.body).setOnClickListener(optionClick);
            }
        }
    }
}
