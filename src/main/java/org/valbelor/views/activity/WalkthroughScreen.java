/*
 * Shows a paged introduction built from two string arrays and three drawables, then leads to
 * HomeActivity. createDataSource fills walkthroughList, which feeds both the ViewPager adapter and
 * the title and description views above it. The page-change listener keeps those views and the
 * next button's label in step with the current page. Next advances one page or, on the last page,
 * opens HomeActivity and closes this screen, and skip does the same at once. The shown flag in
 * SaveData is written as soon as the screen is built.
 */
package org.valbelor.views.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.models.responseModels.other.WalkthroughDataModel;
import org.valbelor.views.adapter.WalkthroughScreenAdapter;

/**
 * this class is used to display application walkthrough screen which is displayed only once when user
 * launch app for first time
 */
public class WalkthroughScreen extends BaseActivity {

    private Context context;
    private ViewPager viewpager;
    private Button btn_skip, btn_next;
    private TextView tv_title, tv_walkthrough_description;
    private WalkthroughScreenAdapter walkthroughScreenAdapter;
    private SaveData saveData;

    /**
     * Filled by createDataSource before the adapter is built; each index matches one ViewPager
     * page.
     */
    ArrayList<WalkthroughDataModel> walkthroughList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough_screens);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three pages the last index is 2, so a tap on page 2 leaves for
                // HomeActivity, while taps on pages 0 and 1 scroll forward with animation.
                if (viewpager.getCurrentItem() == walkthroughList.size() - 1) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    viewpager.setCurrentItem(viewpager.getCurrentItem() + 1, true);
                }
            }
        });

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                // finish removes the walkthrough from the back stack, so back from HomeActivity
                // does not return here.
                finish();
            }
        });

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                System.out.println("onPageScrolled = " + i);
            }

            @Override
            public void onPageSelected(int i) {
                // Index i is the selected page, read from the same list the adapter was built
                // from.
                WalkthroughDataModel walkthroughScreenModel = walkthroughList.get(i);
                tv_title.setText(walkthroughScreenModel.getTitle());
                tv_walkthrough_description.setText(walkthroughScreenModel.getDescription());

                // The last page swaps the label to end_scroll, and moving back to an earlier page
                // restores next.
                if (i == walkthroughList.size() - 1)
                    btn_next.setText(getResources().getString(R.string.end_scroll));
                else btn_next.setText(getResources().getString(R.string.next));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                System.out.println("onPageScrollStateChanged = " + i);

            }
        });
    }

    private void initWidgets() {
        context = this;
        saveData = new SaveData(context);
        viewpager = findViewById(R.id.viewpager);
        btn_skip = findViewById(R.id.btn_skip);

        tv_title = findViewById(R.id.tv_title);
        tv_walkthrough_description = findViewById(R.id.tv_walkthrough_description);
        btn_next = findViewById(R.id.btn_next);

        createDataSource();
        walkthroughScreenAdapter = new WalkthroughScreenAdapter(getSupportFragmentManager(), walkthroughList);
        viewpager.setAdapter(walkthroughScreenAdapter);

        // The page listener is added only after this, and the pager reports no selection for its
        // first page, so page 0's text is filled here; get(0) needs at least one title.
        WalkthroughDataModel walkthroughScreenModel = walkthroughList.get(0);
        tv_title.setText(walkthroughScreenModel.getTitle());
        tv_walkthrough_description.setText(walkthroughScreenModel.getDescription());

        CirclePageIndicator pageIndicator = findViewById(R.id.circle_indicator);
        pageIndicator.setViewPager(viewpager);

        // Written on creation, so the flag is set even if the user leaves before reaching the last
        // page.
        saveData.save("isWalkthroughShown", true);
    }


    private void createDataSource() {
        String[] walkthroughTitle = getResources().getStringArray(R.array.walkthrough_screen_titles);
        String[] walkthroughDescription = getResources().getStringArray(R.array.walkthrough_screen_description);
        int[] imageIds = {R.drawable.wt1, R.drawable.wt2, R.drawable.wt3};

        walkthroughList = new ArrayList<>();
        // The title array's length sets the page count, and entry i of the description and image
        // arrays is paired with title i.
        for (int i = 0; i < walkthroughTitle.length; i++) {
            WalkthroughDataModel walkthroughScreenModel = new WalkthroughDataModel();
            walkthroughScreenModel.setDescription(walkthroughDescription[i]);
            walkthroughScreenModel.setTitle(walkthroughTitle[i]);
            walkthroughScreenModel.setImageId(imageIds[i]);
            walkthroughList.add(walkthroughScreenModel);
        }
    }
}
