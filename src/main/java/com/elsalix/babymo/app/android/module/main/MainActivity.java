/*
 * Hosts the four main tabs in a non-swipeable view pager, plus a container, fragmentLayout, that
 * first shows the splash and later guide fragments. Start-up is timed: a login check runs at 2 s
 * and the container is hidden at about 2.5 s. App initialisation and the tabs are built at 1 s
 * only if HAS_POPUP_PRIVATE is already true, and otherwise through initAfterConfirmPolicy. A
 * static weak reference lets other code reach the live instance on the UI thread through
 * getInstance.
 */
package com.elsalix.babymo.app.android.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.lib.data.AppDataDao;
import com.lib.util.Consumer;
import com.lib.view.BaseFragmentActivity;
import com.lib.view.BaseViewPager;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthFragment;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.mine.MineFragment;
import com.elsalix.babymo.app.android.module.recipe.RecipeFragment;
import com.elsalix.babymo.app.android.module.shopping.ShoppingFragment;
import com.elsalix.babymo.app.android.uniapp.TestUniAppActivity;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Weak, so the static field does not keep a destroyed activity in memory.
     */
    private static WeakReference<MainActivity> mainActivityWeakReference;

    /**
     * The consumer runs only when the referenced activity is alive, not finishing and not
     * destroyed, and always through runOnUiThread; otherwise the call is silently dropped.
     */
    public static void getInstance(Consumer<MainActivity> consumer) {
        if (mainActivityWeakReference != null &&
                mainActivityWeakReference.get() != null &&
                !mainActivityWeakReference.get().isFinishing() &&
                !mainActivityWeakReference.get().isDestroyed()) {
            MainActivity mainActivity = mainActivityWeakReference.get();
            mainActivity.runOnUiThread(() -> {
                consumer.accept(mainActivity);
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setFitSystemWindows(false);
        // Each new instance replaces the reference, so getInstance targets the latest
        // MainActivity.
        mainActivityWeakReference = new WeakReference<>(this);
        splashFragment = new SplashFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, splashFragment).commit();
        // Timings count from this call: the login check runs after 2000 ms, and the container is
        // hidden 500 ms later, at about 2500 ms.
        AppUtil.runOnUiThreadDelay(this, () -> {
            LoginModel.isLoginElseLogin(this);
            AppUtil.runOnUiThreadDelay(this, () -> {
                findViewById(R.id.fragmentLayout).setVisibility(View.GONE);
            }, 500);
        }, 2000);
        // While HAS_POPUP_PRIVATE is false, none of initialisation, initView or initData runs
        // here; initAfterConfirmPolicy performs the same three steps.
        if (AppDataDao.getValue(DAOUtil.HAS_POPUP_PRIVATE, false)) {
            AppUtil.runOnUiThreadDelay(this, () -> {
                BabyApplication.context.initAfterSplash(this);
                initView();
                initData();
            }, 1000);
        }
    }

    SplashFragment splashFragment;
    public void initAfterConfirmPolicy() {
        BabyApplication.context.initAfterSplash(this);
        initView();
        initData();
    }

    private BaseViewPager viewPager;
    private View[] tabs;
    private Fragment[] fragments;

    /**
     * Tab i and fragments[i] share an index, so the tab order must match the fragment order.
     */
    public void initView() {
        tabs = new View[]{
                findViewById(R.id.tab1),
                findViewById(R.id.tab2),
                findViewById(R.id.tab3),
                findViewById(R.id.tab4)
        };
        for (int i = 0; i < tabs.length; i++) {
            int finalI = i;
            tabs[i].setOnClickListener(v -> {
                // Tab taps switch pages without animation, unlike setPage.
                viewPager.setCurrentItem(finalI, false);
            });
        }
        fragments = new Fragment[]{
                new GrowthFragment(),
                new ShoppingFragment(),
                new RecipeFragment(),
                new MineFragment()
        };
        findViewById(R.id.btn).setOnClickListener(v -> {
            startActivity(new Intent(this, TestUniAppActivity.class));
        });
        viewPager = findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        // A limit equal to the page count keeps all four fragments alive once they are created.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same instances every time; they are built once in initView.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the tab at position as selected, publishes the index and refreshes
                // user info on every page change.
                for (int i = 0; i < tabs.length; i++) {
                    tabs[i].setSelected(i == position);
                }
                tabPosition.setValue(position);
                LoginModel.getUserInfo(false, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected is not called for the initial page, so page 0's tab state and tabPosition
        // are set directly.
        tabs[0].setSelected(true);
        tabPosition.setValue(0);
    }

    /**
     * Static LiveData holding the selected tab index; here setValue is only called from UI
     * callbacks on the main thread.
     */
    public static MutableLiveData<Integer> tabPosition = new MutableLiveData<>();

    public void initData() {

    }

    /**
     * Needs initView to have run, since viewPager is assigned there; the page change is animated.
     */
    public void setPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Replaces whatever is in fragmentLayout, the splash included, and makes the container visible
     * again because start-up hides it.
     */
    public void showGuideFragment(GuideFragment.TYPE type, Object... objects) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentLayout, new GuideFragment(type, objects)).commit();
        findViewById(R.id.fragmentLayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The process is killed after the default back handling, so no in-memory state survives
        // leaving this way.
        super.onBackPressed();
        Process.killProcess(Process.myPid());
    }

}
