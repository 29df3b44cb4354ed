/*
 * Shows a horizontal row of background pattern thumbnails above a child color picker, and passes
 * the user's choice on through BackgroundListener. The owner must call setBackgroundPaths before
 * the view is created. onViewCreated builds the list and adds the picker only when paths were
 * given; otherwise both are left empty. A thumbnail tap reports its path through
 * onBackgroundSelected, and picker changes arrive in onColorChanged and go out as onColorSelected.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrovik.screenstudio.colorpicker.ColorPickerFragment;
import com.telrovik.screenstudio.colorpicker.OnColorChangedListener;
import com.telrovik.screenstudio.custom.indicators.ui.CustomRoundImage;
import com.telrovik.screenstudio.fragment.base.common.BaseFragment;
import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundMenuFragment extends BaseFragment implements OnColorChangedListener {

    private static final String TAG = "BackgroundMenuFragment";
    private RecyclerView backgroundList;
    /**
     * Null until setListener is called; every callback checks it and does nothing while it is
     * unset.
     */
    private BackgroundListener listener;
    /**
     * Entries are file names under the app's bg asset folder, as bindItem builds the URI from
     * them.
     */
    private ArrayList<String> backgroundPaths = null;
    private BackgroundAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_background, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList();
    }

    private void bindViews(View view) {
        backgroundList = view.findViewById(R.id.rv_list_background);
    }

    private void setupList() {
        // Without paths neither the list nor the color picker is set up, so the fragment shows
        // only its bare layout.
        if (backgroundPaths == null) {
            return;
        }
        LinearLayoutManager lm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        backgroundList.setLayoutManager(lm);
        adapter = new BackgroundAdapter(activity, backgroundPaths);
        backgroundList.setAdapter(adapter);
        addColorPicker();
    }

    private void addColorPicker() {
        // The picker reports back to this fragment, which forwards each color to listener.
        ColorPickerFragment colorPicker = new ColorPickerFragment().setListener(this);
        Bundle bundle = new Bundle();
        // The picker gets a previous color of 0 and the transparent-color flag set to true under
        // its argument keys.
        bundle.putInt("EXTRA_PREV_BORDER_COLOR", 0);
        bundle.putBoolean("EXTRA_HAS_TRANSPARENT_COLOR", true);
        colorPicker.setArguments(bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        // popBackStack is asynchronous, so the entry count does not shrink inside this loop. One
        // pop is queued for each entry found on the child back stack, and each entry's name is
        // logged first.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            Logger.log(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(i).getName());
            fragmentManager.popBackStack();
        }
        // replace removes any fragment already in the container, so setting up again leaves a
        // single picker there.
        fragmentManager.beginTransaction().replace(R.id.layout_color_picker_container, colorPicker).commit();
    }

    public BackgroundMenuFragment setListener(BackgroundListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onColorChanged(int newColor) {
        if (listener != null)
            listener.onColorSelected(newColor);
    }

    public interface BackgroundListener {
        void onColorSelected(int color);

        void onBackgroundSelected(String path);
    }

    public void setBackgroundPaths(ArrayList<String> paths) {
        this.backgroundPaths = paths;
    }

    /**
     * Binds rows by position over the same list passed to setBackgroundPaths; the constructor
     * keeps that reference and makes no copy.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter {
        private Context context = null;


        public BackgroundAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            // iconSize is read from resources in pixels and is only logged here.
            iconSize = (int) context.getResources().getDimension(R.dimen.icon_size_standard);
            Logger.logMessage("onTabSelectedEditor len " + iconSize);
        }

        private List<String> paths;
        private int iconSize;

        public class BackgroundViewHolder extends RecyclerView.ViewHolder {
            private CustomRoundImage image;
            private CustomRoundImage insideImage;

            public BackgroundViewHolder(View convertView) {
                super(convertView);
                image = convertView.findViewById(R.id.iv_background_editor);
                insideImage = convertView.findViewById(R.id.iv_inside);
                // The inner image is hidden on every holder, so only the thumbnail shows.
                insideImage.setVisibility(View.GONE);
            }


        }
        public BackgroundViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View v;
            // The view is inflated without a parent, so the parent argument goes unused.
            v = LayoutInflater.from(this.context).inflate(R.layout.item_more_background, null, false);
            return new BackgroundViewHolder(v);
        }

        public void bindItem(BackgroundViewHolder holder, final int position) {
            Glide.with(context).load(Uri.parse("file:///android_asset/bg/" + paths.get(position))).into(holder.image);
            // The click reports paths.get(position), using the position captured when this holder
            // was bound.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onBackgroundSelected(paths.get(position));
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates BackgroundViewHolder.
            bindItem((BackgroundViewHolder)holder, position);
        }


    }
}
