/*
 * Lists navigation address-type choices, each held in a Language object, as row_navigation rows
 * with a label, a radio button and a divider. A tap on the label stores its index in
 * selectedPosition and hands that index to NavigationAddressTypeClick. Every bind checks the radio
 * only in the row whose index equals selectedPosition, so at most one row is checked.
 */
package com.velsalor.driver.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velsalor.driver.R;
import com.velsalor.driver.interfaces.NavigationAddressTypeClick;
import com.velsalor.driver.model.Language;

import java.util.ArrayList;

public class NavigationAddressTypeAdapter extends RecyclerView.Adapter<NavigationAddressTypeAdapter.MyViewHolder> {
    private ArrayList<Language> navigationMapAddressTypeArrayList;
    private Context mContext;
    /**
     * Starts as the caller's index; a value such as -1 checks no row.
     */
    private int selectedPosition;
    private NavigationAddressTypeClick addressTypeClick;
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;

    public NavigationAddressTypeAdapter(Context mContext, ArrayList<Language> navigationMapAddressTypeArrayList,
                                        NavigationAddressTypeClick addressTypeClick, int selectedPosition) {
        this.mContext = mContext;
        this.navigationMapAddressTypeArrayList = navigationMapAddressTypeArrayList;
        this.addressTypeClick = addressTypeClick;
        this.selectedPosition = selectedPosition;
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_navigation, parent,
                false);
        return new MyViewHolder(view);
    }

    /**
     * Both divider branches are needed because a recycled row keeps the visibility it had.
     * Position 1 is the only one treated as last, whatever the list size.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // the last row shows no divider
        if (holder.getBindingAdapterPosition() == 1) {
            holder.view1.setVisibility(View.GONE);
        } else holder.view1.setVisibility(View.VISIBLE);

        // The listener sits on the label view rbNavigationOption, not on the radio button. It
        // reads the index when tapped, so the index matches the row's current place.
        holder.rbNavigationOption.setOnClickListener(view -> {
            selectedPosition = holder.getBindingAdapterPosition();
            addressTypeClick.onNavigationAddressTypeClick(holder.getBindingAdapterPosition());

        });
        holder.rbNavigationOption.setText(navigationMapAddressTypeArrayList.get(
                holder.getBindingAdapterPosition()).getName());
        // Set on every bind so that a recycled row does not keep the checked state of the row it
        // showed before. For example, with selectedPosition 1, row 0 is unchecked and row 1 is
        // checked.
        holder.rbNavigation.setChecked(
                selectedPosition == holder.getBindingAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return navigationMapAddressTypeArrayList.size();
    }

    /**
     * Inner, non-static holder, so each instance keeps a reference to its adapter; it caches the
     * three child views, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView rbNavigationOption;
        RadioButton rbNavigation;
        View view1;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rbNavigationOption = itemView.findViewById(R.id.rbNavigationOption);
            rbNavigation = itemView.findViewById(R.id.rbNavigation);
            view1 = itemView.findViewById(R.id.view1);
        }
    }
}
