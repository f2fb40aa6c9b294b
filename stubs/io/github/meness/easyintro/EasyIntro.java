package io.github.meness.easyintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import io.github.meness.easyintro.enums.ToggleIndicator;

/**
 * Stand-in for the EasyIntro slide screen (io.github.meness, not served), written from its callers:
 * a subclass adds fragments in initIntro(); they are paged in a ViewPager with a left button
 * (Skip on the first slide, else Previous) and a right button (Next, or Done on the last slide).
 */
public abstract class EasyIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private boolean leftIndicatorDisabled;
    private boolean rightIndicatorDisabled;
    private ToggleIndicator toggleIndicator;
    private ViewPager pager;
    private Button leftButton;
    private Button rightButton;
    private int lastPosition;

    protected abstract void initIntro();

    protected void withSlide(Fragment slide) {
        slides.add(slide);
    }

    protected void withLeftIndicatorDisabled(boolean disabled) {
        leftIndicatorDisabled = disabled;
    }

    protected void withRightIndicatorDisabled(boolean disabled) {
        rightIndicatorDisabled = disabled;
    }

    protected void withToggleIndicator(ToggleIndicator indicator) {
        toggleIndicator = indicator;
    }

    public void onDonePressed() {
    }

    public void onSkipPressed() {
    }

    public void onNextSlide() {
    }

    public void onPreviousSlide() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntro();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        leftButton = new Button(this);
        rightButton = new Button(this);
        bar.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position > lastPosition) {
                    onNextSlide();
                } else if (position < lastPosition) {
                    onPreviousSlide();
                }
                lastPosition = position;
                updateButtons();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSkip()) {
                    onSkipPressed();
                } else if (pager.getCurrentItem() > 0) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLast()) {
                    onDonePressed();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });
        updateButtons();
    }

    private boolean isSkip() {
        return pager.getCurrentItem() == 0 && toggleIndicator != ToggleIndicator.WITHOUT_SKIP;
    }

    private boolean isLast() {
        return pager.getCurrentItem() >= slides.size() - 1;
    }

    private void updateButtons() {
        leftButton.setText(isSkip() ? "Skip" : "Previous");
        leftButton.setVisibility(leftIndicatorDisabled ? View.INVISIBLE : View.VISIBLE);
        leftButton.setEnabled(isSkip() || pager.getCurrentItem() > 0);
        rightButton.setText(isLast() ? "Done" : "Next");
        // Done stays reachable even when the right indicator is turned off.
        rightButton.setVisibility(rightIndicatorDisabled && !isLast() ? View.INVISIBLE : View.VISIBLE);
    }
}
