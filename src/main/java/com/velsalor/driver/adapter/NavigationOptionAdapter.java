/*
 * Lists navigation options from Language entries in row_navigation rows and reports the tapped one
 * through LanguageClick, the same callback type the language list uses. selectedPosition marks the
 * one row whose radio is checked. A tap on the label updates it and passes the index on, and the
 * checks change as rows are bound again. The divider is hidden only at index 2, so with three
 * options indexes 0 and 1 show it and the third does not.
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
import com.velsalor.driver.interfaces.LanguageClick;
import com.velsalor.driver.model.Language;

import java.util.ArrayList;

public class NavigationOptionAdapter extends RecyclerView.Adapter<NavigationOptionAdapter.MyViewHolder> {
    private ArrayList<Language> languageArrayList;
    private Context mContext;
    private int selectedPosition;
    private LanguageClick languageClick;
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;

    public NavigationOptionAdapter(Context mContext, ArrayList<Language> languageArrayList,
                                   LanguageClick languageClick, int selectedPosition) {
        this.mContext = mContext;
        this.languageArrayList = languageArrayList;
        this.languageClick = languageClick;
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

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // the last row shows no divider
        if (holder.getBindingAdapterPosition() == 2) {
            // Both branches are needed because a recycled row keeps its earlier visibility. In a
            // list longer than three, the rows after index 2 show a divider again.
            holder.view1.setVisibility(View.GONE);
        } else holder.view1.setVisibility(View.VISIBLE);


        holder.rbNavigationOption.setOnClickListener(view -> {
            // Read at tap time, so the index matches the row's current place in the list.
            selectedPosition = holder.getBindingAdapterPosition();
            languageClick.onLanguageClick(holder.getBindingAdapterPosition());

        });
        holder.rbNavigationOption.setText(languageArrayList.get(holder.getBindingAdapterPosition()).getName());
        holder.rbNavigation.setChecked(selectedPosition == holder.getBindingAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return languageArrayList.size();
    }

    /**
     * Static holder with no reference to the adapter; it caches the label, radio and divider views
     * once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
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
