/*
 * Generic host activity that shows one fragment class named in intent extras; createIntent and
 * start build those extras. onCreate instantiates the class through its no-argument constructor,
 * applies the optional arguments and places it in base_container, tagged with its simple class
 * name. currentFragment tracks the active fragment: switchFragment updates it, back presses go to
 * it first, and activity results are forwarded to it. A null intent finishes the activity. A
 * missing class, a failed instantiation or a non-BaseFragment class leaves the container empty.
 */
package com.velviria.feelsowarm.user.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velviria.feelsowarm.base.core.BaseWarmFeelingFragment;
import com.velviria.feelsowarm.user.R;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.app.fragment.BaseFragmentActivity;

public class LoginDisplayActivity extends BaseFragmentActivity {
    private BaseWarmFeelingFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The arguments bundle may be null, in which case no arguments are set.
        Bundle args = intent.getBundleExtra("display_fragment_data");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_container_layout);

        Class clazz = (Class) intent.getSerializableExtra("display_fragment_clazz");
        if (clazz == null) {
            return;
        }

        try {
            Object o = clazz.newInstance();
            // A class that is not a BaseFragment leaves the screen empty but keeps the activity
            // open.
            if (!(o instanceof BaseFragment)) {
                return;
            }
            currentFragment = (BaseWarmFeelingFragment) o;
        } catch(Exception ex) {
            // Instantiation errors, such as an abstract class or no accessible no-argument
            // constructor, are swallowed and leave the container empty.
            return;
        }

        if (args != null) {
            currentFragment.setArguments(args);
        }

        // The simple class name is used as the tag so switchFragment can find the fragment again.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.base_container, currentFragment,
                                            clazz.getSimpleName())
                                   .commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        // the current fragment may consume the back press
        if (currentFragment != null && currentFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed only to the current fragment.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Intent createIntent(Context context, Class<?> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, LoginDisplayActivity.class);
        intent.putExtra("display_fragment_data", args);
        intent.putExtra("display_fragment_clazz", fragmentClass);
        return intent;
    }

    public static void start(Context context, Class<?> fragmentClass, Bundle args) {
        Intent data = createIntent(context, fragmentClass, args);
        // A context that is not an Activity needs NEW_TASK; without it startActivity throws.
        if (!(context instanceof Activity)) {
            data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Launch failures are swallowed, so the caller gets no signal that nothing opened.
            context.startActivity(data);
        } catch (Exception ignored) {
        }
    }

    /**
     * If the target fragment is not in the manager yet, it is added on top without hiding the
     * source. Otherwise the source is hidden and the target shown. For example, going from
     * RegisterFragment to MainFragment with finishCurr true shows Main and then removes Register.
     * Each step uses commitNow, so the later lookups by tag see the committed state.
     */
    public void switchFragment(Class<? extends Fragment> fromClass, Class<? extends Fragment> toClass, boolean finishCurr) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();

        Fragment toFragment = fm.findFragmentByTag(toClass.getSimpleName());
        if (toFragment == null) {
            toFragment = Fragment.instantiate(getActivity(), toClass.getName());
            tran.add(R.id.base_container, toFragment, toClass.getSimpleName()).commitNowAllowingStateLoss();
        } else {
            Fragment fromFragment = fm.findFragmentByTag(fromClass.getSimpleName());
            if (fromFragment != null && fromFragment.isAdded() && !fromFragment.isHidden()) {
                tran.hide(fromFragment);
            }
            tran.show(toFragment).commitNowAllowingStateLoss();
        }

        // Assumes the target class extends BaseWarmFeelingFragment; back presses and results now
        // go to it.
        currentFragment = (BaseWarmFeelingFragment) toFragment;

        if (finishCurr) {
            // Looked up again because the earlier lookup only happens in the else branch.
            Fragment fromFragment = fm.findFragmentByTag(fromClass.getSimpleName());
            if (fromFragment != null) {
                fm.beginTransaction().remove(fromFragment).commitNowAllowingStateLoss();
            }
        }
    }
}
