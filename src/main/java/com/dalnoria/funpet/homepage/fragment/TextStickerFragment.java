/*
 * Hosts three tool buttons (style, input, color) and swaps the matching child fragment into
 * R.id.content. mCurrentTextView tracks the active tool, so tapping it again does nothing. The
 * color fragment is built once in initView and shown first; the style fragment is built on the
 * first style tap and reused after that. The input button, and initView itself, call
 * OnInputListener, which is taken from the host context on attach.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.fragment.BaseFragment;

/**
 * 贴纸
 */
public class TextStickerFragment extends BaseFragment implements View.OnClickListener {
    private AppCompatImageView mTextStyle; // 字发
    private AppCompatImageView mTextInput; // 文字编辑
    private AppCompatImageView mTextColor; // 文字调色
    private AppCompatImageView mCurrentTextView;
    private BaseFragment mTextColorFragment; // 文字配色fragment
    private BaseFragment mTextStyleFragment; // 字发fragment
    private OnInputListener onInputListener;

    public static TextStickerFragment newInstance(){
        Bundle args = new Bundle();
        TextStickerFragment fragment = new TextStickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_sticker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInputListener) {
            this.onInputListener = (OnInputListener) context;
        }
    }

    @Override
    protected void initView(View view) {
        mTextStyle = findViewById(R.id.text_style);
        mTextInput = findViewById(R.id.text_input);
        mTextColor = findViewById(R.id.text_color);
        mTextStyle.setOnClickListener(this);
        mTextInput.setOnClickListener(this);
        mTextColor.setOnClickListener(this);

        // 设置当前选中的按钮
        mCurrentTextView = mTextColor;

        mTextColorFragment = TextColorFragment.newInstance();
        changeFragment(mTextColorFragment);

        // Fires the input callback once when the view is set up, before any button is tapped.
        if (onInputListener != null) {
            onInputListener.onInput();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_style:
                // Skips the swap when style is already active, so the same fragment is never
                // replaced with itself.
                if (mCurrentTextView != mTextStyle) {
                    mCurrentTextView.setSelected(false);
                    mTextStyle.setSelected(true);
                    mCurrentTextView = mTextStyle;
                    // Built on first use and then kept, so later taps show the same instance.
                    if (mTextStyleFragment == null) {
                        mTextStyleFragment = TextStyleFragment.newInstance();
                    }
                    changeFragment(mTextStyleFragment);
                }
                break;
            case R.id.text_input:
                if (onInputListener != null) {
                    onInputListener.onInput();
                }
                break;
            case R.id.text_color:
                if (mCurrentTextView != mTextColor) {
                    mCurrentTextView.setSelected(false);
                    mTextColor.setSelected(true);
                    mCurrentTextView = mTextColor;
                    // Reuses the instance from initView, so its fields such as the chosen colors
                    // carry over when its view is rebuilt.
                    changeFragment(mTextColorFragment);
                }
                break;
            default:
                break;
        }
    }

    private void changeFragment(BaseFragment fragment) {
        // Replace removes whatever fragment was in R.id.content; commit runs the transaction
        // later, not at once.
        getChildFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    public void setChangeColorVisible() {
        // Goes through onClick, so it has no effect when the color tool is already the current
        // one.
        mTextColor.performClick();
    }

    public interface OnInputListener {

        void onInput();
    }
}
