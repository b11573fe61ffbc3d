/*
 * Shows a payment confirmation card for one student over a dimmed backdrop, with the title, body
 * text and cancel tips supplied by the caller. startActivity puts the StuEntity and four strings
 * into the intent. onCreate closes immediately if the student is missing; otherwise it fills the
 * texts, animates the backdrop and card in, and wires four buttons. Both ok buttons open
 * StudentPayAgreementActivity with the student's id, name and the "agreement" string and then
 * close. cancel swaps the card for the tips view, and cancel2 opens FaceRecognitionActivity with
 * the student id as sourceId.
 */
package cn.selvelio.education.ui.activity;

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

import com.gyf.immersionbar.ImmersionBar;

public class CheckStudentPayActivity extends Activity {

    private int screenWidth;
    private StuEntity entity;

    /**
     * Maps the four strings to extras: title1 to "title", content1 to "content", content2 to
     * "cancelContent" and content3 to "agreement". The last is not displayed but forwarded when
     * the user accepts.
     */
    public static void startActivity(Activity context, StuEntity entity, String title1, String content1, String content2, String content3) {
        Intent intent = new Intent(context, CheckStudentPayActivity.class);
        intent.putExtra("data", entity);
        intent.putExtra("title", title1);
        intent.putExtra("content", content1);
        intent.putExtra("cancelContent", content2);
        intent.putExtra("agreement", content3);
        context.startActivity(intent);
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
        // Bails out before setContentView when no student arrived, since every handler below
        // dereferences entity.
        if (entity == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_check_student_pay);
        S.setText(this, R.id.titleTv, getIntent().getStringExtra("title"));
        S.setText(this, R.id.contentTv, getIntent().getStringExtra("content"));
        S.setText(this, R.id.tips, getIntent().getStringExtra("cancelContent"));
        int bgColorEndValue = Color.parseColor("#89000000");
        View body = findViewById(R.id.body);
        View dialogView = findViewById(R.id.dialogView);
        dialogView.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator aValueAnimator) {
                // The entrance moves the backdrop alpha from 0 to 0x89 and the card scale from 0
                // to 1 over 300 ms, and is started from a post so it runs after onCreate.
                int bgColor = ColorUtils.blendARGB(0, bgColorEndValue, aValueAnimator.getAnimatedFraction());
                body.setBackgroundColor(bgColor);
                dialogView.setScaleX(aValueAnimator.getAnimatedFraction());
                dialogView.setScaleY(aValueAnimator.getAnimatedFraction());
            }
        });
        body.post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });
        S.setText(this, R.id.name, entity.getName());
        // Gender code 1 gives 女 and the female icon; every other value gives 男.
        S.setText(this, R.id.sex, entity.getGender() == 1 ? "女" : "男");
        S.setText(this, R.id.className, entity.getClassName());
        S.setText(this, R.id.icNo, entity.getSchoolName());
        ImageView sexIcon = findViewById(R.id.sexIcon);
        if (entity.getGender() == 1) {
            sexIcon.setImageResource(R.mipmap.ic_nv);
        } else {
            sexIcon.setImageResource(R.mipmap.ic_nan);
        }
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the card for the no_tips view without closing the screen or clearing the
                // backdrop.
                findViewById(R.id.dialogView).setVisibility(View.INVISIBLE);
                findViewById(R.id.no_tips).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.cancel2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the student id as sourceId with a fixed sourceType, and closes this
                // screen so that coming back does not show the dialog again.
                Intent intent = new Intent(CheckStudentPayActivity.this, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", entity.getId());
                intent.putExtra("sourceType", "STUDEND");
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.ok).setOnClickListener(v -> {
            StudentPayAgreementActivity.startActivity(this, entity.getId(), entity.getName(), getIntent().getStringExtra("agreement"));
            finish();
        });

        // ok2 does exactly what ok does, so both confirm buttons in the layout lead to the
        // agreement screen.
        findViewById(R.id.ok2).setOnClickListener(v -> {
            StudentPayAgreementActivity.startActivity(this, entity.getId(), entity.getName(), getIntent().getStringExtra("agreement"));
            finish();
        });
    }

    /**
     * Suppresses the exit transition for every close path, matching the zero transition used on
     * entry.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
