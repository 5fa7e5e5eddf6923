/*
 * Base fragment that inflates its layout once and returns the same view on later onCreateView
 * calls, then calls the subclass initData from onActivityCreated. initTitle puts the same text on
 * the small and big title views, and with a scroll view present the small title is shown only once
 * scrolled past 120.
 */
package com.norsavo.blewatch.base.View;

import listener.ScrollListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norsavo.blewatch.base.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    public View rootView; //已初始化的视图

    public abstract int getLayoutId();

    public abstract void initData(@Nullable Bundle savedInstanceState);

    public TextView titleView;

    public TextView titleBigView;
    public MyScrollView scrollView;
    // 滑动超过120时显示标题
    public ScrollListener scrollListener = new ScrollListener() {
        @Override
        public void onScrolled(int y) {
            if (titleView != null) {
                if (y > 120) {
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onScrollEnd() {

        }
    };

    public void showToast(String str) {
        // The toast is skipped when detached or when the activity is finishing or destroyed.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can find views in rootView here.
        initData(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    public void initTitle(String title) {
        if (rootView == null) {
            return;
        }
        titleView = rootView.findViewById(R.id.titleTv);
        titleBigView = rootView.findViewById(R.id.titleBigTv);
        scrollView = rootView.findViewById(R.id.scroll);
        if (titleBigView != null) {
            titleBigView.setText(title);
        }

        if (titleView != null) {
            titleView.setText(title);
        }
        // When a big title exists, the small title's visibility is left to the scroll listener.
        if (titleBigView == null && titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (scrollView != null && titleView != null) {
            // 添加滚动监听器
            scrollView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Does nothing until initTitle has found a title view.
     */
    public void setTitleVisibility(int visibility) {
        if (titleView == null) return;
        titleView.setVisibility(visibility);
    }

}
