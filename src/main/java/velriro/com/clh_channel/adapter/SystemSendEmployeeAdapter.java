/*
 * Lists staff candidates for assignment, and each row shows a name, a phone and a check mark. The
 * constructor builds states, a map from row position to whether that row is checked. It marks true
 * each entry whose personId equals the id passed in. getView reads the map to set each row's check
 * image, and because states is public, other code can change the checks between redraws.
 */
package velriro.com.clh_channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.AssignPersonToChannelShopOut;

import java.util.HashMap;
import java.util.List;

import velriro.com.clh_channel.R;

/**
 * 系统分配中的选择员工的adapter
 */

public class SystemSendEmployeeAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<AssignPersonToChannelShopOut.AssignPersonInfo> list;
    private String id;

    /**
     * Keys are list positions written as strings, such as "0" and "1". They are built once from
     * the list as it stands at construction, so they do not follow later reordering or insertion.
     */
    public HashMap<String, Boolean> states = new HashMap<>();

    public SystemSendEmployeeAdapter(Context ctx, List<AssignPersonToChannelShopOut.AssignPersonInfo> list, String id) {
        this.ctx = ctx;
        this.list = list;
        this.id = id;

        layoutInflater = layoutInflater.from(ctx);

        // When id is null no entries are added, and getView shows every row unchecked.
        if (id != null) {
            // Every row first gets an explicit false and is switched to true when its personId
            // matches, so several matching entries would all end up checked.
            for (int i = 0; i < list.size(); i++) {
                states.put(String.valueOf(i), false);
                if (id.equals(list.get(i).personId)) {
                    //传递过来的id与data中的id相同，复选框变成勾选
                    states.put(String.valueOf(i), true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AssignPersonToChannelShopOut.AssignPersonInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.distribution_employess_item, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_phone_number = (TextView) convertView.findViewById(R.id.tv_phone_number);
            holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AssignPersonToChannelShopOut.AssignPersonInfo pi = list.get(position);
        holder.tv_name.setText(pi.personName);
        // A null phone shows 暂无电话 ("no phone") after the 电话 ("phone") prefix.
        holder.tv_phone_number.setText(pi.personPhone != null ? "电话：" + pi.personPhone : "电话：暂无电话");
        //根据position得到相关联的value
        holder.iv_check.setActivated(Boolean.TRUE.equals(states.get(String.valueOf(position))));
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name, tv_phone_number;
        private ImageView iv_check;
    }
}
