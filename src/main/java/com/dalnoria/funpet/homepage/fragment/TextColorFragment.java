/*
 * Shows a two-row list of targets (text color, then background color) beside a seven-column grid
 * of color swatches read from a string array resource. The selected row index is kept in current,
 * and it decides which of the two stored colors a swatch tap changes. Tapping the swatch that is
 * already chosen resets that color to its starting value. Each change, and each tap on the shadow
 * or stroke button, is passed to an OnCheckColorListener that comes from the host context on
 * attach or from the setter. getData fills the adapters that initView has just created, so it must
 * run after them.
 */
package com.dalnoria.funpet.homepage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalnoria.funpet.R;
import com.dalnoria.funpet.base.adapter.CommonAdapter;
import com.dalnoria.funpet.base.fragment.BaseFragment;
import com.dalnoria.funpet.homepage.entity.ColorBean;
import com.dalnoria.funpet.homepage.entity.TitleBean;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字调色
 */
public class TextColorFragment extends BaseFragment implements View.OnClickListener {
    private OnCheckColorListener onCheckColorListener;
    private CommonAdapter<TitleBean> mGroupAdapter;
    private CommonAdapter<ColorBean> mColorAdapter;
    /**
     * Index into the title list built in getData, so 0 and 1 only mean text and background while
     * that list keeps its order.
     */
    private int current = 0; // 0 文字颜色 1 背景颜色
    private RecyclerView mTitleRecyclerView;
    private RecyclerView mColorRecyclerView;
    private String currentColor = "#333333";
    private String currentBgColor = "#00000000";
    private View mTextLayout;
    private List<ColorBean> colors;

    public static TextColorFragment newInstance() {
        Bundle args = new Bundle();
        TextColorFragment fragment = new TextColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_text_color;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCheckColorListener) {
            this.onCheckColorListener = (OnCheckColorListener) context;
        }
    }

    public void setOnCheckColorListener(OnCheckColorListener onCheckColorListener){
        this.onCheckColorListener = onCheckColorListener;
    }

    @Override
    protected void initView(View view) {
        findViewById(R.id.shadowlayer).setOnClickListener(this);
        findViewById(R.id.stroke).setOnClickListener(this);
        mTextLayout = findViewById(R.id.text_layout);
        mTitleRecyclerView = findViewById(R.id.recyclerview);
        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mColorRecyclerView = findViewById(R.id.recyclerview_color);
        mColorRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The title row is marked selected when its position equals current, so a change to
        // current only shows after a rebind.
        mTitleRecyclerView.setAdapter(mGroupAdapter = new CommonAdapter<TitleBean>(getActivity(), R.layout.item_sticker_title) {
            @Override
            protected void convert(ViewHolder holder, TitleBean t, int position) {
                ((SimpleDraweeView) holder.getView(R.id.iv_icon)).setImageResource(t.drawable);
                holder.setText(com.dalnoria.funpeti18n.R.id.tv_title, t.title);
                // 设置选中样式
                holder.getConvertView().setSelected(current == position);
            }
        });
        mGroupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // Tab 0 keeps the text layout visible; INVISIBLE rather than GONE keeps its space
                // in the layout.
                current = position;
                mTextLayout.setVisibility(current == 0 ? View.VISIBLE : View.INVISIBLE);
                // A full refresh rebinds every row, clearing the old highlight and setting the new
                // one.
                mGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // This grid manager replaces the linear one set on the same view above, giving seven
        // swatches per row.
        mColorRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),7));
        mColorRecyclerView.setAdapter(mColorAdapter = new CommonAdapter<ColorBean>(getActivity(), R.layout.item_text_color) {
            @Override
            protected void convert(ViewHolder holder, ColorBean t, int position) {
                ((ImageView) holder.getView(R.id.img)).setImageDrawable(t.getDrawable());
            }
        });
        mColorAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the adapter's list, which is the same colors list filled in
                // getData.
                ColorBean colorBean = mColorAdapter.getDatas().get(position);
                if (current == 0) {
                    // Toggle: with currentColor X, tapping X resets it to the initial value, and
                    // tapping Y sets Y. Either way the listener gets the new value with current as
                    // 0.
                    if(currentColor.equals(colorBean.color)){
                        currentColor = "#333333";
                    }else {
                        currentColor = colorBean.color;
                    }
                    if (onCheckColorListener != null) {
                        onCheckColorListener.onCheckColor(current, currentColor);
                    }
                } else {
                    // Same toggle for the background, with its own initial value; the listener
                    // gets current as 1.
                    if(currentBgColor.equals(colorBean.color)){
                        currentBgColor = "#00000000";
                    }else {
                        currentBgColor = colorBean.color;
                    }
                    if (onCheckColorListener != null) {
                        onCheckColorListener.onCheckColor(current, currentBgColor);
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        getData();
    }

    /**
     * Both getters return the last picked values even when no listener was set.
     */
    public String getCurrentColor() {
        return currentColor;
    }

    public String getCurrentBgColor() {
        return currentBgColor;
    }

    // 获取数据
    private void getData() {
        List<TitleBean> datas = new ArrayList<>();
        // The row order here fixes the meaning of current: index 0 is text color and index 1 is
        // background.
        datas.add(new TitleBean(R.mipmap.icon_textcolor_cat, getString(R.string.title_color)));
        datas.add(new TitleBean(R.drawable.circle_color_fbb0c0, getString(R.string.title_bg)));
        mGroupAdapter.setList(datas);

        // 获取原色表值
        String textColors[] = getResources().getStringArray(R.array.text_colors);

        // 获取文字颜色值
        colors = new ArrayList<ColorBean>();
        // One ColorBean per array entry, in resource order; an empty array leaves the grid empty.
        for (int i = 0; i < textColors.length; i++) {
            colors.add(new ColorBean(textColors[i]));
        }
        mColorAdapter.setList(colors);

    }

    @Override
    public void onClick(View v) {
        // Shadow and stroke taps change no state here; they are only forwarded when a listener
        // exists.
        switch (v.getId()) {
            case R.id.shadowlayer:
                if (onCheckColorListener != null) {
                    onCheckColorListener.onClickShadowLayer();
                }
                break;
            case R.id.stroke:
                if (onCheckColorListener != null) {
                    onCheckColorListener.onClickStroke();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Callbacks to the host; in onCheckColor, current is 0 for text color and 1 for background.
     */
    public interface OnCheckColorListener {

        // 点击描边
        void onClickStroke();

        //点击阴影
        void onClickShadowLayer();

        // 选择颜色
        void onCheckColor(int current, String color);

    }
}
