/*
 * Lists the stored hearing tests and lets the user make one the active equaliser, delete it or
 * open it. Tapping a row stores it in selectedRecord and sets its eq string in AidsState with EQ
 * switched on. If amplification is running, the switch is dropped and raised again around that
 * change. The delete and view buttons act on selectedRecord and show a one-button dialog when
 * nothing is selected. After a tap or a delete, the list is reloaded from storage.
 */
package info.obberex.earaids.ui.ce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.aids.AidsState;

import app.ui.eartest.TestSelectAdapter;

import info.obberex.earaids.EarAidService;
import info.obberex.earaids.EerAidService;
import info.obberex.earaids.R;
import info.obberex.earaids.jfreeChartWapper.DrawChart;

import java.util.LinkedList;

import ui.login.DialogHelper;

import app.store.EarTestRecord;

public class TestSelectActivity extends AppCompatActivity {
    public ListView listView;
    /**
     * Holds this activity, set in onCreate; the anonymous listeners use it for dialogs and
     * intents.
     */
    public TestSelectActivity activity;
    public Button deleteButton;
    public Button viewButton;
    /**
     * Holds the last tapped record; it is null until a row is tapped and becomes null again after
     * a delete.
     */
    public EarTestRecord selectedRecord = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ce_test_select);

        String title = this.getText(R.string.selecttest).toString();
        this.setTitle(title);

        activity = this;

        LinkedList<EarTestRecord> history = EarTestRecord.loadAll();
        final TestSelectAdapter adapter = new TestSelectAdapter(this, history);
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRecord = adapter.getItem(position);

                String eqStr = selectedRecord.eqStrLocal;
                AidsState aidsState = AidsState.instance;
                // EQ is switched on before the string is stored, so the tapped record becomes the
                // active filter at once.
                aidsState.setEqSwitch(1);
                aidsState.setEqStr(eqStr); // 保存滤波器参数

                // 如果功放正在运行，立即改变滤波器参数
                if(aidsState.aidding) {
                    aidsState.setEqSwitch(0);
                    if (!aidsState.aidMode) {
                        int sampleRate = EerAidService.sampleRate;
                    } else {
                        int sampleRate = EarAidService.sampleRate;
                    }
                    synchronized (DrawChart.INSTANCE) {
                    }
                    aidsState.setEqSwitch(1);
                }

                // 更改数据列表
                adapter.clear();
                adapter.addAll(EarTestRecord.loadAll());
                adapter.notifyDataSetChanged();
            }
        });

        // 删除按钮
        deleteButton = findViewById(R.id.deleteButton);
        viewButton = findViewById(R.id.viewButton);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedRecord == null)
                    DialogHelper.showOneButtonDialog(activity, R.string.kongxinxi, R.string.tishi, R.string.queding, new DeleteNoSelectionCallback());
                else {
                    String dbStr = selectedRecord.eqStrLocal;
                    AidsState aidsState = AidsState.instance;
                    // If the record being deleted holds the active eq string, EQ is switched off
                    // and the string cleared before the row is removed.
                    if (dbStr.equals(aidsState.eqStr)) {
                        aidsState.setEqSwitch(0);
                        aidsState.setEqStr("");
                    }

                    // Deletes by rowId, then clears the selection, so the buttons no longer reach
                    // the deleted record.
                    String whereClause = "earTest_id=" + selectedRecord.rowId;
                    EarTestRecord.database.delete("EarTest_Table", whereClause, null);
                    selectedRecord = null;

                    // 更改数据列表
                    adapter.clear();
                    adapter.addAll(EarTestRecord.loadAll());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 编辑按钮
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedRecord == null)
                    DialogHelper.showOneButtonDialog(activity, R.string.kongxinxi, R.string.tishi, R.string.queding, new EditNoSelectionCallback());
                else {
                    String loadEqStr = selectedRecord.eqStrLocal;
                    // Splits the string on "|" and takes each segment's value from the text after
                    // its last "=". Segments starting with c0 go to the left ear, those starting
                    // with c1 go to the right ear, and all others are skipped. For example, a c0
                    // segment ending in "=40" adds 40 to the next left slot. Each array holds half
                    // the segment count. A value that is not a number makes Integer.valueOf throw.
                    String[] eqStr2 = loadEqStr.split("\\|");
                    int[] leftLevels = new int[eqStr2.length / 2];
                    int[] rightLevels = new int[eqStr2.length / 2];
                    int leftIndex = 0;
                    int rightIndex = 0;
                    for (int i = 0; i < eqStr2.length; i++) {
                        String[] parts = eqStr2[i].split("=");
                        Integer gValue = Integer.valueOf(parts[parts.length - 1]);
                        if (eqStr2[i].startsWith("c0"))
                            leftLevels[leftIndex++] = gValue;
                        else if (eqStr2[i].startsWith("c1"))
                            rightLevels[rightIndex++] = gValue;
                        else {
                            // DO NOTHING
                        }
                    }

                    // 启动编辑测试结果的画面
                    Intent intent = new Intent(activity, ShowEarTestActivity2.class);
                    // Records with createdBy equal to 1 open ShowEarTestActivity instead; both
                    // activities receive the same extras.
                    if (selectedRecord.createdBy == 1) {
                        intent = new Intent(activity, ShowEarTestActivity.class);
                    }

                    // These extras use the keys that ShowEarTestActivity2.onCreate reads. "saved"
                    // is not set, so no save toast appears there.
                    intent.putExtra("LEFTDATA", leftLevels);
                    intent.putExtra("RIGHTDATA", rightLevels);
                    intent.putExtra("id", selectedRecord.rowId); // 测试记录的id
                    intent.putExtra("name", selectedRecord.name); // 测试的名字


                    activity.startActivity(intent);
                }
            }
        });
    }
}
