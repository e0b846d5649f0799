/*
 * Turns a list of learning field entries into rows that each show the entry's title, reusing row
 * views through a ViewHolder stored as the view's tag.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.learning.QueryLearningFieldListOut.LearningFieldList;

import java.util.List;

import velriro.com.clh_channel.R;

/**
 *联盟学习列表
 **/

public class LearnListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<LearningFieldList> list;

    public LearnListAdapter(Context ctx, List<LearningFieldList> list) {
        this.ctx = ctx;
        this.list = list;

        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // The list is used as given, so it must be non-null, and changes to it need
        // notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, not stable ids taken from the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.learn_list_item, null);
            holder = new ViewHolder();
            holder.tv_learn_title = (TextView) convertView.findViewById(R.id.tv_learn_title);
        } else {
            // A recycled view already carries its holder from an earlier setTag, so findViewById
            // runs only for newly inflated rows.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_learn_title.setText(list.get(position).title);
        // For new views this tag is what later recycling reads back; on recycled views it sets the
        // same holder again.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_learn_title;
    }
}
