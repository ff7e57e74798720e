/*
 * Builds a vertical panel of twelve image buttons in four rows of three and sends each tap to its
 * own action. Each button's drawable resource id is also used as its view id, so init, onClick and
 * setRelaxationBtn all find a button by the same drawable constant. Most taps start an activity
 * through MyUtil. The close and relaxation buttons call back into MainActivity2, and the policy
 * button opens a web page.
 */
package am2.driverapp.view;

import am2.driverapp.R;
import am2.driverapp.activity.AgentInfoActivity;
import am2.driverapp.activity.AmtListActivity;
import am2.driverapp.activity.MainActivity2;
import am2.driverapp.activity.MyInfoActivity;
import am2.driverapp.activity.NoticeActivity;
import am2.driverapp.activity.ScheduleActivity;
import am2.driverapp.activity.SettingActivity;
import am2.driverapp.activity.TaxListActivity;
import am2.driverapp.activity.VersionActivity;
import am2.driverapp.util.MyUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MoreView extends LinearLayout implements View.OnClickListener {
    public MoreView(Context context) {
        this(context, null);
    }

    public MoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so the grid is built exactly once however the view is
     * created or inflated.
     */
    public MoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id, which init set to the button's drawable id; an id with no
        // case here falls through and the tap does nothing.
        switch (v.getId()) {
            case R.drawable.more_agentinfo_btn:
                MyUtil.startActivity(getContext(), AgentInfoActivity.class);
                break;
            case R.drawable.more_amt_all_btn:
                // The all-amounts and recharge buttons both open AmtListActivity and differ only
                // in the extra argument: "all" here and "rechange" below.
                MyUtil.startActivity(getContext(), AmtListActivity.class, "all");
                break;
            case R.drawable.more_tax_btn:
                MyUtil.startActivity(getContext(), TaxListActivity.class);
                break;
            case R.drawable.more_recharge_btn:
                MyUtil.startActivity(getContext(), AmtListActivity.class, "rechange");
                break;
            case R.drawable.more_myinfo_btn:
                MyUtil.startActivity(getContext(), MyInfoActivity.class);
                break;
            case R.drawable.more_notice_btn:
                MyUtil.startActivity(getContext(), NoticeActivity.class);
                break;
            case R.drawable.more_setting_btn:
                MyUtil.startActivity(getContext(), SettingActivity.class);
                break;
            case R.drawable.more_worktime_btn:
                MyUtil.startActivity(getContext(), ScheduleActivity.class);
                break;
            case R.drawable.more_update_btn:
                MyUtil.startActivity(getContext(), VersionActivity.class);
                break;
            case R.drawable.more_close_btn:
                // The close action only runs when the view's context is MainActivity2 itself; in
                // any other context the tap is ignored.
                if (getContext() instanceof MainActivity2) {
                    ((MainActivity2)getContext()).clickMoreCloseBtn();
                }
                break;
            case R.drawable.more_relaxation_on_btn:
                // Same context check as the close button, so relaxation taps do nothing outside
                // MainActivity2.
                if (getContext() instanceof MainActivity2) {
                    ((MainActivity2)getContext()).clickMoreRelaxationBtn();
                }
                break;
            case R.drawable.more_policy:
                // An implicit ACTION_VIEW intent with an http URI lets whichever installed app
                // handles web links show the page.
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("http://driver-app.example/policy"));
                getContext().startActivity(webIntent);
                break;
        }
    }

    /**
     * Replaces the relaxation button's image. The lookup uses the id that init assigned rather
     * than the current image, so repeated calls keep finding the same button.
     */
    public void setRelaxationBtn(int resId) {
        ImageButton relxionBtn = (ImageButton) findViewById(R.drawable.more_relaxation_on_btn);
        relxionBtn.setImageResource(resId);
    }

    private void init() {
        Drawable divider;
        // From Lollipop on, the theme-aware getDrawable overload is used; older versions fall back
        // to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            divider = getResources().getDrawable(R.drawable.divider_setting, getContext().getTheme());
        } else {
            divider = getResources().getDrawable(R.drawable.divider_setting);
        }
        // This one divider drawable is shown between the rows here and between the cells of each
        // row below.
        setDividerDrawable(divider);
        setOrientation(LinearLayout.VERTICAL);
        setShowDividers(SHOW_DIVIDER_MIDDLE);

        // Each inner array is one row, read left to right. Any id added here also needs a case in
        // onClick, or its button does nothing.
        final int[][] moreBtnIds = new int[][]{
                new int[]{R.drawable.more_amt_all_btn,      R.drawable.more_tax_btn,         R.drawable.more_recharge_btn},
                new int[]{R.drawable.more_myinfo_btn,       R.drawable.more_notice_btn,      R.drawable.more_setting_btn},
                new int[]{R.drawable.more_worktime_btn,     R.drawable.more_agentinfo_btn,   R.drawable.more_update_btn},
                new int[]{R.drawable.more_close_btn,        R.drawable.more_relaxation_on_btn,R.drawable.more_policy},
        };

        for (int[] btnIds : moreBtnIds) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setDividerDrawable(divider);
            layout.setShowDividers(SHOW_DIVIDER_MIDDLE);
            for (int id : btnIds) {
                // A width of 0 with weight 1 splits each row equally, so each of the three buttons
                // gets a third of the width.
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1f;
                ImageButton button = new ImageButton(getContext());
                button.setBackgroundColor(Color.parseColor("#ffffff"));
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setImageResource(id);
                button.setOnClickListener(this);
                // Reusing the drawable id as the view id is what lets onClick and setRelaxationBtn
                // identify each button.
                button.setId(id);
                layout.addView(button, lp);
            }
            // A height of 0 with weight 1 gives the four rows equal shares of this view's height.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.weight = 1.0f;
            addView(layout, lp);
        }
    }

}
