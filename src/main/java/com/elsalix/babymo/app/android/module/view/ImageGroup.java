/*
 * Shows a list of image URLs in a RecyclerView, and Glide loads each one with 5dp rounded corners.
 * setImages hands the list to the inner adapter, or detaches the adapter when the list is null.
 * The adapter keeps the caller's list by reference and refreshes fully on every set.
 */
package com.elsalix.babymo.app.android.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;

public class ImageGroup extends BaseRecyclerView {

    MYAdapter myAdapter;
    /**
     * Holds the same list reference that was last given to the adapter.
     */
    ArrayList<String> images = new ArrayList<>();

    public ImageGroup(@NonNull Context context) {
        super(context);
        init();
    }

    public ImageGroup(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageGroup(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The adapter starts with an empty list, so nothing is shown until setImages is called.
     */
    private void init() {
        myAdapter = new MYAdapter(getContext());
        setAdapter(myAdapter);
    }

    //图片
    public void setImages(ArrayList<String> images) {
        this.images = images;
        // Null detaches the adapter so nothing is shown. A non-null list attaches the adapter
        // again if needed, replaces its data and triggers a full refresh.
        if (images == null) {
            setAdapter(null);
        } else {
            if (getAdapter() != myAdapter) {
                setAdapter(myAdapter);
            }
            myAdapter.setImages(images);
        }
    }

    AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }

    }

    static class MYAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Starts empty, so getItemCount is 0 before any images arrive.
         */
        ArrayList<String> images = new ArrayList<>();
        Context context;

        public MYAdapter(Context context) {

            this.context = context;
        }

        /**
         * Stores the caller's list itself, so later edits to that list appear only after another
         * notify.
         */
        public void setImages(ArrayList<String> images) {
            this.images = images;
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with a null root means the item layout's own layout_ attributes are not
            // applied to it.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image_group_item, null, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // A new request-options object is built on each bind, with the 5dp corner radius
            // converted to pixels for this device.
            BaseRequestOptions requestOptions = MyImageUtil.getDefaultConfig()
                    .transform(new RoundedCornersTransform(holder.imageView.getContext(), ScreenUtil.dip2px(holder.imageView.getContext(), 5)));
            Glide.with(context).load(images.get(position))
                    .apply(requestOptions)
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
