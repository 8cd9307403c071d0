/*
 * ListView adapter that shows each item of a settable list as a row with a title and an image.
 * Rows are recycled through a ViewHolder stored as the view's tag, and a null list behaves as
 * empty.
 */
package app.list;

import app.common.R;
import app.filelist.FileEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageTextAdapter extends BaseAdapter  {

    public LayoutInflater inflater;
    public List<? extends ListItem> items;

    public ImageTextAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }


    @Override
    public Object getItem(int i) {
        // Positions at or past the end, or a missing list, yield null, which getView renders as a
        // blank row.
        Object item = null;
        if ((items != null) && (i < items.size())) {
            item = items.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        // Ids are simply positions, so an item's id changes when items are inserted or removed
        // before it.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Only fresh rows are inflated; recycled rows reuse the holder kept in their tag.
            convertView = inflater.inflate(R.layout.image_text_row, null);

            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.text);
            holder.icon = convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap icon = null;
        Object itemObj = getItem(position);
        if (itemObj instanceof ListItem) {
            FileEntry item = (FileEntry) itemObj;
            holder.title.setText(item.title);

            icon = item.thumbnail;
            // With no thumbnail the row shows the item's icon resource and returns early, so the
            // setImageBitmap call below is skipped.
            if (icon == null) {
                holder.icon.setImageResource(item.iconRes);
                return convertView;
            }
        } else {
            // A non-item clears the title, and the null bitmap below clears the image, so a
            // recycled row shows no stale content.
            holder.title.setText("");
        }
        holder.icon.setImageBitmap(icon);
        return convertView;
    }

    private class ViewHolder {
        public TextView title;
        public ImageView icon;
    }

}
