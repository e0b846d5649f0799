/*
 * Lists salespeople as rows showing name, phone and a delete action. Confirming the delete dialog
 * passes the person's id to the hosting SystemManage activity. Row views are reused through a
 * ViewHolder kept in the view's tag.
 */
package velriro.com.clh_channel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorbebex.shopex.app.dto.channel.bean.PersonInfo;

import java.util.List;

import velriro.com.clh_channel.R;
import velriro.com.clh_channel.activity.SystemManage;
import velriro.com.clh_channel.component.RemoteServiceManager;

/**
 *系统管理-业务员列表
 **/

public class SystrmEmployeeAdpter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context ctx;
    private List<PersonInfo> list;

    /**
     * ctx is also the dialog context and is cast to SystemManage on delete, so this adapter must
     * be created with a SystemManage instance.
     */
    public SystrmEmployeeAdpter(Context ctx, List<PersonInfo> list) {
        this.ctx = ctx;
        this.list = list;

        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.system_employee_item, null);
            holder = new ViewHolder();
            holder.tv_system_employee_name = (TextView) convertView.findViewById(R.id.tv_system_employee_name);
            holder.tv_system_employee_phone = (TextView) convertView.findViewById(R.id.tv_system_employee_phone);
            holder.tv_system_employee_delete = (TextView) convertView.findViewById(R.id.tv_system_employee_delete);
        } else {
            // Recycled rows reuse the holder stored by setTag, so the lookups above run only once
            // per inflated view.
            holder = (ViewHolder) convertView.getTag();
        }

        final PersonInfo pi = list.get(position);
        // A null name or phone shows a placeholder; an empty string is shown as it is.
        holder.tv_system_employee_name.setText("姓名：" + (pi.name != null ? pi.name : "暂无"));
        holder.tv_system_employee_phone.setText("电话：" + (pi.mobilePhone != null ? pi.mobilePhone : "暂无电话"));
        //删除业务员
        holder.tv_system_employee_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the positive button is tapped; 取消 has a null listener,
                // which only dismisses the dialog.
                new AlertDialog.Builder(ctx)
                        .setMessage("确定删除业务员" + (pi.name != null ? pi.name : "") + "吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // SystemManage sends the request and handles the reply.
                                ((SystemManage) ctx).delPerson(RemoteServiceManager.getInstance(), pi.id);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
        // Stores the holder so the next recycling of this view can skip the lookups.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        private TextView tv_system_employee_name, tv_system_employee_phone, tv_system_employee_delete;
    }
}
