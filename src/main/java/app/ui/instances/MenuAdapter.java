/*
 * Feeds a menu RecyclerView with a header row followed by one row per title and icon pair.
 * Position 0 has view type 0 and uses the header layout. Every later position has type 1, uses
 * item_row, and is shifted down by one to index the arrays. Only item rows are bound; the header
 * keeps what its layout declares. Titles and icons are paired by index, so icons must be at least
 * as long as titles.
 */
package app.ui.instances;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.dralatec.pam.otp.R;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    private String[] titles;
    private int[] icons;
    Context context;

    public MenuAdapter(String title[], int[] icons) {
        this.titles = title;
        this.icons = icons;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; for example, three titles give four rows.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Checks the viewType stored on the holder at creation instead of recomputing it from the
        // position.
        if (holder.viewType == 1) {
            // position 0 is the header, so items are shifted by one
            holder.titleText.setText(titles[position-1]);
            // For example, position 2 shows titles[1] and icons[1].
            holder.iconView.setImageResource(icons[position - 1]);
        }

    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row, viewGroup, false);
            return new MenuViewHolder(view, viewType, context);
        } else if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header, viewGroup, false);
            return new MenuViewHolder(view, viewType, context);
        }
        // getItemViewType returns only 0 or 1, so no view type it produces reaches this line.
        return null;
    }


    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleText;

        Context context;
        ImageView iconView;
        LinearLayout rowLayout;
        int viewType;

        /**
         * Item rows look up their text, icon and row container and give the text and the container
         * the same background color. Header holders leave these fields null.
         */
        public MenuViewHolder(View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            itemView.setOnClickListener(this);

            if (viewType == 1) {
                titleText = itemView.findViewById(R.id.rowText);
                titleText.setBackgroundColor(Color.parseColor("#E6323A"));
                System.out.print("Textview here" + titleText);
                iconView = itemView.findViewById(R.id.rowIcon);
                rowLayout = itemView.findViewById(R.id.linear_layout_row);
                rowLayout.setBackgroundColor(Color.parseColor("#E6323A"));

                titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                this.viewType = viewType;
            } else this.viewType = 0;
        }

        @Override
        public void onClick(View view) {
        }
    }
}
