/*
 * Shows one student's details as a card over a dimmed backdrop and routes the user onward from it.
 * startActivity passes the StuEntity as the "data" extra with window transitions switched off.
 * onCreate closes at once if the student is missing; otherwise it fills the card, fades the
 * backdrop in while scaling the card up, and wires the buttons. The ok button calls changeDialog2
 * to slide from the first card to the second, whose yes button opens PayForStudentActivity; no
 * hides both cards and shows the tips view, and tapping the backdrop or the tips closes the
 * screen. screenWidth is read once in onCreate and is the slide distance for the card transitions.
 */
package cn.selvelio.education.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;

public class CheckStudentInfoActivity extends Activity {
    private StuEntity entity;
    private int screenWidth;

    public static void startActivity(Activity context, StuEntity entity) {
        Intent intent = new Intent(context, CheckStudentInfoActivity.class);
        intent.putExtra("data", entity);
        context.startActivity(intent);
        // Zero resources disable the window transition, so the card's own scale-in in onCreate is
        // the only entrance effect.
        context.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        screenWidth = S.getScreenWidth(this);
        entity = (StuEntity) getIntent().getSerializableExtra("data");
        // Without a student there is nothing to render, so the screen closes before
        // setContentView; every later step relies on entity being non-null.
        if (entity == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_check_student_info);
        // ARGB end colour for the backdrop: black at alpha 0x89 (137 of 255), so the screen behind
        // stays partly visible.
        int bgColorEndValue = Color.parseColor("#89000000");
        View body = findViewById(R.id.body);
        View noTips = findViewById(R.id.no_tips);
        View dialogView = findViewById(R.id.dialogView);
        View dialogView2 = findViewById(R.id.dialogView2);
        // Initial state shows only the first card; the second card and the tips wait for the ok
        // and no buttons.
        dialogView.setVisibility(View.VISIBLE);
        dialogView2.setVisibility(View.INVISIBLE);
        noTips.setVisibility(View.INVISIBLE);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aValueAnimator) {
                // blendARGB interpolates each channel from fully transparent (0) to the end
                // colour; at fraction 0.5 the alpha is about 68, half of 137, while the card is at
                // half scale.
                int bgColor = ColorUtils.blendARGB(0, bgColorEndValue, aValueAnimator.getAnimatedFraction());
                body.setBackgroundColor(bgColor);
                dialogView.setScaleX(aValueAnimator.getAnimatedFraction());
                dialogView.setScaleY(aValueAnimator.getAnimatedFraction());
            }
        });
        // Starting from a posted runnable defers the animation until after onCreate returns and
        // the hierarchy is attached, so its frames are actually drawn.
        body.post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });

        body.setOnClickListener(v -> {
            finish();
        });

        noTips.setOnClickListener(v -> {
            finish();
        });

        ImageView pic = findViewById(R.id.pic);
        // The photo is cached on disk as the decoded resource, is never kept in the memory cache,
        // and is requested at top priority.
        Glide.with(this).load(entity.getStudentImage())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .priority(Priority.IMMEDIATE)
                .into(pic);
        S.setText(this, R.id.name, entity.getName());
        // Gender code 1 selects 女 and the female icon; any other value, including unknown codes,
        // falls through to 男.
        S.setText(this, R.id.sex, entity.getGender() == 1 ? "女" : "男");
        S.setText(this, R.id.className, entity.getClassName());
        S.setText(this, R.id.icNo, entity.getSchoolName());
        ImageView sexIcon = findViewById(R.id.sexIcon);
        if (entity.getGender() == 1) {
            sexIcon.setImageResource(R.mipmap.ic_nv);
        } else {
            sexIcon.setImageResource(R.mipmap.ic_nan);
        }
        // Hands only the student id to StuInfoActivity and closes this dialog so it is not left on
        // the back stack.
        findViewById(R.id.followView).setOnClickListener(v -> {
            Intent intent = new Intent(this, cn.selvelio.education.ui.activity.StuInfoActivity.class);
            intent.putExtra("studentId", entity.getId());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            changeDialog2(dialogView, dialogView2);
        });
        // Declining clears the backdrop to transparent and swaps both cards for the tips view,
        // whose click then closes the screen.
        findViewById(R.id.no).setOnClickListener(v -> {
            dialogView.setVisibility(View.INVISIBLE);
            dialogView2.setVisibility(View.INVISIBLE);
            body.setBackgroundColor(0);
            noTips.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.yes).setOnClickListener(v -> {
            PayForStudentActivity.startActivity(this, entity.getId());
            finish();
        });
    }

    /**
     * Every close path comes through here, so suppressing the transition keeps the exit as abrupt
     * as the entry set up in startActivity.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void changeDialog(View dialogView, View dialogView2) {
        dialogView.setTranslationX(-screenWidth);
        dialogView.setVisibility(View.VISIBLE);
        dialogView2.setTranslationX(0);
        dialogView2.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aValueAnimator) {
                dialogView.setTranslationX(-screenWidth * (1f - aValueAnimator.getAnimatedFraction()));
                dialogView2.setTranslationX(screenWidth * aValueAnimator.getAnimatedFraction());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialogView.setVisibility(View.VISIBLE);
                dialogView.setTranslationX(0);
                dialogView2.setVisibility(View.INVISIBLE);
                dialogView2.setTranslationX(0);
            }
        });
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });
    }

    /**
     * Slides the first card out to the left while the second enters from the right, each over
     * screenWidth pixels in 300 ms. With a width of 1080, at fraction 0.5 the first card sits at
     * -540 and the second at 540. On end the first card is hidden and both translations reset to
     * 0, leaving only the second card at its laid-out position.
     */
    private void changeDialog2(View dialogView, View dialogView2) {
        dialogView.setTranslationX(0);
        dialogView.setVisibility(View.VISIBLE);
        dialogView2.setTranslationX(screenWidth);
        // The second card must be visible and parked one screen width to the right before the
        // first frame, or it would flash at its final spot.
        dialogView2.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aValueAnimator) {
                dialogView.setTranslationX(-screenWidth * aValueAnimator.getAnimatedFraction());
                dialogView2.setTranslationX(screenWidth * (1f - aValueAnimator.getAnimatedFraction()));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialogView.setVisibility(View.INVISIBLE);
                dialogView.setTranslationX(0);
                dialogView2.setVisibility(View.VISIBLE);
                dialogView2.setTranslationX(0);
            }
        });
        dialogView.post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });
    }


}
