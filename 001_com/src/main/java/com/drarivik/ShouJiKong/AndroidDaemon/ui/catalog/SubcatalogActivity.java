/*
 * Fragment for one catalog's sub-page: a title, three tabs over a ViewPager, and a bottom bar that
 * anchors a popup and a fly animation. onCreate reads the CatalogParams and path tracker from the
 * arguments and pushes the catalog onto the path. onCreateView builds the views, wires each tab
 * and page change to listener classes, and reports the tab that is showing. Each page is a
 * SubcatalogFragment made by createPageFragment with its index as type. The back key and the right
 * button pop this fragment from the activity's fragment stack manager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.TabPopupMenu;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.TabItem;

public class SubcatalogActivity extends BasicFragment implements
        PopupWindowHost {
    /* 当前选中的tab */
    int currentTab = 0;

    // 子目录的标题
    private CustomTitileLayoutNew titleLayout;

    CatalogPagerAdapter pagerAdapter;
    ViewPager viewPager;

    private LinearLayout bottomBar;
    private ImageView iconView;

    // 页卡标题
    static final String tabTitles[] = new String[3];

    CheckedTextView tabFirst;
    CheckedTextView tabSecond;
    CheckedTextView tabThird;

    private PathTracker mapPath;
    private CatalogParams param;
    /**
     * Filled on first use by getContent1 and kept for the rest of this fragment's life.
     */
    private String content1Cache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry "SerializableParam" and "MapPath", because param is read
            // directly by the view setup, the title and every report.
            param = (CatalogParams) bundle.get("SerializableParam");
        }

        mapPath = (PathTracker) bundle.get("MapPath");
        if (mapPath != null) {
            // Pushed once per fragment creation, so getPath in later reports already includes this
            // catalog's name.
            mapPath.push(new TabItem(param.getCatalogName(), 3, 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params in the layout file are not applied.
        View rootView = inflater.inflate(R.layout.subcatalog_layout, null);

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onShow() {
        applyTitleBar();
    }

    @Override
    public void onHide() {
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the pages when the fragment comes back to the foreground; posted, because
        // onResume runs inside the fragment manager's transaction and the pager commits its own.
        if (pagerAdapter != null) {
            viewPager.post(new Runnable() {
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void initViews(View rootView) {

        titleLayout = (CustomTitileLayoutNew) rootView.findViewById(R.id.subcatalog_title);

        // The title goes to this bar, which is then hidden; the title the user sees is set on the
        // fragment stack manager by applyTitleBar.
        titleLayout.setTitle(param.getCatalogName());
        titleLayout.setBackListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The hidden bar's back button finishes through UiInstance with code 1, while the
                // back key pops the fragment instead.
                UiInstance
                        .getInstance().finishActivity(1,
                                getActivity());
            }
        });
        titleLayout.setVisibility(View.GONE);
        applyTitleBar();

        tabFirst = (CheckedTextView) rootView.findViewById(R.id.tab_first);
        tabSecond = (CheckedTextView) rootView.findViewById(R.id.tab_second);
        tabThird = (CheckedTextView) rootView.findViewById(R.id.tab_third);

        bottomBar = (LinearLayout) rootView.findViewById(R.id.bottom_bar);
        iconView = (ImageView) rootView.findViewById(R.id.fly_icon);

        // Each listener receives this fragment and a tab index of 0, 1 or 2.
        tabFirst.setOnClickListener(new TabClickListener(this, 0));
        tabSecond.setOnClickListener(new TabClickListener(this, 1));
        tabThird.setOnClickListener(new TabClickListener(this, 2));

        viewPager = (ViewPager) rootView.findViewById(R.id.subcatalog_pager);
        pagerAdapter = new CatalogPagerAdapter(this, getFragmentManager(),
                this);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both other pages alive beside the current one, so all three page
        // fragments stay created while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

        // Fills the shared titles, then reports the page the pager starts on with action 1, with
        // that tab's string as content2.
        initTabTitles();
        // 上报一次当前所在
        switch (viewPager.getCurrentItem()) {
            case 0:
                reportAction(getString(R.string.subcatalog_tab_first), 1);
                break;
            case 1:
                reportAction(getString(R.string.subcatalog_tab_second), 1);
                break;
            case 2:
                reportAction(getString(R.string.subcatalog_tab_third), 1);
                break;
            default:
                break;
        }
    }

    private void applyTitleBar() {
        FragmentStackManager fragmentStackManager = UiInstance
                .getInstance().getViewControl(getActivity());
        if (fragmentStackManager != null) {
            fragmentStackManager.setTitle(param.getCatalogName());
        }
    }

    private void initTabTitles() {
        // Two spaces pad each side of the first title, while the second and third have only one
        // trailing space.
        tabTitles[0] = "  " + getString(R.string.subcatalog_tab_first) + "  ";
        tabTitles[1] = "  " + getString(R.string.subcatalog_tab_second) + " ";
        tabTitles[2] = "  " + getString(R.string.subcatalog_tab_third) + " ";
    }

    @Override
    public void onPause() {
        super.onPause();
        FaceImageManager.getInstance().cancelPendingRequests();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every page shares the same params and path tracker, gets its index as type and the catalog's
     * defaultSort as catalog id, and uses request code 3.
     */
    SubcatalogFragment createPageFragment(int postion,
                                          SubcatalogActivity parent) {
        SubcatalogFragment fragment = new SubcatalogFragment(param, mapPath);
        fragment.setType(postion);
        fragment.setCatalogId(param.defaultSort);
        fragment.setRequestCode(3);
        return fragment;
    }

    @Override
    public void startPopupwindow(IAnimationPosParam param,
                                 AnimationCallback callback) {
        // Shows the tab popup anchored on the bottom bar, then flies the icon view with the
        // caller's position and callback. The parameter named param hides the catalog field here.
        TabPopupMenu.show(bottomBar, getActivity(), getActivity());
        FlyAnimator animator = new FlyAnimator(iconView);
        animator.startFly(param, callback);
    }

    /**
     * Report content built from the catalog name, cached after the first call.
     */
    private String getContent1() {
        // Formatted only once, since it depends only on the catalog name held in param.
        if (content1Cache == null) {
            content1Cache = getResources().getString(
                    R.string.subcatalog_report_content,
                    param.getCatalogName());
        }
        return content1Cache;
    }

    /**
     * Sends one statistics bundle. Its tab name is the tracked path, or "n" without a tracker, and
     * its area is the catalog's defaultSort. content1 holds the formatted catalog string and
     * content2 holds the tab name passed in.
     */
    void reportAction(String tabName, int action) {
        Bundle b = new Bundle();
        String path = "n";
        if (mapPath != null) {
            path = mapPath.getPath();
        }
        b.putString("tabname", path);
        b.putInt("softid", 0);
        b.putInt("area", param.defaultSort);
        // apppage tab
        b.putString("apppage", "n");
        b.putString("content1", getContent1());
        b.putString("content2", tabName);
        b.putInt("site",0);
        b.putInt("action", action);
        KInfocHelper.reportTabShowBundle(b);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only a back-key press on key down is handled; every other event returns false.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return onRightButtonClick();
            }
        }
        return false;
    }

    @Override
    public boolean onRightButtonClick() {
        FragmentStackManager fragmentStackManager = UiInstance
                .getInstance().getViewControl(getActivity());
        if (fragmentStackManager != null) {
            // Returns true only when a stack manager exists to pop this page, and false when
            // nothing was done.
            fragmentStackManager.popFragment();
            return true;
        } else {
            return false;
        }
    }
}
