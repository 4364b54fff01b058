/*
 * Feeds a grid with images. Each position maps to a URL string in the adapter's own list, and
 * getView loads that URL as a bitmap into the row's ImageView through Glide, reusing recycled rows
 * through a ViewHolder tag.
 */
package com.daldatia.view.beautify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daldatia.R;

import java.util.ArrayList;
import java.util.List;

public class BeautifySceneAdapter extends BaseAdapter {
    public List<String> sceneUrls = new ArrayList<>();
    public Context context;

    public BeautifySceneAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears before copying, so repeated calls replace the list rather than append to it, and
     * later changes to the caller's list do not reach the adapter.
     */
    public void setScenes(List<String> urls) {
        sceneUrls.clear();
        sceneUrls.addAll(urls);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sceneUrls == null ? 0 : sceneUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return sceneUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the item root's layout attributes have no parent to
            // apply to; the lint warning about this is suppressed above.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_beautify_scene, null, false);
            viewHolder = new ViewHolder();
            viewHolder.setImage((ImageView) convertView.findViewById(R.id.iv_scene));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String url = sceneUrls.get(position);
        // A recycled ImageView may have shown another position, so each call starts a new load
        // into it for the current URL.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(viewHolder.getImage());
        return convertView;
    }

    private static class ViewHolder {
        public ImageView image;

        public ImageView getImage() {
            return image;
        }

        public ImageView setImage(ImageView image) {
            this.image = image;
            return image;
        }
    }
}
