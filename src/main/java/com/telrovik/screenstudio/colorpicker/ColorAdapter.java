/*
 * Turns an int color array into the cells of a horizontal RecyclerView strip, with zero-valued
 * padding cells at both ends so that every real color can be scrolled to the middle. The
 * constructor does the sizing: it picks a column count for the given width, stores it in the
 * shared static visibleCount, derives the cell width from it and then pads the list. View holders
 * apply that cell width. Taps on real color cells are passed to the listener by adapter position.
 */
package com.telrovik.screenstudio.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private static final String TAG = "ColorAdapter";
    /**
     * Shared by all instances and overwritten by each constructor; callers read it after building
     * an adapter to learn how many cells fit across the width.
     */
    public static int visibleCount = 23;
    private ArrayList<Integer> colors = new ArrayList<>();
    private Context context;
    private OnColorClickListener clickListener;
    private int itemWidth;
    private int halfPadding;


    public ColorAdapter(Context context, int[] colorArray, int width) {
        this.context = context;
        colors.clear();
        for(int i=0; i < colorArray.length; i++){
            colors.add(colorArray[i]);
        }
        visibleCount = calculateColumns(width);
        // A width of 1080 gives round(1080 / 27) = 40 pixels per cell; a width of 720 gives
        // round(720 / 31) = 23.
        itemWidth = Math.round((1.0f * width/ visibleCount)) ;
        addPadding(width);
    }


    // Picks the first odd column count in 19..35 that divides the width exactly,
    // otherwise the one leaving the smallest fractional remainder.
    private int calculateColumns(int width){
        int comDenominator = 19;
        int min = 19;
        int max = 35;
        ArrayList<Integer> arr = new ArrayList<>();
        float minValue = Float.MAX_VALUE;

        for(int i = min; i <= max; i=i + 2){
            if(width % i == 0){
                arr.add(i);
            }
            // Fraction left over after whole division. For width 720 no odd count in range divides
            // evenly, and 31 leaves the smallest fraction (720 / 31 = 23.226, fraction 0.226), so
            // 31 is chosen. For 1080, 27 divides exactly (27 * 40) and wins through the list
            // below.
            float ratio = 1.0f * width / i - width / i;
            // Strict comparison keeps the smaller column count when two fractions tie.
            if(Float.compare(minValue, ratio)  > 0){
                minValue = ratio;
                comDenominator = i;
            }
        }
        if(!arr.isEmpty()){
            return arr.get(0);
        }else {
            return comDenominator;
        }
    }

    public int getItemWidth(){
        return itemWidth;
    }

    // Pads both ends with empty cells so the outermost colors can reach the center.
    private void addPadding(int width) {
        int cell1 = width / 2;
        int cell2 = itemWidth;
        // Prevents division by zero when the width is so narrow that the cell width rounds to 0.
        if(cell2 <= 0) cell2 = 1;
        // The padding per side is how many whole cells fit in half the width, for example 540 / 40
        // = 13 for width 1080, which equals visibleCount / 2.
        int cell3 = cell1 / (cell2);
        halfPadding = cell3;
        Logger.log(TAG, "HALF: 1="+cell1+"_2="+cell2 +"_3="+cell3);
        // Each pass inserts a 0 color at the front and appends one at the end, so every real
        // color's index moves up by one per pass.
        for(int i = 0; i < cell3; i++) {
            colors.add(0, 0);
            colors.add(0);
        }
        // With 17 padding cells one more 0 is appended, so the trailing side gets one cell more
        // than the leading side.
        if(cell3 == 17){
            colors.add(0);
        }
    }

    public int getHalfPadding() {
        return halfPadding;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        holder.itemView.setBackgroundColor(colors.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only positions inside the real color range reach the listener, so padding cells
                // ignore taps; the position is the one captured at bind time.
                if(clickListener != null && position >= halfPadding &&
                        position < getItemCount() - halfPadding) {
                    clickListener.onItemClick(position);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Returns the adapter's own list, padding included, not a copy.
     */
    public ArrayList<Integer> getColors() {
        return colors;
    }


    public int getHalfCount(){
        return colors.size() /2;
    }


    public int indexOfColor(int color){
        // Returns the first match, or -1 if the color is absent; a color value of 0 matches the
        // first padding cell at index 0.
        return colors.indexOf(new Integer(color));
    }

    public ColorAdapter setOnColorClickListener(OnColorClickListener listener) {
        clickListener = listener;
        return this;
    }




    public interface OnColorClickListener {
        void onItemClick(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;

        public ColorViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_view);

            ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
            // Fixes every cell to the computed width so that visibleCount cells span the strip.
            params.width = itemWidth;
            itemLayout.setLayoutParams(params);
        }
    }
}
