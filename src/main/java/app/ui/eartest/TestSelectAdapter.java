/*
 * Lists EarTestRecord items for TestSelectActivity, showing each record's date, name and a wear
 * label. The date is characters 5 through 15 of dateFormat's output, so that output must be at
 * least 16 characters long. The context passed in must be a TestSelectActivity, because the
 * constructor casts it.
 */
package app.ui.eartest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.aids.AidsState;
import app.store.EarTestRecord;
import util.DateFormats;
import info.obberex.earaids.R;
import info.obberex.earaids.ui.ce.TestSelectActivity;

import java.util.LinkedList;

/** 选测录音列表的适配器 */
public final class TestSelectAdapter extends ArrayAdapter<EarTestRecord> {
    
    public final TestSelectActivity activity;

    public final int layoutId;
    
    public TestSelectAdapter(final @NonNull Context context, final @NonNull LinkedList<EarTestRecord> list) {
        super(context, R.layout.item_test_select, list);
        layoutId = R.layout.item_test_select;
        activity = (TestSelectActivity) context;
    }
    
    /**
     * 获取列表中每一项的视图
     * @param position 位置
     * @param convertView 布局
     */
    @Override
    public final @NonNull View getView(final int position, @Nullable final View convertView, final @NonNull ViewGroup parent) {
        // 获得当前需要显示的记录
        final EarTestRecord record = getItem(position);

        // item布局
        final View item = LayoutInflater.from(getContext()).inflate(layoutId, null);

        // 显示日期
        ((TextView) item.findViewById(R.id.tv_date)).setText(DateFormats.dateFormat.format(record.time).substring(5, 16));

        // 助听方案名称
        ((TextView) item.findViewById(R.id.tv_name)).setText(record.name);
        
        // 显示是否配戴
        final TextView tv_wear = item.findViewById(R.id.tv_wear);
        // The label shows two spaces unless this record's local EQ string equals the active one in
        // AidsState and eqSwitch is exactly 1. For example, eqSwitch 0 blanks the label on every
        // row.
        if(!record.eqStrLocal.equals(AidsState.instance.eqStr) || AidsState.instance.eqSwitch != 1) {
            tv_wear.setText("  ");
        } else {
            // 方案号一致，且开关打开。
            if (AidsState.instance.aidding) {
                // When the record's scheme is the active one, AidsState.aidding chooses between
                // the worn and not-worn strings.
                tv_wear.setText(activity.getText(R.string.label_wear).toString());
            } else {
                tv_wear.setText(activity.getText(R.string.label_no_wear).toString());
            }
        }
        
        // A new row is inflated on every call and convertView is never reused. Inflating with a
        // null parent means the layout's root parameters are not applied.
        return item;
    }
}
