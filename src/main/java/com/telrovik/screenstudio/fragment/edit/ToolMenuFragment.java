/*
 * Shows a horizontal strip of nine tool icons through StickerAdapter and turns a tap on icon index
 * n into the matching ToolListener call. The icon order in iconResIds and the ITEM_ constants must
 * agree, because onStickerClick dispatches on the tapped position alone. Taps are dropped while no
 * listener is set.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.screenstudio.adapter.StickerAdapter;
import com.telrovik.screenstudio.fragment.base.common.BaseFragment;
import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;
import java.util.List;

public class ToolMenuFragment extends BaseFragment implements StickerAdapter.StickerClickListener {
    private ToolListener listener;

    /**
     * Rebuilt from iconResIds by loadIcons each time the view is set up; the adapter reads this
     * same list.
     */
    private List<Integer> iconList = new ArrayList<>();
    /**
     * Each ITEM_ constant equals an index into iconResIds, so reordering the icons needs the switch in
     * onStickerClick changed too. These final fields have constant initializers, which is what
     * allows them as case labels.
     */
    public final int ITEM_ROTATE = 1;
    public final int ITEM_ROTATE_ALT = 2;
    public final int ITEM_MOVE_UP = 3;
    public final int ITEM_MOVE_DOWN = 4;
    public final int ITEM_MOVE_LEFT = 5;
    public final int ITEM_MOVE_RIGHT = 6;
    public final int ITEM_ZOOM_IN = 7;
    public final int ITEM_ZOOM_OUT = 8;

    /**
     * Opacity comes first in iconResIds, hence index 0.
     */
    public final int ITEM_OPACITY = 0;

    private int[] iconResIds = new int[]{R.drawable.ic_opacity,
            R.drawable.ic_edit_rotate1,
            R.drawable.ic_edit_rotate2,
            R.drawable.ic_arrow_upward_white_24px,
            R.drawable.ic_arrow_down_white_24px,
            R.drawable.ic_arrow_left_white_24px,
            R.drawable.ic_arrow_right_white_24px,
            R.drawable.ic_zoom_in,
            R.drawable.ic_zoom_out
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler(view);
    }

    private void setupRecycler(View view) {
        RecyclerView rv = view.findViewById(R.id.recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(lm);
        loadIcons();
        // The adapter gets iconList after it is filled, and reports taps to onStickerClick.
        rv.setAdapter(new StickerAdapter(activity, iconList).setClickListener(this));
    }

    private void loadIcons() {
        // Clearing first keeps the list at nine entries when the view is created again.
        iconList.clear();
        for (int i = 0; i < iconResIds.length; i++) {
            iconList.add(iconResIds[i]);
        }
    }

    @Override
    public void onStickerClick(int position) {
        if (listener == null) {
            return;
        }
        // The position is treated as an index into iconResIds. For example, a tap on the fourth
        // icon, index 3, matches ITEM_MOVE_UP, and positions outside 0 to 8 match nothing.
        switch (position) {
            case ITEM_OPACITY:
                // Every listener call passes the same position along, so the receiver also gets
                // the index.
                listener.onOpacityClick(position);
                break;
            case ITEM_ROTATE:
                listener.onRotateClick(position);
                break;
            case ITEM_ROTATE_ALT:
                listener.onRotateAltClick(position);
                break;
            case ITEM_MOVE_UP:
                listener.onMoveUpClick(position);
                break;
            case ITEM_MOVE_DOWN:
                listener.onMoveDownClick(position);
                break;
            case ITEM_MOVE_LEFT:
                listener.onMoveLeftClick(position);
                break;
            case ITEM_MOVE_RIGHT:
                listener.onMoveRightClick(position);
                break;
            case ITEM_ZOOM_IN:
                listener.onZoomInClick(position);
                break;
            case ITEM_ZOOM_OUT:
                listener.onZoomOutClick(position);
                break;
        }
    }


    /**
     * One callback per icon. TextEditorFragment implements this interface and forwards each call;
     * its onOpacityClick also switches it to its opacity panel.
     */
    public interface ToolListener {
        void onOpacityClick(int position);

        void onRotateClick(int position);

        void onRotateAltClick(int position);

        void onMoveUpClick(int position);

        void onMoveDownClick(int position);

        void onMoveLeftClick(int position);

        void onMoveRightClick(int position);

        void onZoomInClick(int position);

        void onZoomOutClick(int position);
    }

    public ToolMenuFragment setListener(ToolListener listener) {
        this.listener = listener;
        return this;
    }



}
