/*
 * Binds a vertical list of collection groups, each row showing the group name, a horizontal list
 * of its collections and a view-all link. Every bind gives the row's inner RecyclerView a new
 * horizontal LinearLayoutManager and an AdminCollectionRowAdapterV2 over that group's collections.
 * Taps on view all are forwarded to the hosting context, which must implement
 * HomeScreenSongClickListener.
 */
package org.valbelor.views.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.models.responseModels.homeModels.collection.AdminCollection;

/**
 * this class is used for default collection groups
 */
public class AdminCollectionAdapter extends RecyclerView.Adapter<AdminCollectionAdapter.CustomViewHolder> {

    private Context context;

    //admin collection groups
    private ArrayList<AdminCollection> adminCollections;

    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    private HomeScreenSongClickListener homeScreenSongClickListener;

    int spacingInPixels;

    /**
     * The cast throws ClassCastException when the context does not implement
     * HomeScreenSongClickListener, so this adapter can only be built from such a host.
     */
    public AdminCollectionAdapter(ArrayList<AdminCollection> adminCollections, Context context) {
        this.context = context;
        this.adminCollections = adminCollections;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.icon_collection_placeholder);
        requestOptions.error(R.drawable.icon_collection_placeholder);
        homeScreenSongClickListener=(HomeScreenSongClickListener) context;
        // Read once from the margin_default dimension and converted to whole pixels for the
        // current screen density.
        spacingInPixels=context.getResources().getDimensionPixelSize(R.dimen.margin_default);
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_collection_group, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        final AdminCollection adminCollection = adminCollections.get(position);
        holder.tv_collection_group_name.setText(adminCollection.getName());
        // A fresh layout manager and adapter are set on each bind because recycled rows may still
        // hold those of another group.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.recyclerViewCollections.setLayoutManager(layoutManager);
        AdminCollectionRowAdapterV2 collectionAdapter = new AdminCollectionRowAdapterV2(context, adminCollection.getCollections());
        holder.recyclerViewCollections.setAdapter(collectionAdapter);
        // The threshold uses getNoOfCollection, not the size of getCollections: a group reporting
        // 6 shows the link and one reporting 5 hides it.
        if (adminCollection.getNoOfCollection() >= 6)
            holder.tv_collection_group_view_all.setVisibility(View.VISIBLE);
        else holder.tv_collection_group_view_all.setVisibility(View.GONE);

        // The listener is replaced on each bind and captures this position's group, so a recycled
        // row never reports the group it showed before.
        holder.tv_collection_group_view_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeScreenSongClickListener.onViewAllAdminCollectionClicked(adminCollection);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The adapter keeps the caller's list itself, so changes to that list need a notify call
        // before the row count follows them.
        return adminCollections.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerViewCollections;
        TextView tv_collection_group_view_all,tv_collection_group_name;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerViewCollections = itemView.findViewById(R.id.recyclerViewCollections);
            tv_collection_group_view_all = itemView.findViewById(R.id.tv_collection_group_view_all);
            tv_collection_group_name=itemView.findViewById(R.id.tv_collection_group_name);
        }
    }
}
