/*
 * Base class for pages inside the SDK container Activity. It keeps the attached Activity, puts new
 * pages into the content view, and walks the fragment back stack by name. pop and clear pop only
 * when a back-stack entry has exactly that name; otherwise they finish the container.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

/**
 * 容器页中的页面。entry 进入新页面，pop/clear 回到返回栈中的页面；名字不在返回栈中时关闭容器页。
 */
public class BaseFragment extends Fragment {
    public static final String FROM_TAG = "from_tag";

    public Activity mAc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the attaching context to be an Activity; otherwise the cast throws
        // ClassCastException.
        mAc = (Activity) context;
    }

    protected void entry(Fragment fragment, boolean addToBackStack, String name) {
        // Replaces whatever fills android.R.id.content. name serves as both the fragment tag and
        // the back-stack entry name.
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        // Commits even after the Activity saved its state, in which case the change may be lost if
        // the Activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /** 回到 name 页面 */
    protected void pop(String name) {
        back(name, 0);
    }

    /** 连 name 页面一起退出 */
    protected void clear(String name) {
        back(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void back(String name, int flags) {
        FragmentManager manager = getFragmentManager();
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            // Names are compared with equals on name, so name must not be null.
            if (name.equals(manager.getBackStackEntryAt(i).getName())) {
                manager.popBackStack(name, flags);
                return;
            }
        }
        // When no entry matches, the container page is finished.
        close();
    }

    protected void close() {
        mAc.finish();
    }

    /** 容器页仍在时返回它，否则 null */
    protected Activity getActivityContext() {
        return mAc == null || mAc.isFinishing() ? null : mAc;
    }
}
