/*
 * Turns hidden changes, ViewPager visibility hints and pause or resume into single onVisible and
 * onInvisible callbacks, and runs lazyLoad the first time the fragment becomes visible after its
 * view is created. Every path goes through setVisibleToUser, which ignores repeats, so callbacks
 * fire only on a real change of visibility. Destroying the view resets the flags so the next view
 * gets its own lazyLoad.
 */
package com.norsavo.blewatch.base.View;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseLazyLoadingFragment extends Fragment {
    public boolean viewCreated = false;   // 页面创建状态标记
    public boolean needLazyLoad = true;   // 懒加载需求标记
    public abstract int getLayoutId();

    public abstract void initView(View root);

    public void lazyLoad() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    public boolean isVisibleNow = false;
    public View rootView;

    /**
     * Example: true while already visible returns at once; the first true after creation runs
     * lazyLoad and then onVisible, and a later false runs onInvisible only.
     */
    public void setVisibleToUser(boolean visibleToUser){
        //阻止重复的显示隐藏
        if (visibleToUser == isVisibleNow){
            return;
        }
        isVisibleNow = visibleToUser;
        if (visibleToUser){
            if (needLazyLoad) {
                needLazyLoad = false;
                lazyLoad();  // 首次显示才触发一次
            }

            onVisible();
        }else {
            onInvisible();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        viewCreated = true;
        // 创建时检查初始显示状态，补触发懒加载和可见回调
        if (!isHidden() && getUserVisibleHint()) {
            setVisibleToUser(true);
        }
        return rootView;
    }

    // 销毁视图时重置标记
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetLazyState();  // 重置标记，允许下次重新懒加载
    }

    // 重置懒加载相关标记的方法
    public final void resetLazyState() {
        viewCreated = false;
        needLazyLoad = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {  // hidden=false表示显示，hidden=true表示隐藏
        super.onHiddenChanged(hidden);
        if (hidden){
            setVisibleToUser(false);
        }else {
            setVisibleToUser(true);
        }
    }




    @Override
    public void onPause() {
        super.onPause();
        // Reports invisible only for a fragment currently visible and hinted visible.
        if (isVisibleNow && getUserVisibleHint()) {
            setVisibleToUser(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 已懒加载过且当前不可见时，重新触发可见回调
        if (!needLazyLoad && !isHidden() && !isVisibleNow && getUserVisibleHint()) {
            setVisibleToUser(true);
        }
    }

    // 配合ViewPager使用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are only stored by the superclass; onCreateView
        // reads them through getUserVisibleHint.
        if (viewCreated) {  // 确保视图已创建（避免空指针）
            if (isVisibleNow && !isVisibleToUser) {
                setVisibleToUser(false);
            } else if (!isVisibleNow && isVisibleToUser) {
                setVisibleToUser(true);
            }
        }
    }



}
