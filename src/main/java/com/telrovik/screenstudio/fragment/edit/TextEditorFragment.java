/*
 * Hosts a text editing panel: a TabLayout with four tabs (style, background, adjust, tools) over
 * one container in which five child panels are stacked. The fifth panel, opacity, can only be
 * reached from the tools panel. setupFragments adds every panel to the activity's fragment
 * manager. showTab then keeps just one panel visible by hiding and showing panels, and records it
 * in currentTab. Each panel reports edits here through its listener interface, and this fragment
 * forwards them to a TextEditorListener; the owner sets that listener and can push values back
 * through setFontSize, setPadding and setOpacity.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.telrovik.screenstudio.fragment.base.common.BaseFragment;
import com.telrovik.screenstudio.fragment.base.common.TextStyleFragment;
import com.telrovik.screenstudio.listener.TextEditorListener;
import com.telrovik.screenstudio.util.Logger;
import com.telrovik.screenstudio.util.PatternLoader;
import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;

public class TextEditorFragment extends BaseFragment implements View.OnClickListener,
        TextStyleFragment.TextStyleListener, OpacityFragment.OnOpacityChangeListener,
        TextMoreAdjustFragment.AdjustListener, BackgroundMenuFragment.BackgroundListener, ToolMenuFragment.ToolListener
        ,TabLayout.OnTabSelectedListener
{
    /**
     * The first four values match TabLayout positions. TAB_OPACITY has no tab and is shown only
     * through onOpacityClick.
     */
    public static final int TAB_STYLE = 0;
    public static final int TAB_BACKGROUND = 1;
    public static final int TAB_ADJUST = 2;
    public static final int TAB_TOOLS = 3;
    public static final int TAB_OPACITY = 4;
    private static final String TAG2 = "i";
    /**
     * One icon per tab, in tab order; the array length sets how many tabs setupTabs adds.
     */
    private int[] tabIcons = {R.drawable.ic_font_text,
            R.drawable.ic_background,
            R.drawable.ic_adjust,
            R.drawable.ic_settings};
    private TabLayout tabLayout;
    private BaseFragment styleFragment;
    private BaseFragment backgroundFragment;
    private BaseFragment adjustFragment;
    private BaseFragment toolFragment;
    private BaseFragment opacityFragment;
    private FragmentManager fragmentManager;
    /**
     * -1 means no panel has been shown yet, which makes the first showTab hide every panel.
     */
    private int currentTab = -1;
    /**
     * close() clears this. It is set back to true when a tab in 0..3 is shown through onTabSelected().
     */
    private boolean tabSelectable = true;
    private TextEditorListener listener = null;
    private ArrayList<String> backgroundPaths = null;
    private ImageView expandButton;
    private int initialTab;
    private int state = 0;

    public static TextEditorFragment newInstance(int initialTab) {
        TextEditorFragment fragment = new TextEditorFragment();
        // In args, so a fragment the system recreates gets it too.
        Bundle args = new Bundle();
        args.putInt("initial_tab", initialTab);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        position = 4;
        return inflater.inflate(R.layout.fragment_text_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Patterns load before setupFragments runs, because it reads backgroundPaths to decide
        // whether to build the background panel.
        loadBackgroundPatterns();
        setupTabs();
        setupFragments();
    }

    private void setupTabs() {
        expandButton.setOnClickListener(this);
        // text_menu_labels must hold at least tabIcons.length entries and icon_tab must be a
        // TextView, or this loop throws.
        for (int i = 0; i < tabIcons.length; i++) {
            // Only the icon view from the inflated tab layout is used as the tab's custom view; it
            // shows the tab's word on its icon.
            View view = activity.getLayoutInflater().inflate(R.layout.custom_tab, null);
            View imageView = view.findViewById(R.id.icon_tab);
            imageView.setBackgroundResource(tabIcons[i]);
            ((TextView) imageView).setText(getResources().getStringArray(R.array.text_menu_labels)[i]);
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageView));
        }

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab does not call onTabSelected; setupFragments shows the style panel itself.
        tabLayout.addOnTabSelectedListener(this);
    }

    private void bindViews(View view) {
        expandButton = view.findViewById(R.id.btn_expand_text_editor);
        tabLayout = view.findViewById(R.id.tablayout_text_editor);
        View container = view.findViewById(R.id.layout_text_editor_parent);
        // An empty listener makes the panel clickable, so taps on it are consumed here rather than
        // passing to views underneath.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void loadBackgroundPatterns() {
        backgroundPaths = PatternLoader.loadPatterns(activity);
        // A null or empty result shows a toast. setupFragments skips the background panel only for
        // null, so an empty list still gets one.
        if (backgroundPaths == null || backgroundPaths.size() <= 0) {
            String message = getString(R.string.load_bg_pattern_failed);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void close() {
        // Clearing the flag first is what lets onTabReselected reopen a panel after closing.
        tabSelectable = false;
        // Only the current panel is hidden before this fragment's own manager pops its back stack.
        setTabVisible(currentTab, false);
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_expand_text_editor:
                // Hides the fragment tagged ThugLifeTextEditorFragment in this fragment's manager,
                // with slide animations for enter, exit and the pop pair.
                Fragment tabLayoutFrg = getFragmentManager().findFragmentByTag("ThugLifeTextEditorFragment");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                ft.hide(tabLayoutFrg);
                ft.commit();
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        boolean show = true;
        int tabPosition = tab.getPosition();
        // Positions 0 to 3 show their panel; any other position leaves the current panel as it is.
        switch (tabPosition) {
            case TAB_STYLE:
                break;
            case TAB_BACKGROUND:
                break;
            case TAB_ADJUST:
                // The adjust tab notifies the listener before its panel is shown.
                if (listener != null)
                    listener.onAdjustTabSelected();
                break;
            case TAB_TOOLS:
                break;
            default:
                show = false;
                break;
        }
        if (show) {
            tabSelectable = true;
            showTab(tabPosition);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // While tabSelectable is true a reselect does nothing. After close() clears it, tapping
        // the already-selected tab shows its panel again.
        if (tabSelectable) {
            return;
        }
        boolean show = true;
        int tabPosition = tab.getPosition();
        switch (tabPosition) {
            case TAB_STYLE:
                break;
            case TAB_BACKGROUND:
                break;
            case TAB_ADJUST:
                break;
            case TAB_TOOLS:
                break;
            default:
                show = false;
                break;
        }
        if (show) {
            showTab(tabPosition);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    public TextEditorFragment setListener(TextEditorListener listener) {
        this.listener = listener;
        return this;
    }

    public void setupFragments() {
        // Panels live in the activity's fragment manager, not the child manager, so every add,
        // show and hide below goes through this one manager.
        fragmentManager = activity.getSupportFragmentManager();
        styleFragment = new TextStyleFragment().setListener(this);
        // Arguments are expected to come from newInstance; a fragment built without them throws
        // here.
        initialTab = getArguments().getInt("initial_tab");
        adjustFragment = TextMoreAdjustFragment.newInstance(initialTab).setListener(this);
        toolFragment = new ToolMenuFragment().setListener(this);
        opacityFragment = new OpacityFragment().setOpacityChangeListener(this);
        int stackSize = getStackSize(fragmentManager);
        // Only when the activity's back stack has entries, a pop by the container id with
        // POP_BACK_STACK_INCLUSIVE is queued before the panels are added.
        if (stackSize > 0) {
            popBackStackContainer(fragmentManager);
        }
        // The paths must be set on the panel before it is added, because its onViewCreated reads
        // them once.
        if (backgroundPaths != null) {
            backgroundFragment = new BackgroundMenuFragment().setListener(this);
            ((BackgroundMenuFragment) backgroundFragment).setBackgroundPaths(backgroundPaths);
            addFragment(fragmentManager, backgroundFragment);
        }
        // Each add is its own committed transaction. All five panels start visible in the same
        // container until showTab hides them.
        addFragment(fragmentManager, styleFragment);
        addFragment(fragmentManager, adjustFragment);
        addFragment(fragmentManager, toolFragment);
        addFragment(fragmentManager, opacityFragment);

        // With currentTab at -1, this hides every panel, then shows style and records it as
        // currentTab.
        showTab(TAB_STYLE);
    }

    /**
     * Hides the old panel (or every panel on the first call) and then shows the new one. For
     * example, with currentTab 0 and tab 3, this hides style, shows tools and sets currentTab to
     * 3.
     */
    private void showTab(int tab) {
        if (currentTab == -1) {
            hideAllFragments();
        } else {
            setTabVisible(currentTab, false);
        }
        setTabVisible(tab, true);
        currentTab = tab;
    }

    private void setTabVisible(int tab, boolean visible) {
        Fragment fragment;
        // Values that match no case, such as -1, change nothing.
        switch (tab) {
            case TAB_STYLE:
                fragment = styleFragment;
                toggleFragment(fragment, visible);
                break;
            case TAB_BACKGROUND:
                fragment = backgroundFragment;
                toggleFragment(fragment, visible);
                break;
            case TAB_ADJUST:
                fragment = adjustFragment;
                toggleFragment(fragment, visible);
                break;
            case TAB_TOOLS:
                fragment = toolFragment;
                toggleFragment(fragment, visible);
                break;
            case TAB_OPACITY:
                fragment = opacityFragment;
                toggleFragment(fragment, visible);
                break;
        }
    }

    /**
     * The parameter can be any panel, not only the style one; a null panel is ignored further
     * down.
     */
    private void toggleFragment(Fragment styleFragment, boolean visible) {
        if (visible)
            showFragment(fragmentManager, styleFragment);
        else
            hideFragment(fragmentManager, styleFragment);
    }

    /**
     * Reached only on the first showTab, when the panels have just been added and are all visible.
     */
    private void hideAllFragments() {
        hideFragment(fragmentManager, styleFragment);
        hideFragment(fragmentManager, backgroundFragment);
        hideFragment(fragmentManager, adjustFragment);
        hideFragment(fragmentManager, toolFragment);
        hideFragment(fragmentManager, opacityFragment);
    }

    private void addFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // All panels share one container, so their visibility alone decides which one is seen.
        fragmentTransaction.add(R.id.layout_text_editor_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The background fragment is null when no patterns were loaded, and is then left alone.
     */
    private void showFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment != null)
            fragmentManager.beginTransaction().show(fragment).commit();
    }

    private void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Null panels are skipped here too, so hideAllFragments works when no background panel
        // exists.
        if (fragment != null)
            fragmentManager.beginTransaction().hide(fragment).commit();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    private Fragment findContainerFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(R.id.layout_text_editor_container);
    }

    private int getStackSize(FragmentManager fragmentManager) {
        return fragmentManager.getBackStackEntryCount();
    }

    private void popBackStackContainer(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(R.id.layout_text_editor_container,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }


    /**
     * This and the style, adjust, tool, background and color callbacks below forward to listener
     * one to one, and do nothing while it is null; onSizeChanged goes out as onTextSizeChanged.
     */
    @Override
    public void onFontChanged(Typeface typeface) {
        if (listener != null)
            listener.onTypefaceChanged(typeface);
    }

    @Override
    public void onAlignLeft() {
        if (listener != null)
            listener.onAlignLeft();
    }

    @Override
    public void onAlignCenter() {
        if (listener != null)
            listener.onAlignCenter();
    }

    @Override
    public void onAlignRight() {
        if (listener != null)
            listener.onAlignRight();
    }

    @Override
    public void onPaddingChanged(int value) {
        if (listener != null)
            listener.onPaddingChanged(value);
    }

    @Override
    public void onSizeChanged(int value) {
        if (listener != null)
            listener.onTextSizeChanged(value);
    }

    @Override
    public void onOpacityClick(int position) {
        // The view switches to the opacity panel before the listener is told, so isOpacityTabShown
        // is already true when the listener reacts.
        showTab(TAB_OPACITY);
        if (listener != null)
            listener.onOpacityClick();
    }

    @Override
    public void onRotateClick(int position) {
        if (listener != null)
            listener.onRotateClick(position);
    }

    @Override
    public void onRotateAltClick(int position) {
        if (listener != null)
            listener.onRotateAltClick(position);
    }

    @Override
    public void onMoveUpClick(int position) {
        if (listener != null)
            listener.onMoveUpClick(position);
    }

    @Override
    public void onMoveDownClick(int position) {
        if (listener != null)
            listener.onMoveDownClick(position);
    }

    @Override
    public void onMoveLeftClick(int position) {
        if (listener != null)
            listener.onMoveLeftClick(position);
    }

    @Override
    public void onMoveRightClick(int position) {
        if (listener != null)
            listener.onMoveRightClick(position);
    }

    @Override
    public void onZoomInClick(int position) {
        if (listener != null)
            listener.onZoomInClick(position);
    }

    @Override
    public void onZoomOutClick(int position) {
        if (listener != null)
            listener.onZoomOutClick(position);
    }

    @Override
    public void onBackgroundSelected(String path) {
        if (listener != null) {
            listener.onBackgroundSelected(path);
        }
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    public void setFontSize(int fontSize) {
        // Does nothing before setupFragments; after that, the call reaches the adjust panel's seek
        // bar directly, so that panel's view must already exist.
        if (adjustFragment == null) {
            return;
        }
        ((TextMoreAdjustFragment) adjustFragment).setFontSize(fontSize);
    }


    public void setPadding(int value) {
        if (adjustFragment == null) {
            return;
        }
        ((TextMoreAdjustFragment) adjustFragment).setPadding(value);
        Logger.log("1234", "line2 =  ");
    }

    @Override
    public void onOpacityChanged(int value) {
        if (listener != null) {
            listener.onTextOpacityChanged(value);
        }
    }

    public boolean isOpacityTabShown() {
        return currentTab == TAB_OPACITY;
    }

    public void showToolsFromOpacity() {
        // Swaps opacity for tools directly, without showTab; the result matches showTab(TAB_TOOLS)
        // when opacity is the current panel.
        toggleFragment(opacityFragment, false);
        toggleFragment(toolFragment, true);
        currentTab = TAB_TOOLS;
    }

    public void showToolsTab() {
        showTab(TAB_TOOLS);
    }

    public void setOpacity(int opacity) {
        // Null only before setupFragments; after that, the value goes to the opacity panel's
        // updateProgress.
        if (opacityFragment == null) {
            return;
        }
        ((OpacityFragment) opacityFragment).updateProgress(opacity);
    }
}
