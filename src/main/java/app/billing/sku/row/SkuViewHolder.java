/*
 * Holds the views of one product row, found by id in the inflated layout, and reports clicks on
 * the state button to a SkuClickListener as the holder's current adapter position. A view whose id
 * the layout lacks is left null, and the click listener is attached only when the state button
 * exists.
 */
package app.billing.sku.row;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellavo.seqvence.R;

public final class SkuViewHolder extends RecyclerView.ViewHolder {

    public interface SkuClickListener {
        void onSkuClick(int position);
    }

    public TextView titleView;
    public TextView priceView;
    public TextView descriptionView;
    public Button stateButton;
    public ImageView iconView;

    public SkuViewHolder(View view, SkuClickListener listener) {
        super(view);
        titleView = view.findViewById(R.id.title);
        priceView = view.findViewById(R.id.price);
        descriptionView = view.findViewById(R.id.description);
        iconView = view.findViewById(R.id.sku_icon);
        stateButton = view.findViewById(R.id.state_button);
        if (stateButton != null)
            stateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's adapter position, so the listener looks the row up
                    // again from its source.
                    listener.onSkuClick(getAdapterPosition());
                }
            });
    }
}
