/*
 * Shows a horizontal strip of color cells across the screen width; the cell under the center
 * highlight is the current color. That color follows scrolling, tapping a cell and an initial
 * color passed in the arguments. onAttach keeps the context and onViewCreated runs setupViews,
 * which creates the adapter, layout manager and scroll listener through setupAdapter; selectColor
 * and the scroll handlers rely on those objects. Each change tints the indicator, fills the
 * highlight and passes the color to the OnColorChangedListener when one is set.
 */
package com.telrovik.screenstudio.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

public class ColorPickerFragment extends Fragment implements ColorAdapter.OnColorClickListener {
    private static final String TAG = "ColorPickerFragment";
    public static final String EXTRA_PREV_BORDER_COLOR_KEY = "EXTRA_PREV_BORDER_COLOR";
    public static final String EXTRA_HAS_TRANSPARENT_COLOR_KEY = "EXTRA_HAS_TRANSPARENT_COLOR";

    private ColorAdapter adapter;
    private LinearLayoutManager layoutManager;
    private Context context;
    private int childWidth ;
    /**
     * Optional; it is notified of every color change that comes from scrolling or tapping.
     */
    private OnColorChangedListener listener = null;

    private RecyclerView pickerRecycler;
    private ImageView indicatorView;
    private View highlightView;
    /**
     * Margin on each side that trims the strip to exactly visibleCount whole cells; selectColor
     * also uses it as the scroll offset.
     */
    private float remainWidth ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_picker, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setupViews(){
        int[] colors = context.getResources().getIntArray(R.array.color_design_picker);

        pickerRecycler = getView().findViewById(R.id.rv_picker);
        indicatorView = getView().findViewById(R.id.iv_indicator);
        highlightView = getView().findViewById(R.id. view_highlight);
        // The cast requires the fragment to be attached to an Activity.
        int[] size = ClickUtils.getScreenSize((Activity) context);
        int width=  size[0];
        int height = (int) context.getResources().getDimension(R.dimen.icon_size_xstand);
        // If either size is not positive, no adapter or layout manager is created and the strip
        // stays empty.
        if(width >0 && height >0 ) {
            setupAdapter(colors, width, height);
        }
    }


    private void setupAdapter(int[] colors, int widthRecycler, int height){
        Logger.log(TAG, "recyclerview: width=" + widthRecycler+"_height="+height);
        adapter = new ColorAdapter(context, colors, widthRecycler).setOnColorClickListener(this);
        // For width 720 with 31 cells of 23 px: (23.226 - 23) * 31 / 2 = 3.5, rounded to a 4 px
        // margin on each side. When the cell width was rounded up instead, this value is negative
        // and the margins widen the strip.
        remainWidth = ((1.0f * widthRecycler / ColorAdapter.visibleCount) - (1.0f * adapter.getItemWidth())) * ColorAdapter.visibleCount / 2;
        Logger.log(TAG, "remainWidth=" + remainWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pickerRecycler.getLayoutParams();
        layoutParams.setMargins(Math.round(remainWidth), 0, Math.round(remainWidth), 0);
        pickerRecycler.setLayoutParams(layoutParams);

        Logger.log(TAG, "adapter.getWidthItem()=" + adapter.getItemWidth());
        ViewGroup.LayoutParams paramsHighlight = highlightView.getLayoutParams();
        // The highlight and the square indicator take the cell width so that they frame exactly
        // one cell.
        paramsHighlight.width = adapter.getItemWidth();
        highlightView.setLayoutParams(paramsHighlight);

        ViewGroup.LayoutParams paramsIndicator = indicatorView.getLayoutParams();
        paramsIndicator.width = adapter.getItemWidth();
        paramsIndicator.height = adapter.getItemWidth();
        indicatorView.setLayoutParams(paramsIndicator);


        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pickerRecycler.setLayoutManager(layoutManager);
        pickerRecycler.setAdapter(adapter);

        // Without arguments no color is preselected and no scroll listener is added, so scrolling
        // leaves the indicator and the listener untouched.
        if(getArguments() == null) {
            return;
        }

        // getInt returns 0 when the key is absent.
        int prevColor = getArguments().getInt(EXTRA_PREV_BORDER_COLOR_KEY);
        Logger.log(TAG, "prevColor=" + prevColor);
        selectColor(prevColor);
        pickerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only horizontal movement updates the color; calls with zero dx are ignored.
                if(dx != 0) {
                    // The first visible cell plus half the visible count is the centered cell:
                    // with 27 columns and cell 7 first, the center is cell 20.
                    int selectedItem = layoutManager.findFirstVisibleItemPosition() + ColorAdapter.visibleCount / 2;
                    int color = adapter.getColors().get(selectedItem);
                    int cInt = (color & 0xFFFFFF);
                    String hex = String.format("#%06X", cInt);
                    indicatorView.setColorFilter(color);
                    highlightView.setBackgroundColor(color);
                    if(listener != null) {
                        listener.onColorChanged(color);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.log(TAG, "newState=" + newState);
                // Because visibleCount / 2 equals the padding count (13 for 27 columns), the target
                // is the first visible item. Placing it at offset 0 snaps a part-scrolled strip
                // flush to whole cells.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Logger.log(TAG, "SCROLL_STATE_IDLE findFirstVisibleItemPosition="+ layoutManager.findFirstVisibleItemPosition());
                    Logger.log(TAG, "recyclerView.getChildCount()="+recyclerView.getChildCount()+"_A2="+(recyclerView.getChildCount()/2));
                    int posCenterView = layoutManager.findFirstVisibleItemPosition() + ColorAdapter.visibleCount/2;
                    layoutManager.scrollToPositionWithOffset(posCenterView - adapter.getHalfPadding(), 0);
                }
            }
        });
    }



    public void selectColor(int color){
        Logger.log(TAG, "xxx = "+adapter.indexOfColor(color));
        Logger.log(TAG, "xxx2 = "+(color));
        childWidth = (int) context.getResources().getDimension(R.dimen.normal);
        Logger.log(TAG, "sizeWidthChild="+childWidth);
        childWidth = 0;
        int indexColor = adapter.indexOfColor(color);
        // Subtracting the padding centers the color: for index 20 with 13 padding cells, cell 7
        // scrolls to the start and 7 + 13 = 20 sits in the middle.
        int prevIdx = indexColor - adapter.getHalfPadding();
        Logger.log(TAG, "prevIdx=" + prevIdx);
        // For an unknown color indexOfColor gives -1, so the index is negative and the strip falls
        // back to position 0, which centers the first real color; the indicator and highlight
        // still take the requested color.
        if(prevIdx >= 0 && prevIdx < adapter.getItemCount()){
            layoutManager.scrollToPositionWithOffset(prevIdx, Math.round(remainWidth));
        } else {
            layoutManager.scrollToPositionWithOffset(0, Math.round(remainWidth));
        }
        indicatorView.setColorFilter(color);
        highlightView.setBackgroundColor(color);
    }

    public ColorPickerFragment setListener(OnColorChangedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onItemClick(final int position) {
        // Returns without effect if setup never created the views or adapter, or if the position
        // lies outside the list.
        if (pickerRecycler == null || indicatorView == null || highlightView == null
                || adapter == null || layoutManager == null
                || position < 0 || position >= adapter.getColors().size()) {
            return;
        }
        Logger.log(TAG, "onItemClicked at " + position);
        final int prevColor = adapter.getColors().get(position);
        Logger.log(TAG, "prevColor="+prevColor);
        // Uses the same centering as selectColor, but with zero offset.
        layoutManager.scrollToPositionWithOffset(position - adapter.getHalfPadding(), 0);
        indicatorView.setColorFilter(prevColor);
        highlightView.setBackgroundColor(prevColor);
        if(listener != null) {
            listener.onColorChanged(prevColor);
        }
    }

}
