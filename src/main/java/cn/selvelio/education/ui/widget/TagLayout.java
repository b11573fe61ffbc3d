/*
 * Lays out a list of Tag objects as rows of single-line TextViews, starting a new row when the
 * next tag will not fit, and tracks one selected index. Every setter and selection change goes
 * through postLoad, which collapses a burst of calls into one rebuild 16 ms later on the handler.
 * loadTag then clears all rows, and addItem places the tags one at a time, recursing to the next
 * index. The first onMeasure also schedules a rebuild, because loadTag does nothing until the view
 * has a width. Tag clicks reach OnTagClickListener along with the Tag stored on each view.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TagLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the view. Every message rebuilds all tags.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            loadTag();
        }
    };
    /**
     * 文字大小
     */
    private float tagTextSize;
    /**
     * 标签内部的左右边距
     */
    private int tagPaddingLeftAndRight;
    /**
     * 标签内部的上下边距
     */
    private int tagPaddingTopAndBottom;
    /**
     * 标签间的外间距
     */
    private int tagMargin;
    /**
     * 标签背景
     */
    private int tagBgRes;
    /**
     * 选中的标签背景
     */
    private int tagBgResSelected;
    /**
     * 标签文字颜色
     */
    private int tagTextColor;

    /**
     * 选中的标签文字颜色
     */
    private int tagTextColorSelected;

    /**
     * 标签靠左还是靠右还是居中,默认靠左，取值Gravity.LEFT,Gravity.RIGHT,Gravity.CENTER_HORIZONTAL
     */
    private int tagGravity;
    private boolean isFirst = true;//标记是否第一次加载数据
    private ArrayList<Tag> tags;
    private OnTagClickListener onTagClickListener;
    private OnTagSelectedListener onTagSelectedListener;
    /**
     * 选中的索引位置
     */
    private int selectedPosition = -1;

    public TagLayout(Context context) {
        super(context);
        init();
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        super.setOrientation(LinearLayout.VERTICAL);
        // The outer padding equals tagMargin on every side, which is why addItem subtracts 2 *
        // tagMargin from the width. setTagMargin keeps the padding and the margin in step.
        tagMargin = 16;
        setPadding(tagMargin, tagMargin, tagMargin, tagMargin);

        tagPaddingLeftAndRight = 16;
        tagPaddingTopAndBottom = 8;
        tagGravity = Gravity.START;//默认靠左

    }

    /**
     * Rows added by addLine must stack top to bottom, so any requested orientation is replaced
     * with VERTICAL.
     */
    @Override
    public final void setOrientation(int orientation) {
        super.setOrientation(LinearLayout.VERTICAL);
    }

    private void postLoad() {
        // Cancelling the pending message before posting means several calls in a row produce a
        // single loadTag, which runs 16 ms after the last call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 16);
    }

    public void select(int selectedPosition) {
        if (tags == null) {
            return;
        }
        // Positions past the end are ignored and leave the state unchanged. Any negative value is
        // accepted: it clears the selection and reports a null Tag with that negative position.
        if (selectedPosition >= tags.size()) {
            return;
        }
        this.selectedPosition = selectedPosition;
        if (onTagSelectedListener != null) {
            Tag tag;
            if (selectedPosition < 0)
                tag = null;
            else
                tag = tags.get(this.selectedPosition);
            onTagSelectedListener.onTagSelected(tag, this.selectedPosition);
        }
        postLoad();
    }

    public void select(Tag selectedTag) {
        if (tags == null || tags.size() == 0 || selectedTag == null) {
            this.selectedPosition = -1;
        } else {
            // indexOf relies on equals, which Tag does not override, so only the very instance
            // held in the list is found. Any other Tag yields -1, and no listener is called.
            this.selectedPosition = tags.indexOf(selectedTag);
        }

        if (onTagSelectedListener != null && selectedTag != null) {
            if (this.selectedPosition >= 0)
                onTagSelectedListener.onTagSelected(selectedTag, this.selectedPosition);
        }

        postLoad();
    }

    public Tag getSelectedTag() {
        if (tags == null || tags.size() == 0) {
            return null;
        }
        if (selectedPosition < 0) {
            return null;
        }
        // Rechecked because setTags can swap in a shorter list while selectedPosition keeps its
        // old value.
        if (selectedPosition >= tags.size()) {
            return null;
        }
        return tags.get(selectedPosition);
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
        postLoad();
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;

        // A rebuild is needed because click handlers are attached only while addItem creates the
        // TextViews.
        postLoad();
    }

    public void setOnTagSelectedListener(OnTagSelectedListener onTagSelectedListener) {
        this.onTagSelectedListener = onTagSelectedListener;
    }

    public void setTagMargin(int tagMargin) {
        this.tagMargin = tagMargin;
        setPadding(tagMargin, tagMargin, tagMargin, tagMargin);

        postLoad();
    }

    public void setTagPaddingLeftAndRight(int tagPaddingLeftAndRight) {
        this.tagPaddingLeftAndRight = tagPaddingLeftAndRight;

        postLoad();
    }

    public void setTagPaddingTopAndBottom(int tagPaddingTopAndBottom) {
        this.tagPaddingTopAndBottom = tagPaddingTopAndBottom;

        postLoad();
    }

    public void setTagBgRes(int tagBgRes) {
        this.tagBgRes = tagBgRes;
        postLoad();
    }

    public void setTagTextColor(int tagTextColor) {
        this.tagTextColor = tagTextColor;
        postLoad();
    }

    public void setTagTextSize(float tagTextSize) {
        this.tagTextSize = tagTextSize;
        postLoad();
    }

    public void setTagGravity(int tagGravity) {
        this.tagGravity = tagGravity;
        postLoad();
    }

    public void setTagBgResSelected(int tagBgResSelected) {
        this.tagBgResSelected = tagBgResSelected;
        postLoad();
    }

    public void setTagTextColorSelected(int tagTextColorSelected) {
        this.tagTextColorSelected = tagTextColorSelected;
        postLoad();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measure pass schedules a load, so tags set before layout are built once a
        // width exists. Later measures do not rebuild.
        if (isFirst) {
            isFirst = false;
            postLoad();
        }
    }

    private void loadTag() {

        // Wrapping depends on the measured width, so the rebuild is skipped while the width is
        // still 0.
        if (getMeasuredWidth() > 0) {
            Log.e("TagLayout", "loadAllTag...");
            removeAllViews();

            if (tags != null && tags.size() > 0) {
                addItem(0);
            }
        }
    }

    /**
     * 创建标签，此方法为递归
     *
     * @param index 需要添加的标签的下标
     */
    private void addItem(int index) {
        LinearLayout line;
        if (getChildCount() == 0) {
            line = addLine();
        } else {
            line = (LinearLayout) getChildAt(getChildCount() - 1);
        }

        TextView tv = getTextView(index);

        // measure(0, 0) passes UNSPECIFIED specs, so the TextView reports its natural single-line
        // size.
        tv.measure(0, 0);

        // 上一行中的内容占的宽度是否小于父容器的宽度，
        int lineMeasuredWidth = getMeasuredWidth() - 2 * tagMargin;//父容器的测量宽度

        //行内已有内容的宽度由getContentWidth(line)计算
        if (line.getChildCount() != 0 && lineMeasuredWidth - getContentWidth(line) <= tv.getMeasuredWidth() + tagMargin) {
            // A new row starts when the free width is no larger than the tag plus its left margin.
            // For example, a width of 600 with tagMargin 16 leaves 568 for the row. A row holding
            // tags of 200 and 150 uses 200 + 16 + 150 = 366, leaving 202, and a 190 tag needs 206,
            // so it wraps. A row's first tag is always placed, even if it is wider than the row.
            line = addLine();
        }

        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (line.getChildCount() > 0) {
            // 除去一行的第一个标签，其他都添加左边距
            layoutParams.leftMargin = tagMargin;
        }
        line.addView(tv, layoutParams);
        if (onTagClickListener != null) {
            tv.setOnClickListener(this);
        }

        // 递归
        if (index + 1 < tags.size()) {
            // Each tag adds one stack frame, so the recursion depth equals the number of tags.
            addItem(index + 1);
        }
    }

    /**
     * 计算线性布局中的元素的内容总宽度
     */
    private int getContentWidth(LinearLayout line) {
        if (line.getChildCount() == 0) {
            return 0;
        }
        // Adds one tagMargin between neighbours, matching the leftMargin that addItem gives every
        // tag except a row's first.
        int measuredWidth = 0;
        measuredWidth += line.getChildAt(0).getMeasuredWidth();
        for (int i = 1; i < line.getChildCount(); i++) {
            View view = line.getChildAt(i);
            measuredWidth += tagMargin + view.getMeasuredWidth();
        }

        return measuredWidth;
    }

    /**
     * 构建TextView
     *
     * @param index tag的下标
     * @return 返回一个TextView的标签
     */
    private TextView getTextView(int index) {
        TextView tv;

        final Tag tag = tags.get(index);
        tv = new TextView(getContext());
        tv.setText(tag.getName());
        tv.setMaxLines(1);

        tv.setTextSize(tagTextSize);
        tv.setTextColor(tagTextColor);
        tv.setBackgroundResource(tagBgRes);
        tv.setPadding(tagPaddingLeftAndRight, tagPaddingTopAndBottom, tagPaddingLeftAndRight, tagPaddingTopAndBottom);
        // Storing the Tag on the view lets onClick recover it without looking it up by index.
        tv.setTag(tag);

        // The selected style is applied after the normal one, so it overrides the text colour and
        // the background.
        if (index == selectedPosition) {
            tv.setTextColor(tagTextColorSelected);
            tv.setBackgroundResource(tagBgResSelected);
        }
        return tv;
    }

    private LinearLayout addLine() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //除了第一行都添加上边距

        if (getChildCount() > 0) {
            // Every row after the first gets tagMargin of space above it.
            layoutParams.topMargin = tagMargin;
        }
        // Each row takes tagGravity, which aligns its tags to the start, the end or the centre.
        line.setGravity(tagGravity);
        super.addView(line, layoutParams);

        return line;
    }

    @Override
    public void onClick(View v) {
        // Only TextViews created by addItem get this listener, and each of them carries its Tag.
        Tag tag = (Tag) v.getTag();
        if (tag != null && onTagClickListener != null) {
            onTagClickListener.onTagClick((TextView) v, tag);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(TextView textView, Tag tag);
    }

    public interface OnTagSelectedListener {
        void onTagSelected(Tag tag, int position);
    }

    /**
     * Holds a tag's id, its displayed name and an arbitrary payload object. Only the name is shown
     * on screen.
     */
    public static class Tag {
        private String id;
        private String name;
        private Object obj;

        public Tag() {
        }

        public Tag(String name) {
            this.name = name;
        }

        public Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public Tag(String id, String name, Object object) {
            this.id = id;
            this.name = name;
            this.obj = object;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getObj() {
            return obj;
        }

        public void setObj(Object obj) {
            this.obj = obj;
        }
    }

}
