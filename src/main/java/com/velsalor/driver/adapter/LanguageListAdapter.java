/*
 * Shows a list of Language entries as rows, each with a title from getName, a subtitle from
 * getNameLang and a radio button, and reports which row was tapped. One index, selectedPosition,
 * is seeded by the caller and decides which single row is checked. A tap stores the new index and
 * passes it to the LanguageClick callback. The adapter sends no change notification of its own, so
 * rows show a changed selection only when they are bound again.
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

public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.MyViewHolder> {
    private ArrayList<Language> languageArrayList;
    private Context mContext;
    /**
     * Index of the checked row; a value outside 0..size-1, such as -1, leaves every row unchecked.
     */
    private int selectedPosition;
    LanguageClick languageClick;
    public final String MyPREFERENCES = "MyPrefs";
    public SharedPreferences sharedpreferences;

    public LanguageListAdapter(Context mContext, ArrayList<Language> languageArrayList,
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
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_language_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // During binding the binding-adapter position equals position, so the two texts and the
        // checked state all come from the same list entry.
        holder.tvTitle.setText(languageArrayList.get(holder.getBindingAdapterPosition()).getName());
        holder.tvSubTitle.setText(languageArrayList.get(holder.getBindingAdapterPosition()).getNameLang());
        holder.itemView.setOnClickListener(view -> {
            // The index is read at tap time rather than captured at bind time, so it still matches
            // the row if rows moved after binding.
            selectedPosition = holder.getBindingAdapterPosition();
            languageClick.onLanguageClick(holder.getBindingAdapterPosition());
        });
        holder.cbLanguage.setChecked(selectedPosition == holder.getBindingAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return languageArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton cbLanguage;
        TextView tvTitle, tvSubTitle;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            cbLanguage = itemView.findViewById(R.id.cbLanguage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubTitle);
        }
    }
}
